package unnamed;

import java.util.Hashtable;

/** The line cursor of a browser layout pass; also the text form of the Japanese font and a parse position. */
public class Bounds {

    // the line cursor of a block's layout pass

    public int cursorX;
    public int lineHeight;
    /** The top of the current line, from the top of the block's content. */
    public int lineY;
    /** The number of lines ended so far. */
    public int lines;
    private int width;
    private int used;
    private Metrics style;
    private Container pending;
    private int pendingFrom;
    private int pendingTo;

    /** A cursor for lines of the width, aligned by the block's style. */
    public Bounds(Metrics style, int width) {
        this.style = style;
        this.width = width;
    }

    public int availableWidth(int height) {
        return width - used;
    }

    public int verticalOffset(int space) {
        return style.alignOffset(Metrics.VERTICAL_ALIGN, space);
    }

    public int horizontalOffset(int space) {
        return style.alignOffset(Metrics.TEXT_ALIGN, space);
    }

    /** Puts a box on the current line: cursorX becomes its x, and the line is at least as high as the box. */
    public void place(int width, int height, int lineHeight, int flags) {
        cursorX = used;
        used += width;
        this.lineHeight = Math.max(this.lineHeight, Math.max(height, lineHeight));
    }

    /** Keeps the children from..to-1 of the container, which share the current line, to be aligned when it ends. */
    public void alignLater(Container container, int from, int to) {
        pending = container;
        pendingFrom = from;
        pendingTo = to;
    }

    /**
     * Ends the current line, height pixels high, and starts the next one. The children kept by
     * alignLater move by the line's text-align, and down by its vertical-align; a wrapped text whose
     * last line this is moves that line only.
     */
    public void newLine(int height) {
        if (pending != null) {
            int dx = horizontalOffset(width - used);
            for (int i = pendingFrom; i < pendingTo; i++) {
                Widget child = pending.getChild(i);
                if (child instanceof ContentBox && ((ContentBox) child).segments != null) {
                    ((ContentBox) child).adjustSegments(dx, height, this);
                } else {
                    child.setPosition(child.x + dx, child.y + verticalOffset(height - child.height));
                }
            }
            pending = null;
        }
        lineY += height;
        used = 0;
        lineHeight = 0;
        lines++;
    }

    /** Takes the height of a block laid out below the current line. */
    public void setContentHeight(int height) {
        lineY += height;
    }

    // the parse position of the browser's HTML tokenizer (ParseException reports it)

    public static final int END = 0;
    public static final int TEXT = 1;
    public static final int START_TAG = 2;
    public static final int END_TAG = 3;

    private static final String[] ENTITIES = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'",
        "nbsp", "\u00a0", "copy", "\u00a9", "reg", "\u00ae", "middot", "\u00b7", "laquo", "\u00ab", "raquo", "\u00bb"};

    private String source;
    private int position;
    private String rawEnd;
    /** The lower-case name of the tag read last. */
    public String name;
    /** The text read last, with its character references resolved. */
    public String text;
    /** The attributes of the start tag read last, names in lower case. */
    public Hashtable attributes;
    /** True when the start tag read last ended with "/>". */
    public boolean empty;

    /** A tokenizer over the HTML text. */
    public Bounds(String source) {
        this.source = source;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Reads the next token: END, TEXT, START_TAG or END_TAG. Comments, doctypes and processing
     * instructions are skipped; the content of script and style is one text token. Throws when a
     * tag or comment is not closed before the end of the text.
     */
    public int next() throws ParseException {
        int n = source.length();
        if (rawEnd != null) {
            int end = source.toLowerCase().indexOf("</" + rawEnd, position);
            rawEnd = null;
            if (end == -1) {
                end = n;
            }
            if (end > position) {
                text = source.substring(position, end);
                position = end;
                return TEXT;
            }
        }
        if (position >= n) {
            return END;
        }
        if (!isTagAt(position)) {
            int end = position + 1;
            while (end < n && !isTagAt(end)) {
                end++;
            }
            text = decode(source.substring(position, end));
            position = end;
            return TEXT;
        }
        if (source.startsWith("<!--", position)) {
            int end = source.indexOf("-->", position + 4);
            if (end == -1) {
                throw new ParseException("unterminated comment", this, null);
            }
            position = end + 3;
            return next();
        }
        int close = source.indexOf('>', position);
        if (close == -1) {
            throw new ParseException("unterminated tag", this, null);
        }
        char second = source.charAt(position + 1);
        if (second == '!' || second == '?') {
            position = close + 1;
            return next();
        }
        boolean endTag = second == '/';
        int i = position + (endTag ? 2 : 1);
        int start = i;
        while (i < n && source.charAt(i) > ' ' && source.charAt(i) != '>' && source.charAt(i) != '/') {
            i++;
        }
        name = source.substring(start, i).toLowerCase();
        if (endTag) {
            position = close + 1;
            return END_TAG;
        }
        attributes = new Hashtable();
        empty = false;
        while (true) {
            while (i < n && (source.charAt(i) <= ' ' || source.charAt(i) == '/')) {
                empty = source.charAt(i) == '/';
                i++;
            }
            if (i >= n) {
                throw new ParseException("unterminated tag", this, null);
            }
            if (source.charAt(i) == '>') {
                break;
            }
            empty = false;
            start = i;
            while (i < n && source.charAt(i) > ' ' && "=>/".indexOf(source.charAt(i)) == -1) {
                i++;
            }
            String attribute = source.substring(start, i).toLowerCase();
            while (i < n && source.charAt(i) <= ' ') {
                i++;
            }
            String value = "";
            if (i < n && source.charAt(i) == '=') {
                i++;
                while (i < n && source.charAt(i) <= ' ') {
                    i++;
                }
                if (i < n && (source.charAt(i) == '"' || source.charAt(i) == '\'')) {
                    int end = source.indexOf(source.charAt(i), i + 1);
                    if (end == -1) {
                        throw new ParseException("unterminated attribute value", this, null);
                    }
                    value = source.substring(i + 1, end);
                    i = end + 1;
                } else {
                    start = i;
                    while (i < n && source.charAt(i) > ' ' && source.charAt(i) != '>') {
                        i++;
                    }
                    value = source.substring(start, i);
                }
            }
            attributes.put(attribute, decode(value));
        }
        position = i + 1;
        if (name.equals("script") || name.equals("style")) {
            rawEnd = name;
        }
        return START_TAG;
    }

    /** Whether a tag, end tag, comment or declaration starts at i; any other '<' is text. */
    private boolean isTagAt(int i) {
        if (source.charAt(i) != '<' || i + 1 >= source.length()) {
            return false;
        }
        char c = source.charAt(i + 1);
        return c == '/' || c == '!' || c == '?' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    /** Resolves the character references of the text: named ones of the table, &#n; and &#xh;. */
    public static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.substring(0, amp));
        for (int i = amp; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi != -1 && semi - i <= 10) {
                String ref = s.substring(i + 1, semi);
                String value = null;
                if (ref.startsWith("#")) {
                    try {
                        boolean hex = ref.startsWith("#x") || ref.startsWith("#X");
                        value = String.valueOf((char) Integer.parseInt(ref.substring(hex ? 2 : 1), hex ? 16 : 10));
                    } catch (NumberFormatException e) {
                    }
                } else {
                    for (int k = 0; k < ENTITIES.length; k += 2) {
                        if (ENTITIES[k].equals(ref)) {
                            value = ENTITIES[k + 1];
                        }
                    }
                }
                if (value != null) {
                    sb.append(value);
                    i = semi;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // the text form of the Japanese font

    // the code gives no table for a conversion: the font draws the text as it is
    public static String convert(String text) {
        return text;
    }
}
