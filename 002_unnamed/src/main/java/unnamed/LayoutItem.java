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
    public int prefWidth;
    public int prefHeight;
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

    public LayoutItem(Element element, boolean[] flags) {
        this.element = element;
        this.flags = flags;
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
        invalidateAll();
        if (parent instanceof LayoutItem) {
            ((LayoutItem) parent).invalidate();
        }
    }

    /**
     * The width the element asks for (length 52), with its left and right padding.
     */
    public int getSpecifiedWidth(int width) {
        Metrics m = element.metrics;
        return m.getLength(52, width) + m.getLength(41, width) + m.getLength(39, width);
    }

    /**
     * The given width less the element's borders and margins on both sides.
     */
    public int getAvailableWidth(int width) {
        Metrics m = element.metrics;
        return width - m.getLength(46, width) - m.getLength(27, width) - m.getLength(44, width) - m.getLength(25, width);
    }

    public void relayout(int width, Bounds bounds, boolean ignoreFixedSize) {
        // gap: lay out the children of this box in the given width, and report the height to bounds
        valid = true;
        lastWidth = width;
    }

    public void layoutAt(int width) {
        // gap: compute the minimum and preferred widths of this box for the given width
    }

    public int getMinSize(int width) {
        // gap: the narrowest width this box can take inside the given width
        return minWidth;
    }

    public int getMaxSize(int width) {
        // gap: the width this box takes when nothing limits it
        return prefWidth;
    }

    public int getPrefSize(int width) {
        // gap: the width this box prefers inside the given width
        return prefWidth;
    }

    public void resetLayout() {
        // gap: clear the line cursor and the placed children before a new layout pass
    }

    public void prepare(LayoutItem item) {
        // gap: set up a child box before it is laid out
    }

    public void arrange(int x, int y, int width, int height) {
        // gap: place this box's children inside the given area
    }

    public void placeChild(LayoutItem item, int index) {
        // gap: add a laid-out child box at the given index of this box
    }

    public void shiftY(int dy) {
        // gap: move the content of this box down by dy after its row has grown
    }

    // role: painting helpers shared by the widgets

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

    public static void drawBorder(GraphicsContext g, int x, int y, int w, int h, int[][] left, int[] top, int[][] right, int[][] bottom, int[] corners) {
        // gap: draw the framed border from the per-edge colour tables and the corner sizes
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
