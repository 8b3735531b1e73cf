package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class Strings {
    // text helpers as dialogs and menus call them
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Puts arg in place of {0} in fmt. */
    public static String format(String fmt, String arg) {
        return format(fmt, new String[] { arg });
    }

    public static String format(String fmt, String arg0, String arg1) {
        return format(fmt, new String[] { arg0, arg1 });
    }

    /** Puts args[n] in place of each {n} in fmt. */
    public static String format(String fmt, String[] args) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < fmt.length()) {
            char c = fmt.charAt(i);
            int end = fmt.indexOf('}', i);
            if (c == '{' && end > i + 1) {
                try {
                    int n = Integer.parseInt(fmt.substring(i + 1, end));
                    if (n >= 0 && n < args.length) {
                        sb.append(args[n]);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String concat(String fmt, String arg) {
        return format(fmt, arg);
    }

    /** s without what the text drawing takes as glyph codes: control characters but '\n', and private-use characters. */
    public static String clean(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= ' ' || c == '\n') && (c < '\ue000' || c > '\uf8ff')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // a table of names by id (transit station and vehicle type names), filled from the directions answers
    private java.util.Hashtable names;

    public void put(int id, String name) {
        if (names == null) {
            names = new java.util.Hashtable();
        }
        names.put(new Integer(id), name);
    }

    public String find(int id) {
        String name = names == null ? null : (String) names.get(new Integer(id));
        return name != null ? name : "";
    }

    public String lookup(int id) {
        return find(id);
    }
    // text helpers as the data files call them
    /** s without control characters, so that it can be joined with them as separators; null gives "". */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= ' ') {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    // splitting of packed fields (navigation URLs)
    /** Splits s at every sep; n separators give n + 1 parts. */
    public static String[] split(String s, char sep) {
        int count = 1;
        for (int i = s.indexOf(sep); i != -1; i = s.indexOf(sep, i + 1)) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int n = 0; n < count - 1; n++) {
            int end = s.indexOf(sep, start);
            parts[n] = s.substring(start, end);
            start = end + 1;
        }
        parts[count - 1] = s.substring(start);
        return parts;
    }

    // character tests of the text layout
    public static boolean isSpace(char c) {
        return c == ' ';
    }
}
