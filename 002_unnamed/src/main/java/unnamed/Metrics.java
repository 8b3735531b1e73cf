/*
 * Keeps a browser element's computed style in two parallel arrays holding a value and a unit tag
 * per property number. apply, set and setValue fill them from CSS text, and the getters read them
 * back as pixels, colours, keywords and a font. A child style is built from its parent so the
 * inherited properties carry over before its own declarations are applied. parseSheet turns
 * style-sheet text into selector and declaration pairs, matches tests one simple selector against
 * an element, and the static initialiser uses parseSheet to build the default rules. Fonts and
 * character widths are cached in static tables that every instance shares.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The computed style of a browser element; properties are addressed by number. Lengths 24 to 27
 * are the padding, 38 to 41 the margin and 43 to 46 the border width, each top, right, bottom and
 * left; 52 is the width.
 */
public class Metrics {

    public static final int BACKGROUND_COLOR = 1;
    public static final int COLOR = 4;
    public static final int DISPLAY = 5;
    public static final int FONT_SIZE = 6;
    public static final int FONT_WEIGHT = 7;
    public static final int FONT_STYLE = 8;
    public static final int TEXT_ALIGN = 9;
    public static final int VERTICAL_ALIGN = 10;
    public static final int WHITE_SPACE = 12;
    public static final int BORDER_COLOR = 13;
    public static final int WIDTH = 52;

    public static final int AUTO = 1001;
    public static final int NONE = 1002;
    public static final int BLOCK = 1003;
    public static final int INLINE = 1004;
    public static final int LIST_ITEM = 1005;
    public static final int TABLE = 1006;
    public static final int TABLE_ROW_GROUP = 1007;
    public static final int TABLE_ROW = 1208;
    public static final int TABLE_CELL = 1214;
    public static final int LEFT = 1010;
    public static final int CENTER = 1011;
    public static final int RIGHT = 1012;
    public static final int TOP = 1013;
    public static final int MIDDLE = 1014;
    public static final int BOTTOM = 1015;
    public static final int BOLD = 1016;
    public static final int ITALIC = 1017;
    public static final int PRE = 1018;
    public static final int SMALL = 1019;
    public static final int LARGE = 1020;
    public static final int NORMAL = 1021;

    /**
     * KEYWORDS and KEYWORD_CODES are parallel, and several spellings fold into one code: bolder to
     * BOLD, oblique to ITALIC, x-small, xx-small and smaller to SMALL, the three larger forms to
     * LARGE, medium to NORMAL, baseline to MIDDLE and transparent to NONE.
     */
    private static final String[] KEYWORDS = {"auto", "none", "block", "inline", "list-item", "table",
        "table-row-group", "table-row", "table-cell", "left", "center", "right", "top", "middle", "bottom",
        "bold", "bolder", "italic", "oblique", "pre", "small", "x-small", "xx-small", "smaller", "large",
        "x-large", "xx-large", "larger", "normal", "medium", "baseline", "transparent"};
    private static final int[] KEYWORD_CODES = {AUTO, NONE, BLOCK, INLINE, LIST_ITEM, TABLE, TABLE_ROW_GROUP,
        TABLE_ROW, TABLE_CELL, LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM, BOLD, BOLD, ITALIC, ITALIC, PRE, SMALL,
        SMALL, SMALL, SMALL, LARGE, LARGE, LARGE, LARGE, NORMAL, NORMAL, MIDDLE, NONE};

    /**
     * NAMES and NUMBERS are parallel and hold only longhand properties; set expands the margin,
     * padding, border-width, border and background shorthands before this table is searched.
     */
    private static final String[] NAMES = {"background-color", "color", "display", "font-size", "font-weight",
        "font-style", "text-align", "vertical-align", "white-space", "border-color", "width", "padding-top",
        "padding-right", "padding-bottom", "padding-left", "margin-top", "margin-right", "margin-bottom",
        "margin-left", "border-top-width", "border-right-width", "border-bottom-width", "border-left-width"};
    private static final int[] NUMBERS = {BACKGROUND_COLOR, COLOR, DISPLAY, FONT_SIZE, FONT_WEIGHT, FONT_STYLE,
        TEXT_ALIGN, VERTICAL_ALIGN, WHITE_SPACE, BORDER_COLOR, WIDTH, 24, 25, 26, 27, 38, 39, 40, 41, 43, 44, 45, 46};
    /**
     * Only these six properties are copied from a parent by the constructor; every other property
     * of a new style starts unset.
     */
    private static final int[] INHERITED = {COLOR, FONT_SIZE, FONT_WEIGHT, FONT_STYLE, TEXT_ALIGN, WHITE_SPACE};

    /**
     * Parallel to COLOR_VALUES; gray and grey give the same value.
     */
    private static final String[] COLOR_NAMES = {"black", "white", "red", "green", "blue", "gray", "grey",
        "silver", "maroon", "navy", "purple", "olive", "teal", "yellow", "lime", "aqua", "fuchsia", "orange"};
    private static final int[] COLOR_VALUES = {0x000000, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0x808080,
        0x808080, 0xc0c0c0, 0x800000, 0x000080, 0x800080, 0x808000, 0x008080, 0xffff00, 0x00ff00, 0x00ffff,
        0xff00ff, 0xffa500};

    /** The browser's own style sheet, applied before the page's. */
    public static final Vector DEFAULT_RULES = new Vector();

    static {
        // Runs once at class load; each selector of a comma group becomes its own rule in
        // DEFAULT_RULES, in sheet order, and the declarations stay as text until a caller applies
        // them.
        parseSheet("head,title,script,style,meta,link,base{display:none}"
                + "html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,dl,dt,dd,form,center,blockquote,pre,address,hr,"
                + "fieldset,caption{display:block}li{display:list-item}table{display:table}"
                + "tbody,thead,tfoot{display:table-row-group}tr{display:table-row}"
                + "td,th{display:table-cell;padding:1px;vertical-align:middle}body{margin:2px}"
                + "p,ul,ol,dl,h1,h2,h3,h4,h5,h6,form,pre,blockquote{margin-top:4px;margin-bottom:4px}"
                + "ul,ol,dd,blockquote{margin-left:12px}h1,h2,h3,h4,h5,h6,b,strong,th,dt{font-weight:bold}"
                + "h1,h2,big{font-size:large}small{font-size:small}i,em,cite,address{font-style:italic}"
                + "a{color:#0000ee}center{text-align:center}pre{white-space:pre}input,select,textarea{margin:1px}"
                + "hr{border-top-width:1px;margin-top:2px;margin-bottom:2px}", DEFAULT_RULES);
    }

    /**
     * FONTS maps the small integer built in getFont to a TextFont, and WIDTHS maps a TextFont to
     * its width table, so styles that resolve to the same font share both.
     */
    private static final Hashtable FONTS = new Hashtable();
    private static final Hashtable WIDTHS = new Hashtable();

    /**
     * Unit tags stored per property; 0, the array default, means unset, and the getters then fall
     * back to their defaults.
     */
    private static final byte PX = 1;
    private static final byte PERCENT = 2;
    private static final byte EM = 3;
    private static final byte KEYWORD = 4;
    private static final byte RGB = 5;

    /**
     * Indexed directly by property number, so both arrays have WIDTH + 1 slots and 52 is the
     * highest property that fits.
     */
    private final int[] values = new int[WIDTH + 1];
    private final byte[] units = new byte[WIDTH + 1];
    /**
     * Built lazily by getFont and cleared by setValue on every change, so the font follows the
     * current size, weight and style.
     */
    private TextFont font;

    /** A style that takes the inherited properties of the parent's, or none for the root. */
    public Metrics(Metrics parent) {
        // Both value and unit are copied, so an inherited colour stays RGB and an inherited
        // font-size stays a keyword; the cached font is not copied and is rebuilt on first use.
        if (parent != null) {
            for (int i = 0; i < INHERITED.length; i++) {
                values[INHERITED[i]] = parent.values[INHERITED[i]];
                units[INHERITED[i]] = parent.units[INHERITED[i]];
            }
        }
    }

    public TextFont getFont() {
        if (font == null) {
            // Sizes 1, 2 and 3 stand for small, normal and large; the key packs the size above two
            // flag bits, so large bold upright gives 3 * 4 + 2 + 0 = 14 and no two combinations
            // collide.
            int size = getType(FONT_SIZE) == SMALL ? 1 : getType(FONT_SIZE) == LARGE ? 3 : 2;
            boolean bold = getType(FONT_WEIGHT) == BOLD;
            boolean italic = getType(FONT_STYLE) == ITALIC;
            Integer key = new Integer(size * 4 + (bold ? 2 : 0) + (italic ? 1 : 0));
            font = (TextFont) FONTS.get(key);
            if (font == null) {
                font = Platform.current().fontFactory().createTextStyle(size, bold, italic, 0, false);
                FONTS.put(key, font);
            }
        }
        return font;
    }

    /** The colour of the property as 0xRRGGBB; text is black, a background or border left unset is -1. */
    public int getColor(int property) {
        // Only setValue through parseColor gives a colour the RGB tag; when a colour is unset or
        // reset by transparent, COLOR gives black 0, BORDER_COLOR gives 0x808080 and the
        // background gives -1.
        if (units[property] == RGB) {
            return values[property];
        }
        return property == COLOR ? 0 : property == BORDER_COLOR ? 0x808080 : -1;
    }

    /** The widths of the font's characters below 256. */
    public int[] getWidths() {
        TextFont f = getFont();
        // The 256 charWidth calls are made once per font and afterwards served from WIDTHS.
        int[] widths = (int[]) WIDTHS.get(f);
        if (widths == null) {
            widths = new int[256];
            for (int c = 0; c < widths.length; c++) {
                widths[c] = f.charWidth((char) c);
            }
            WIDTHS.put(f, widths);
        }
        return widths;
    }

    /** The length value of the property in pixels, percentages taken of relativeTo; 0 when unset or auto. */
    public int getLength(int property, int relativeTo) {
        // PERCENT scales relativeTo, so 50 of 200 gives 100; EM values are hundredths of the font
        // height, so 150 with a 14-pixel font gives 21; keywords such as auto and unset values
        // give 0.
        switch (units[property]) {
            case PX:
                return values[property];
            case PERCENT:
                return relativeTo * values[property] / 100;
            case EM:
                return values[property] * getFont().getHeight() / 100;
            default:
                return 0;
        }
    }

    /** True when the property has a length set; a percentage counts only when relative is set. */
    public boolean hasValue(int property, boolean relative) {
        // Keyword values such as auto count as unset here.
        return units[property] == PX || units[property] == EM || relative && units[property] == PERCENT;
    }

    /** The keyword value of the property; an unset display is inline, anything else unset is 0. */
    public int getType(int property) {
        if (units[property] == KEYWORD) {
            return values[property];
        }
        // An unset display reads as INLINE, so an element that no rule gives a display is laid out
        // inline.
        return property == DISPLAY ? INLINE : 0;
    }

    /** The part of the free space that goes before a box, by the property's alignment (text-align or vertical-align). */
    public int alignOffset(int property, int space) {
        int align = getType(property);
        if (property == TEXT_ALIGN) {
            // Free space of zero or less gives no offset, so an overflowing line stays at the
            // left; with 10 spare pixels, center gives 5 and right gives 10.
            return space <= 0 ? 0 : align == CENTER ? space / 2 : align == RIGHT ? space : 0;
        }
        // For vertical-align only top and bottom are special; middle, baseline (stored as MIDDLE)
        // and unset all take half the space, and negative space is not clamped.
        return align == TOP ? 0 : align == BOTTOM ? space : space / 2;
    }

    /** Sets the properties of a declaration list such as "color: red; margin: 0 4px". */
    public void apply(String declarations) {
        // Splits on every semicolon and skips pieces without a colon; for "color: red; margin: 0
        // 4px" it calls set("color", "red") and then set("margin", "0 4px"), with names and values
        // trimmed and lower-cased.
        int start = 0;
        while (start < declarations.length()) {
            int end = declarations.indexOf(';', start);
            if (end == -1) {
                end = declarations.length();
            }
            String declaration = declarations.substring(start, end);
            int colon = declaration.indexOf(':');
            if (colon != -1) {
                set(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim().toLowerCase());
            }
            start = end + 1;
        }
    }

    /** Sets one property; margin, padding, border-width, border and background set the ones they stand for. */
    public void set(String name, String value) {
        if (name.equals("margin") || name.equals("padding") || name.equals("border-width")) {
            // Tabs become spaces and the empty pieces left by repeated spaces are dropped, so "0
            // 4px" counts as two sides.
            String[] parts = Strings.split(value.replace('\t', ' '), ' ');
            Vector sides = new Vector();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() > 0) {
                    sides.addElement(parts[i]);
                }
            }
            int n = sides.size();
            if (n > 0) {
                int first = name.equals("margin") ? 38 : name.equals("padding") ? 24 : 43;
                // CSS order: top, right, bottom, left; missing sides copy the opposite one
                int[] pick = n == 1 ? new int[] {0, 0, 0, 0} : n == 2 ? new int[] {0, 1, 0, 1}
                        : n == 3 ? new int[] {0, 1, 2, 1} : new int[] {0, 1, 2, 3};
                // With two sides, "0 4px" sets top and bottom to 0 and right and left to 4px; a
                // fifth or later side is never picked and so is ignored.
                for (int i = 0; i < 4; i++) {
                    setValue(first + i, (String) sides.elementAt(pick[i]));
                }
            }
        } else if (name.equals("border")) {
            String[] parts = Strings.split(value, ' ');
            for (int i = 0; i < parts.length; i++) {
                // Each token starting with a digit goes through the border-width shorthand and
                // sets all four widths, and a token that parses as a colour sets BORDER_COLOR; for
                // "1px solid red" the widths become 1px, the colour red, and solid is ignored.
                if (parts[i].length() > 0 && Character.isDigit(parts[i].charAt(0))) {
                    set("border-width", parts[i]);
                } else if (parseColor(parts[i]) != -1) {
                    setValue(BORDER_COLOR, parts[i]);
                }
            }
        } else if (name.equals("background")) {
            // The whole value goes to setValue, so only a bare colour or "transparent" takes
            // effect; a value with more tokens leaves the background unchanged.
            setValue(BACKGROUND_COLOR, value);
        } else {
            // Names that are neither shorthands nor in NAMES are ignored.
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    setValue(NUMBERS[i], value);
                    return;
                }
            }
        }
    }

    private void setValue(int property, String value) {
        // Any property change drops the cached font, even a change that cannot affect it, so
        // getFont rebuilds the font on its next call.
        font = null;
        if (property == BACKGROUND_COLOR || property == COLOR || property == BORDER_COLOR) {
            int rgb = parseColor(value);
            if (rgb != -1) {
                values[property] = rgb;
                units[property] = RGB;
            } else if (value.equals("transparent")) {
                // transparent returns a colour to unset; any other value that parseColor rejects
                // leaves the previous colour in place.
                units[property] = 0;
            }
            return;
        }
        // Keyword matching is exact and runs before any number parsing, so width: auto stores AUTO
        // and getLength then reports 0.
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equals(value)) {
                values[property] = KEYWORD_CODES[i];
                units[property] = KEYWORD;
                return;
            }
        }
        if (property == FONT_WEIGHT) {
            // A numeric weight is bold when its first digit is 6 to 9, so 600 to 900 are bold and
            // 100 to 500 normal; any other value that is not a keyword is normal.
            values[property] = value.length() > 0 && value.charAt(0) >= '6' && value.charAt(0) <= '9' ? BOLD : NORMAL;
            units[property] = KEYWORD;
            return;
        }
        // Only % and em have their own units; px, pt and a bare number all count as pixels, so
        // "12pt" stores 12.
        byte unit = value.endsWith("%") ? PERCENT : value.endsWith("em") ? EM : PX;
        int end = 0;
        // Collects the leading digits and dots, with a minus sign accepted only as the first
        // character; a value such as "inherit" has no number, so end stays 0 and the property is
        // left as it was.
        while (end < value.length() && (Character.isDigit(value.charAt(end)) || value.charAt(end) == '.' || end == 0 && value.charAt(0) == '-')) {
            end++;
        }
        if (end == 0) {
            return;
        }
        int number;
        try {
            String digits = value.substring(0, end);
            int dot = digits.indexOf('.');
            // For em, the whole part and two fraction digits combine into hundredths: "1.5" gives
            // 100 + 50 = 150 and ".25" gives 0 + 25; other units drop the fraction, so "12.7"
            // gives 12.
            if (unit == EM) {
                // ems are kept in hundredths
                number = dot == -1 ? Integer.parseInt(digits) * 100
                        : Integer.parseInt("0" + digits.substring(0, dot)) * 100 + Integer.parseInt((digits.substring(dot + 1) + "00").substring(0, 2));
            } else {
                number = Integer.parseInt(dot == -1 ? digits : "0" + digits.substring(0, dot));
            }
        } catch (NumberFormatException e) {
            // Digits that do not parse, such as "1.2.3" or a lone "-", leave the property
            // unchanged.
            return;
        }
        if (property == FONT_SIZE) {
            // font-size keeps no length, only SMALL, NORMAL or LARGE, taking 1em as 12 pixels:
            // 1.5em gives 18 and LARGE, 14px gives NORMAL, 10px gives SMALL.
            int px = unit == EM ? number * 12 / 100 : number;
            values[property] = px < 12 ? SMALL : px > 16 ? LARGE : NORMAL;
            units[property] = KEYWORD;
            return;
        }
        values[property] = number;
        units[property] = unit;
    }

    /** 0xRRGGBB of #rgb, #rrggbb or a colour name, or -1. */
    public static int parseColor(String value) {
        if (value.startsWith("#")) {
            String hex = value.substring(1);
            if (hex.length() == 3) {
                // Each of the three digits is doubled, so #0ae becomes 00aaee.
                hex = new StringBuffer().append(hex.charAt(0)).append(hex.charAt(0)).append(hex.charAt(1))
                        .append(hex.charAt(1)).append(hex.charAt(2)).append(hex.charAt(2)).toString();
            }
            if (hex.length() == 6) {
                try {
                    return Integer.parseInt(hex, 16);
                } catch (NumberFormatException e) {
                }
            }
            // Any other length after # or a non-hex digit gives -1.
            return -1;
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(value)) {
                return COLOR_VALUES[i];
            }
        }
        return -1;
    }

    /**
     * Adds the rules of the style sheet to rules, each a String[] of selector and declarations, one
     * per selector of a group. Comments and @ rules are left out.
     */
    public static void parseSheet(String css, Vector rules) {
        StringBuffer plain = new StringBuffer();
        for (int i = 0; i < css.length(); i++) {
            if (css.startsWith("/*", i)) {
                int end = css.indexOf("*/", i + 2);
                i = end == -1 ? css.length() : end + 1;
            } else {
                plain.append(css.charAt(i));
            }
        }
        String text = plain.toString();
        int start = 0;
        while (true) {
            int open = text.indexOf('{', start);
            int close = open == -1 ? -1 : text.indexOf('}', open);
            // Parsing stops at the first '{' with no later '}', so a trailing unfinished rule is
            // dropped.
            if (close == -1) {
                return;
            }
            String selectors = text.substring(start, open).trim();
            String declarations = text.substring(open + 1, close);
            // Each selector of a group gets its own entry sharing the untrimmed declaration text,
            // which apply trims later; "h1, h2{...}" yields "h1" and "h2".
            if (!selectors.startsWith("@")) {
                String[] group = Strings.split(selectors, ',');
                for (int i = 0; i < group.length; i++) {
                    rules.addElement(new String[] {group[i].trim().toLowerCase(), declarations});
                }
            }
            start = close + 1;
        }
    }

    /**
     * Whether a simple selector (tag, #id, .class or a combination, or *) matches the element;
     * selectors with combinators, attributes or pseudo-classes match nothing.
     */
    public static boolean matches(String selector, Element element) {
        if (selector.length() == 0) {
            return false;
        }
        for (int i = 0; i < selector.length(); i++) {
            char c = selector.charAt(i);
            // Whitespace, which would be a descendant combinator, and the other combinator,
            // attribute and pseudo-class characters make the whole selector fail.
            if (c <= ' ' || c == '>' || c == '+' || c == '~' || c == ':' || c == '[') {
                return false;
            }
        }
        int i = 0;
        while (i < selector.length()) {
            int end = i + 1;
            // Cuts the selector into segments that each begin at a '.' or '#', so "p.note#top" is
            // checked as tag p, class note and id top, and each of them must hold.
            while (end < selector.length() && selector.charAt(end) != '.' && selector.charAt(end) != '#') {
                end++;
            }
            char kind = selector.charAt(i);
            if (kind == '#') {
                if (!selector.substring(i + 1, end).equals(element.getAttribute("id"))) {
                    return false;
                }
            } else if (kind == '.') {
                String classes = element.getAttribute("class");
                // Padding the class list with spaces and turning tabs into spaces lets a
                // whole-word search find "b" in "a b" without matching "ab".
                if (classes == null || (" " + classes + " ").replace('\t', ' ').toLowerCase().indexOf(" " + selector.substring(i + 1, end) + " ") == -1) {
                    return false;
                }
            } else if (!selector.substring(i, end).equals("*") && !selector.substring(i, end).equals(element.tag)) {
                return false;
            }
            i = end;
        }
        return true;
    }
}
