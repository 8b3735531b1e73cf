/*
 * Draws a box with a layered outline around a single content child and can extend that box with a
 * triangular pointer to a marked point. When the size limit is on, painting first sets the box
 * height to the child's height plus the outline on both sides, capped at that limit. Children are
 * painted last, over the background, below the top outline through the inherited inset.
 */
package unnamed;

public final class Slider extends OutlinedBox {

    /**
     * Zero means no limit, and paint then never resizes the box.
     */
    private final int maxLength;

    private int markStart = -1;
    private int markEnd = -1;

    public Slider(int width, int height, int segmentLength, int maxLength, boolean noLimit) {
        super(width, height, segmentLength, maxLength);

        if (noLimit) {
            maxLength = 0;
        }
        this.maxLength = maxLength;
    }

    public final int getAvailableWidth() {
        // Subtracts the outline thickness on both the left and the right side.
        return width - LAST_COLOR_INDEX * 2;
    }

    public final int getSegmentCount() {
        return innerSize(height);
    }

    public static int innerSize(int outerSize) {
        return outerSize - LAST_COLOR_INDEX * 2;
    }

    public final void setMarkerRange(int start, int end) {
        markStart = start;
        markEnd = end;
    }

    public final Widget getContent() {
        return getColumnCount() > 0 ? getChild(0) : null;
    }

    public final void setContent(Widget child) {
        // Keeps at most one child, which getContent reads back as child 0.
        removeAll();
        addChild(child);
    }

    public final int getInsetTop() {
        return LAST_COLOR_INDEX;
    }

    public final void paint(GraphicsContext buf, int x, int y) {
        if (maxLength != 0 && getColumnCount() != 0) {
            final int child_size = getChild(0).height;
            if (child_size != getSegmentCount()) {
                setHeight(Math.min(child_size + LAST_COLOR_INDEX * 2, maxLength));
            }
        }
        // The colour at LAST_COLOR_INDEX fills the background. Each lower index draws one outline
        // ring, each ring one pixel further in.
        buf.setPaintColor(outlineColors[LAST_COLOR_INDEX]);
        buf.fillRect(x, y, width, height);
        for (int i = 0; i < LAST_COLOR_INDEX; i++) {
            buf.setPaintColor(outlineColors[i]);
            buf.drawRect(x + i, y + i, width - i * 2, height - i * 2);
        }
        int tri_height;
        // The pointer is drawn only when both mark values are set and the marked y lies below the
        // box.
        if (markStart != -1 && markEnd != -1 && markEnd > getBottom()) {
            // The pointer base is one eighth of the available width and ends near the right edge
            // of the box.
            tri_height = getAvailableWidth() / 8;
            final int center = getAvailableWidth() - tri_height + x;
            buf.setPaintColor(-1);
            buf.fillRect(center - tri_height + LAST_COLOR_INDEX, getBottom() - LAST_COLOR_INDEX, tri_height - LAST_COLOR_INDEX * 2, LAST_COLOR_INDEX);
            buf.setPaintColor(-1);
            buf.fillTriangle(markStart, markEnd, center, getBottom(), center - tri_height, getBottom());
            // Outline lines are drawn from the innermost colour outwards, each shifted by its
            // index so the edges follow the box outline.
            for (int i = LAST_COLOR_INDEX - 1; i >= 0; i--) {
                buf.setPaintColor(outlineColors[i]);
                buf.drawLine(markStart + i, markEnd - i, center - i, getBottom() - i);
                buf.drawLine(markStart + i, markEnd - i, center - tri_height + i, getBottom() - i);
            }
        }
        super.paint(buf, x, y);
    }

}
