package unnamed;

/** Shared by several roles; each group of members is marked with its role. */
public class Log {
    // role: event log as dialogs and menus call it
    public static void write(short type, String action, String params) {
        // gap: record the event for the next upload to the server
    }

    public static void log(short type, String action, String params) {
        write(type, action, params);
    }

    public static void event(short type, String action, String params) {
        write(type, action, params);
    }

    public static void logEvent(short type, String action, String params) {
        write(type, action, params);
    }

    /** Joins key=value pairs into one parameter string. */
    public static String join(String[] pairs) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(pairs[i]);
        }
        return sb.toString();
    }

    public static String encodeParams(String[] pairs) {
        return join(pairs);
    }

    public static String format(String[] pairs) {
        return join(pairs);
    }

    public static void error(String tag, Throwable t) {
        // gap: record the error under tag
    }

    // role: event log without parameters (navigation, help)
    public static void write(short type, String action) {
        write(type, action, null);
    }

    // role: the event log as a notifier, as the directions files flush it
    public void flush() {
        // gap: send the logged events to the server now
    }
}
