/*
 * Lays out and paints a run of text that may wrap over several lines inside a flowing container.
 * layoutText takes a shared Bounds cursor and asks measureFrom and scanLine where each line
 * breaks. The scan can run on into following ContentBox siblings of the same parent, so a break
 * may fall in a later box. layoutText sets baseOffset and topPad for the first line,
 * adjustSegments later sets bottomPad for the last line, and paint reads all three. segments stays
 * null when the whole text fits on one line.
 */
package unnamed;

public final class ContentBox extends Widget {
    /**
     * Gap above the first line inside this box, set by layoutText from the spare height of the
     * shared first line.
     */
    private int baseOffset;

    /**
     * Gap below the first line: whatever spare height of the first line baseOffset did not take.
     */
    private int topPad;

    /**
     * Extra gap before the last line; layoutText resets it to zero and only adjustSegments sets
     * it.
     */
    private int bottomPad;

    /**
     * Element whose metrics supply font and colors, and which is invalidated when this box needs
     * relayout.
     */
    public Element container;

    /**
     * When true, construction and refresh(true) invalidate the container, and isInteractive
     * reports this value.
     */
    public boolean wrapping;

    public String text;

    // Triples of (start, length, x offset), one per laid-out line
    public short[] segments;

    public final TextFont getMetrics() {
        return this.container.metrics.getFont();
    }

    @Override
    public final boolean isInteractive() {
        return this.wrapping;
    }

    /**
     * One line per triple, or 1 when segments is null (single-line layout or not laid out yet).
     */
    public final int getLineCount() {
        if (this.segments != null) {
            return this.segments.length / 3;
        }
        return 1;
    }

    /**
     * Only a wrapping box that is already attached invalidates its container here.
     */
    public ContentBox(Element container, String text, boolean wrapping) {
        this.container = container;
        this.text = text;
        this.wrapping = wrapping;
        if (wrapping && isAttached()) {
            container.invalidate();
        }
    }

    /**
     * relayout invalidates the container only for wrapping boxes; the root is repainted in every
     * case.
     */
    public final void refresh(boolean relayout) {
        if (this.wrapping && relayout) {
            this.container.invalidate();
        }
        getRoot().invalidateAll();
    }

    /**
     * Returns the child just after index when it is a ContentBox, otherwise null, including when
     * index is the last child; the scan uses it to carry one line across adjoining text boxes.
     */
    private static ContentBox nextSibling(Container container, int index) {
        if (index + 1 < container.children.size()) {
            Object child = container.children.elementAt(index + 1);
            if (child instanceof ContentBox) {
                return (ContentBox) child;
            }
            return null;
        }
        return null;
    }

    /**
     * Called once the final line's height is known: bounds.verticalOffset splits the second
     * argument minus the font height into bottomPad, the box grows by that amount, and y is added
     * to the last triple's x offset. Needs segments to be non-null, that is, a multi-line layout.
     */
    public final void adjustSegments(int y, int width, Bounds bounds) {
        this.bottomPad = bounds.verticalOffset(width - getMetrics().getHeight());
        this.setHeight(this.height + this.bottomPad);
        this.segments[this.segments.length - 1] = (short) (this.segments[this.segments.length - 1] + y);
    }

    @Override
    public final void paint(GraphicsContext g, int x, int y) {
        Metrics m = this.container.metrics;
        TextFont fnt = m.getFont();
        int color = m.getColor(4);
        // Each paint of an attached box invalidates its container unless the container is busy.
        if (this.isAttached() && !this.container.isBusy()) {
            this.container.invalidate();
        }
        // While the container is busy, a fill is drawn behind the text.
        boolean hilight = this.container.isBusy();
        // Single-line layout: the whole text is drawn in one call at the box origin.
        if (this.segments == null) {
            if (hilight) {
                g.setPaintColor(-4860423);
                g.fillRect(x, y, fnt.stringWidth(this.text), fnt.getHeight());
            }
            g.setPaintColor(color);
            fnt.drawTextLine(g, this.text, x, y);
        } else {
            // Lines start baseOffset below the box top and each advances by the font height; the
            // first also adds topPad, and the second-to-last adds bottomPad so the last line sits
            // lower.
            int y2 = y + this.baseOffset;
            int clipY = g.getClipY();
            int clipHeight = g.getClipHeight();
            int lineHeight = fnt.getHeight();
            for (int i = 0; i < this.segments.length; i += 3) {
                // Lines outside the clip's vertical range are skipped but still advance y2.
                // Example: lineHeight 10, clipY 25, clipHeight 10: at y2 20, 25 < 30 and 20 < 35,
                // so the line is drawn; at y2 35 it is not.
                if (clipY < y2 + lineHeight && y2 < clipY + clipHeight) {
                    short start = this.segments[i];
                    short length = this.segments[i + 1];
                    if (hilight) {
                        g.setPaintColor(-4860423);
                        // The fill covers just this line's slice, starting at its own x offset.
                        g.fillRect(x + this.segments[i + 2], y2, fnt.getTruncatedWidth(this.text, start, length), fnt.getHeight());
                    }
                    g.setPaintColor(color);
                    fnt.drawString(g, this.text, start, length, x + this.segments[i + 2], y2);
                }
                y2 += lineHeight;
                if (i == 0) {
                    y2 += this.topPad;
                }
                // length - 6 is the start of the second-to-last triple; a multi-line layout always
                // holds at least two triples, so this is reached.
                if (i == this.segments.length - 6) {
                    y2 += this.bottomPad;
                }
            }
        }
        int debugLevel = Page.counter;
        if (null == this) {
            g.setPaintColor(65280);
            g.drawRect(x, y, this.width - 1, this.height - 1);
            if (getLineCount() > 1) {
                int h = fnt.getHeight();
                g.setPaintColor(16711680);
                g.drawLine(x, y, x, y + this.baseOffset);
                int y3 = y + this.baseOffset;
                for (int i2 = 0; i2 < this.segments.length; i2 += 3) {
                    g.setPaintColor(255);
                    g.drawRect(x + this.segments[i2 + 2], y3, fnt.getTruncatedWidth(this.text, this.segments[i2], this.segments[i2 + 1]), h - 1);
                    y3 += h;
                    if (i2 == 0) {
                        g.setPaintColor(16711680);
                        g.drawLine(x + 2, y3, x + 2, y3 + this.topPad);
                        y3 += this.topPad;
                    }
                    if (i2 == this.segments.length - 6) {
                        g.setPaintColor(16711680);
                        g.drawLine(x + 4, y3, x + 4, y3 + this.bottomPad);
                        y3 += this.bottomPad;
                    }
                }
            }
        }
    }

    /**
     * Lays the text out from the Bounds cursor and returns start minus the text length: the break
     * position carried over into following siblings' coordinates. A start of -1 means the first
     * break is computed here. A first break past the text end takes the single-line path with
     * segments null. Otherwise each full line becomes a triple, and the text after the last break
     * becomes the final triple.
     */
    @Override
    public final int layoutText(int index, Bounds bounds, int start, int alignFrom, int alignTo) {
        // Padding is recomputed on every layout; bottomPad stays zero until adjustSegments runs.
        this.baseOffset = 0;
        this.topPad = 0;
        this.bottomPad = 0;
        Container parent = (Container) this.parent;
        TextFont font = getMetrics();
        int maxWidth = this.width;
        int lineHeight = font.getHeight();
        // Width still free on the current line; when it equals the box width the line is empty,
        // and measureFrom then lets an overlong first word overrun.
        int w = bounds.availableWidth(lineHeight);
        if (start == -1) {
            // A MIN_VALUE result (nothing fits on a partly filled line) clamps to 0, so the first
            // line is empty and the text starts on the next line.
            start = Math.max(0, measureFrom(parent, index, 0, w, w == maxWidth));
        }
        int n = this.text.length();
        // start <= n means at least one break falls inside this text.
        if (start <= n) {
            int lineStart = 0;
            StringBuffer scanner = new StringBuffer();
            // The first line is as tall as the taller of the content already on the shared line
            // and this font. The spare height is split into baseOffset above and topPad below.
            // Example: bounds.lineHeight 16 and font 12 leave 4; if verticalOffset returns 1,
            // topPad is 3.
            int clampHeight = Math.max(bounds.lineHeight, lineHeight);
            bounds.lineHeight = clampHeight;
            this.baseOffset = bounds.verticalOffset(clampHeight - lineHeight);
            this.topPad = clampHeight - lineHeight - this.baseOffset;
            int lineEnd;
            while (true) {
                lineEnd = start;
                int textEnd;
                if (lineEnd > lineStart) {
                    // A trailing space or control character before the break is dropped from the
                    // line's measured and drawn length.
                    textEnd = this.text.charAt(lineEnd - 1) > ' ' ? lineEnd : lineEnd - 1;
                } else {
                    textEnd = lineEnd;
                }
                // Values pass through a StringBuffer of chars and are later narrowed to short, so
                // each start, length and offset must fit in 16 bits.
                scanner.append((char) lineStart);
                scanner.append((char) (textEnd - lineStart));
                int w3 = Math.min(font.getTruncatedWidth(this.text, lineStart, textEnd - lineStart), maxWidth);
                // The parent aligns the pending range once, before the first line is placed; after
                // that alignFrom equals alignTo and this is skipped.
                if (alignFrom != alignTo) {
                    ((Container) this.parent).alignRange(alignFrom, alignTo, bounds);
                    alignFrom = alignTo;
                }
                bounds.place(w3, lineHeight, bounds.lineHeight, 0);
                // x offset is the cursor after placing plus the alignment share of the unused
                // width w - w3.
                scanner.append((char) (bounds.cursorX + bounds.horizontalOffset(w - w3)));
                bounds.newLine(bounds.lineHeight);
                w = bounds.availableWidth(lineHeight);
                // The next break is measured from this line's end against the new line's width;
                // max keeps it from falling before lineEnd.
                start = Math.max(lineEnd, measureFrom(parent, index, lineEnd, w, w == maxWidth));
                // Height grows by one font height per further line; the first line was already
                // counted at its clamped height.
                clampHeight += lineHeight;
                if (start > n) {
                    break;
                }
                lineStart = lineEnd;
            }
            // The final line runs from the last break to the text end, and its x offset is the
            // cursor position right after placing it.
            scanner.append((char) lineEnd);
            scanner.append((char) (this.text.length() - lineEnd));
            bounds.place(Math.min(font.getTruncatedWidth(this.text, lineEnd, this.text.length() - lineEnd), bounds.availableWidth(lineHeight)), lineHeight, 0, 0);
            scanner.append((char) bounds.cursorX);
            this.segments = new short[scanner.length()];
            for (int i = 0; i < this.segments.length; i++) {
                this.segments[i] = (short) scanner.charAt(i);
            }
            this.setHeight(clampHeight);
            return start - n;
        }
        // Whole text on the current line: width capped at the box width, segments cleared, and the
        // box moved right by the cursor position after placing.
        int w2 = Math.min(font.stringWidth(this.text), maxWidth);
        bounds.place(w2, lineHeight, 0, 0);
        this.segments = null;
        this.setX(this.x + bounds.cursorX);
        this.setWidth(w2);
        this.setHeight(lineHeight);
        return start - n;
    }

    /**
     * Finds where a line starting at startFrom breaks, as an index in this text's coordinates,
     * always counting the first character. The end sentinel starts as MAX_VALUE when growX,
     * meaning an empty line that keeps scanning past the width until some break exists. Otherwise
     * it starts as MIN_VALUE, meaning break before the scanned text. A startFrom at or past the
     * end goes to the next sibling, with finite results shifted back by n. With no sibling,
     * MAX_VALUE means everything fits.
     */
    private int measureFrom(Container parent, int index, int startFrom, int availWidth, boolean growX) {
        int n = this.text.length();
        if (startFrom < n) {
            char c = this.text.charAt(startFrom);
            int startW = this.getMetrics().charWidth(c);
            int start = startFrom + 1;
            return scanLine(parent, index, c, start, startW, growX ? Integer.MAX_VALUE : Integer.MIN_VALUE, availWidth);
        }
        ContentBox next = nextSibling(parent, index);
        if (next != null) {
            int result = next.measureFrom(parent, index + 1, startFrom - n, availWidth, growX);
            if (result > Integer.MIN_VALUE && result < Integer.MAX_VALUE) {
                return result + n;
            }
            return result;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Adds up character widths from start, keeping in end the latest break that Platform.canBreak
     * allows. It returns a break index, the sentinel in end, or MAX_VALUE when the rest fits. A
     * newline ends the line right after it.
     */
    private final int scanLine(Container parent, int index, char c1, int start, int startW, int end, int width) {
        int[] table = this.container.metrics.getWidths();
        TextFont fnt = getMetrics();
        int n = this.text.length();
        char c = c1;
        char prevC;
        while (true) {
            prevC = c;
            if (prevC == '\n') {
                return start;
            }
            // Example: widths 5, width 12, and a break allowed before index 3. After index 2 the
            // width is 15 > 12. Under MIN_VALUE the scan returns MIN_VALUE at once. Under
            // MAX_VALUE it reads index 3, sets end to 3, and at width 20 returns 3, so the line
            // overruns.
            if (startW > width && end != Integer.MAX_VALUE) {
                return end;
            }
            if (start >= n) {
                break;
            }
            c = this.text.charAt(start);
            if (Platform.canBreak(prevC, c)) {
                end = start;
            }
            start++;
            // Characters inside the width table use its cached width; others ask the font.
            startW += c < table.length ? table[c] : fnt.charWidth(c);
        }
        // At the end of this text the scan continues in the next ContentBox with the running width
        // and previous character, shifting positions by -n going in and +n coming out; sentinels
        // pass through unchanged.
        ContentBox next = nextSibling(parent, index);
        if (next != null) {
            int residualStart = start - n;
            int nextIndex = index + 1;
            if (end != Integer.MIN_VALUE && end != Integer.MAX_VALUE) {
                end -= n;
            }
            int residualWidth = next.scanLine(parent, nextIndex, prevC, residualStart, startW, end, width);
            if (Integer.MIN_VALUE < residualWidth && residualWidth < Integer.MAX_VALUE) {
                return residualWidth + n;
            }
            return residualWidth;
        }
        // Last box reached: MAX_VALUE if the whole rest fits, otherwise the last break or its
        // sentinel.
        if (startW <= width) {
            return Integer.MAX_VALUE;
        }
        return end;
    }
}
