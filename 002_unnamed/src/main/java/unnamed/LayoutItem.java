package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * The layout box of one browser element, and the shared painting helpers of the widgets.
 */
public class LayoutItem extends Container {
    public final Element element;
    public boolean valid;
    public boolean forced;
    public int lastWidth;
    public int minWidth;
    public int minHeight;
    public int contentWidth;
    public int contentHeight;
    public int offsetX;
    public int offsetY;
    public int originX;
    public int originY;
    public int posX;
    public int posY;
    public int heightOffset;
    private final boolean[] flags;

    public LayoutItem(Element element, boolean inline) {
        this(element, new boolean[] {inline, false});
    }

    /**
     * flags[0] makes an inline box, which is a form control; flags[1] builds the boxes of the
     * element's content (a block or a table cell; not a table row, whose cells the table holds).
     */
    public LayoutItem(Element element, boolean[] flags) {
        this.element = element;
        this.flags = flags;
        if (flags[1]) {
            space = true;
            if (element.metrics.getType(Metrics.DISPLAY) == Metrics.LIST_ITEM) {
                add(new ContentBox(element, bullet(), false));
            }
            addContent(element);
        }
    }

    public int handleInput(CharRange key) {
        return super.getKeyAction(key);
    }

    public int getKeyAction(CharRange key) {
        return handleInput(key);
    }

    public boolean isFocused() {
        return isAttached();
    }

    /**
     * Marks this box and the boxes around it for a new layout pass.
     */
    public void invalidate() {
        valid = false;
        forced = false;
        invalidateAll();
        if (parent instanceof LayoutItem) {
            ((LayoutItem) parent).invalidate();
        }
    }

    /**
     * The width the element asks for (length 52), with its left and right margins.
     */
    public int getSpecifiedWidth(int width) {
        Metrics m = element.metrics;
        return m.getLength(52, width) + m.getLength(41, width) + m.getLength(39, width);
    }

    /**
     * The given width less the element's borders and padding on both sides.
     */
    public int getAvailableWidth(int width) {
        Metrics m = element.metrics;
        return width - m.getLength(46, width) - m.getLength(27, width) - m.getLength(44, width) - m.getLength(25, width);
    }

    // the box tree of a browser page

    /** Whether the inline content added so far ends in a space, so that the next space is left out. */
    private boolean space;

    /** "1. ", "2. "... in an ordered list, else a bullet. */
    private String bullet() {
        Element list = element.parent;
        if (list == null || !"ol".equals(list.tag)) {
            return "\u2022 ";
        }
        int number = 1;
        for (int i = 0; i < list.childCount() && !(list.childType(i) == 1 && list.child(i) == element); i++) {
            if (list.childType(i) == 1 && "li".equals(list.child(i).tag)) {
                number++;
            }
        }
        return number + ". ";
    }

    private void add(Widget widget) {
        widget.parent = this;
        children.addElement(widget);
        element.page.placed(widget);
    }

    /**
     * Adds the boxes of the element's content: a text run for each text, form controls, images and
     * line breaks in the line, and a box for each block, list item or table; inline elements add
     * their own content in place.
     */
    private void addContent(Element parent) {
        for (int i = 0; i < parent.childCount(); i++) {
            if (parent.childType(i) != 1) {
                addText(parent, parent.textAt(i));
                continue;
            }
            Element e = parent.child(i);
            e.page.anchor(e);
            String tag = e.tag;
            int display = e.metrics.getType(Metrics.DISPLAY);
            if (display == Metrics.NONE || "input".equals(tag) && "hidden".equals(e.getAttribute("type"))) {
                continue;
            }
            if ("input".equals(tag) || "textarea".equals(tag) || "option".equals(tag)
                    || "select".equals(tag) && !e.hasAttribute("multiple")) {
                add(new FormInput(e));
                space = false;
            } else if ("img".equals(tag)) {
                add(e.page.createImage(e));
                space = false;
            } else if ("br".equals(tag)) {
                add(new ContentBox(parent, "\n", false));
                space = true;
            } else if (display == Metrics.TABLE) {
                add(new TableLayout(e));
                space = true;
            } else if (display == Metrics.INLINE && !"select".equals(tag)) {
                addContent(e);
            } else {
                add(new LayoutItem(e, new boolean[] {false, true}));
                space = true;
            }
        }
    }

    /** Adds a text run; outside pre, each run of white space becomes one space, none at a line start. */
    private void addText(Element parent, String text) {
        if (parent.metrics.getType(Metrics.WHITE_SPACE) != Metrics.PRE) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    if (!space) {
                        sb.append(' ');
                        space = true;
                    }
                } else {
                    sb.append(c);
                    space = false;
                }
            }
            text = sb.toString();
        }
        if (text.length() > 0) {
            add(new ContentBox(parent, text, parent.getLink() != null));
        }
    }

    /** A form control takes the focus; other boxes pass it to their content. */
    public boolean isInteractive() {
        return flags[0];
    }

    private int left(int width) {
        Metrics m = element.metrics;
        return m.getLength(41, width) + m.getLength(46, width) + m.getLength(27, width);
    }

    private int right(int width) {
        Metrics m = element.metrics;
        return m.getLength(39, width) + m.getLength(44, width) + m.getLength(25, width);
    }

    /**
     * Lays the content out in lines: text runs and inline boxes flow and wrap, a block starts on a
     * line of its own. The box takes the width, margins, borders and padding included, and the
     * height of its content; a given bounds takes that height below its current line.
     */
    public void relayout(int width, Bounds bounds, boolean ignoreFixedSize) {
        resetLayout();
        valid = true;
        lastWidth = width;
        Metrics m = element.metrics;
        int left = left(width);
        int top = m.getLength(38, width) + m.getLength(43, width) + m.getLength(24, width);
        int bottom = m.getLength(40, width) + m.getLength(45, width) + m.getLength(26, width);
        int inner = Math.max(0, width - left - right(width));
        if (!ignoreFixedSize && m.hasValue(52, true)) {
            inner = Math.min(inner, m.getLength(52, width));
        }
        Bounds line = new Bounds(m, inner);
        int first = 0;
        int start = -1;
        int n = getColumnCount();
        for (int i = 0; i < n; i++) {
            Widget child = getChild(i);
            if (child instanceof LayoutItem && !((LayoutItem) child).flags[0]) {
                endLine(line, first, i);
                child.setPosition(left, top + line.lineY);
                ((LayoutItem) child).relayout(inner, line, false);
                first = i + 1;
                start = -1;
                continue;
            }
            if (child instanceof LayoutItem) {
                LayoutItem item = (LayoutItem) child;
                item.relayout(Math.min(inner, item.getPrefSize(inner)), null, false);
            } else if (child instanceof ContentBox) {
                child.setWidth(inner);
            }
            child.setPosition(left, top + line.lineY);
            int lines = line.lines;
            start = child.layoutText(i, line, start, first, i);
            if (line.lines != lines) {
                first = i;
            }
        }
        endLine(line, first, n);
        contentWidth = inner;
        contentHeight = line.lineY;
        heightOffset = top + contentHeight + bottom;
        setSize(width, heightOffset);
        if (bounds != null) {
            bounds.setContentHeight(height);
        }
    }

    private void endLine(Bounds line, int from, int to) {
        if (line.lineHeight > 0) {
            alignRange(from, to, line);
            line.newLine(line.lineHeight);
        }
    }

    /**
     * Computes the narrowest width the box can take (its longest word or widest control or block)
     * into minWidth, and the width of its content unwrapped, or the width it is given, into
     * minHeight, as TableLayout keeps them; both take in the margins, borders and padding.
     */
    public void layoutAt(int width) {
        Metrics m = element.metrics;
        int edges = left(width) + right(width);
        int inner = Math.max(0, width - edges);
        int min = 0;
        int pref = 0;
        int line = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            Widget child = getChild(i);
            if (child instanceof LayoutItem) {
                LayoutItem item = (LayoutItem) child;
                min = Math.max(min, item.getMinSize(inner));
                if (item.flags[0]) {
                    line += item.getPrefSize(inner);
                } else {
                    pref = Math.max(Math.max(pref, line), item.getPrefSize(inner));
                    line = 0;
                }
            } else if (child instanceof ContentBox) {
                String text = ((ContentBox) child).text;
                TextFont font = ((ContentBox) child).getMetrics();
                int word = 0;
                for (int k = 0; k < text.length(); k++) {
                    char c = text.charAt(k);
                    if (c == '\n') {
                        pref = Math.max(pref, line);
                        line = 0;
                        word = 0;
                        continue;
                    }
                    if (k > 0 && Platform.canBreak(text.charAt(k - 1), c)) {
                        word = 0;
                    }
                    word += font.charWidth(c);
                    line += font.charWidth(c);
                    min = Math.max(min, word);
                }
            } else {
                min = Math.max(min, child.width);
                line += child.width;
            }
        }
        pref = Math.max(pref, line);
        if (m.hasValue(52, false)) {
            pref = m.getLength(52, width);
            min = Math.max(min, pref);
        }
        minWidth = min + edges;
        minHeight = pref + edges;
        forced = true;
    }

    public int getMinSize(int width) {
        if (!forced) {
            layoutAt(width);
        }
        return minWidth;
    }

    public int getMaxSize(int width) {
        return getPrefSize(width);
    }

    public int getPrefSize(int width) {
        if (!forced) {
            layoutAt(width);
        }
        return minHeight;
    }

    public void resetLayout() {
        contentWidth = 0;
        contentHeight = 0;
    }

    /** A table's cell becomes a child of the table before it is laid out. */
    public void prepare(LayoutItem item) {
        item.parent = this;
    }

    /** Places this box, a table row, at the area offset by posX and posY. */
    public void arrange(int x, int y, int width, int height) {
        setBounds(x + posX, y + posY, width, height);
    }

    /** A laid-out table row becomes the child at index of the table. */
    public void placeChild(LayoutItem item, int index) {
        if (index >= children.size() || children.elementAt(index) != item) {
            children.insertElementAt(item, index);
        }
        item.parent = this;
    }

    /** Moves the content down by the part of dy, the height a table row added, that its vertical-align puts above it. */
    public void shiftY(int dy) {
        int offset = element.metrics.alignOffset(Metrics.VERTICAL_ALIGN, dy);
        for (int i = 0; i < getColumnCount(); i++) {
            Widget child = getChild(i);
            child.setY(child.y + offset);
        }
    }

    /** Draws the background and border inside the margins, then the content and the children. */
    public void paint(GraphicsContext g, int x, int y) {
        Metrics m = element.metrics;
        int ml = m.getLength(41, lastWidth);
        int mt = m.getLength(38, lastWidth);
        int w = width - ml - m.getLength(39, lastWidth);
        int h = height - mt - m.getLength(40, lastWidth);
        int background = m.getColor(Metrics.BACKGROUND_COLOR);
        if (background != -1) {
            g.setPaintColor(background);
            g.fillRect(x + ml, y + mt, w, h);
        }
        int bt = m.getLength(43, lastWidth);
        int br = m.getLength(44, lastWidth);
        int bb = m.getLength(45, lastWidth);
        int bl = m.getLength(46, lastWidth);
        if (bt + br + bb + bl > 0) {
            g.setPaintColor(m.getColor(Metrics.BORDER_COLOR));
            g.fillRect(x + ml, y + mt, w, bt);
            g.fillRect(x + ml, y + mt + h - bb, w, bb);
            g.fillRect(x + ml, y + mt, bl, h);
            g.fillRect(x + ml + w - br, y + mt, br, h);
        }
        paintContent(g, x, y);
        super.paint(g, x, y);
    }

    /** Draws what the box itself shows besides its children; a form control draws itself here. */
    public void paintContent(GraphicsContext g, int x, int y) {
    }

    // painting helpers shared by the widgets

    /**
     * Fills the area with a vertical gradient from the top colour to the bottom colour.
     */
    public static void fillGradient(GraphicsContext g, int top, int bottom, int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            g.setPaintColor(blend(top, bottom, i, h));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /**
     * Fills the area with a horizontal gradient from the left colour to the right colour.
     */
    public static void fillBar(GraphicsContext g, int left, int right, int x, int y, int w, int h) {
        for (int i = 0; i < w; i++) {
            g.setPaintColor(blend(left, right, i, w));
            g.drawLine(x + i, y, x + i, y + h - 1);
        }
    }

    private static int blend(int from, int to, int step, int steps) {
        if (steps <= 1) {
            return from;
        }
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xff;
            int b = (to >> shift) & 0xff;
            result |= (a + (b - a) * step / (steps - 1)) << shift;
        }
        return result;
    }

    public static void drawPressedFrame(GraphicsContext g, int x, int y, int w, int h) {
        fillGradient(g, 0xffc8c8c8, 0xffffffff, x + 2, y + 2, w - 4, h - 4);
        g.setPaintColor(0xff5691f0);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void drawFocusedFrame(GraphicsContext g, int x, int y, int w, int h) {
        fillGradient(g, 0xffd5e4fd, 0xffbed5f9, x + 2, y + 2, w - 4, h - 4);
        g.setPaintColor(0xff5691f0);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setPaintColor(0xffc3d7f8);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Draws the highlight behind a focused row.
     */
    public static void drawFocus(GraphicsContext g, int x, int y, int w, int h) {
        fillGradient(g, 0xfffff9dd, 0xfffff581, x, y, w, h);
        g.setPaintColor(0xfffff581);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Draws the focus highlight of a widget at the given position.
     */
    public static void drawToggle(GraphicsContext g, int x, int y, Widget widget) {
        drawFocus(g, x, y, widget.width, widget.height);
    }

    /**
     * Frames a focused check box without covering its mark.
     */
    public static void drawCheckMark(GraphicsContext g, int x, int y, int w, int h) {
        g.setPaintColor(0xff5691f0);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public static void drawCheckBox(GraphicsContext g, int x, int y, int size, boolean checked, boolean enabled) {
        g.setPaintColor(0xffffffff);
        g.fillRect(x, y, size, size);
        g.setPaintColor(enabled ? 0xff808080 : 0xffc8c8c8);
        g.drawRect(x, y, size - 1, size - 1);
        if (checked) {
            g.setPaintColor(enabled ? 0xff000000 : 0xff808080);
            int midX = x + size / 3;
            int bottom = y + size - 3;
            g.drawLine(x + 2, y + size / 2, midX, bottom);
            g.drawLine(midX, bottom, x + size - 3, y + 2);
        }
    }

    // the tables are never set (TextItem.setBorders has no caller), so there is no frame to draw around the caller's fill
    public static void drawBorder(GraphicsContext g, int x, int y, int w, int h, int[][] left, int[] top, int[][] right, int[][] bottom, int[] corners) {
    }

    /**
     * Cuts the text to the width, ending it with "..." or, when keepEnd is set, dropping its start.
     */
    public static String clipText(String text, TextFont font, int width, boolean keepEnd) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        if (!keepEnd) {
            return TextLayout.truncate(text, font, width, "...");
        }
        int start = 0;
        while (start < text.length() && font.stringWidth(text.substring(start)) > width) {
            start++;
        }
        return text.substring(start);
    }

    /**
     * Wraps the text to the width, the first line indent pixels narrower, and keeps at most
     * maxLines lines.
     */
    public static String[] wrapLines(int width, int maxLines, TextFont font, String text, int indent, boolean keepNewlines) {
        String[] lines;
        String[] head = TextLayout.wrapText(font, text, Math.max(1, width - indent), 0, null, keepNewlines);
        if (indent == 0 || head.length < 2) {
            lines = head;
        } else {
            int pos = head[0].length();
            if (pos < text.length() && text.charAt(pos) == '\n') {
                pos++;
            }
            while (pos < text.length() && text.charAt(pos) == ' ') {
                pos++;
            }
            String[] tail = TextLayout.wrapText(font, text.substring(pos), width, 0, null, keepNewlines);
            lines = new String[tail.length + 1];
            lines[0] = head[0];
            System.arraycopy(tail, 0, lines, 1, tail.length);
        }
        if (lines.length > maxLines) {
            String[] kept = new String[maxLines];
            System.arraycopy(lines, 0, kept, 0, maxLines);
            lines = kept;
        }
        return lines;
    }

    /**
     * Copies the source area of the image to the destination area; only unscaled copies are drawn.
     */
    public static boolean drawEntry(BitmapImage src, GraphicsContext g, int dstX, int dstY, int dstX2, int dstY2, int srcX, int srcY, int srcX2, int srcY2) {
        int w = srcX2 - srcX;
        int h = srcY2 - srcY;
        if (src.image == null || w <= 0 || h <= 0 || dstX2 - dstX != w || dstY2 - dstY != h) {
            return false;
        }
        g.graphics.drawRegion(src.image, srcX, srcY, w, h, Sprite.TRANS_NONE, dstX, dstY, 20);
        return true;
    }

    /**
     * Moves a value toward the target for an animation step of dt milliseconds.
     */
    public static int ease(int from, int to, int dt) {
        if (dt >= 250) {
            return to;
        }
        int next = from + (to - from) * dt / 250;
        return next == from ? to : next;
    }
}
