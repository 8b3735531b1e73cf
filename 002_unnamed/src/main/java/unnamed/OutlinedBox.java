/*
 * Base for containers drawn with a four-color outline, whose children are painted clipped to an
 * inner area inset from the box edges.
 */
package unnamed;

public abstract class OutlinedBox extends Container {
    public static final int[] OUTLINE_COLORS = {-14006936, -4860423, 12973567, -1};
    public static final int LAST_COLOR_INDEX = OUTLINE_COLORS.length - 1;
    public static final int MARGIN = LAST_COLOR_INDEX + 2;
    public int[] outlineColors;

    public static final int BASE_INDEX = LAST_COLOR_INDEX;

    /**
     * With four colors BASE_INDEX is 3 and MARGIN is 5, so a 100-wide box has 92 available.
     */
    public int getAvailableWidth() {
        return this.width - BASE_INDEX - MARGIN;
    }

    public final int getInsetLeft() {
        return MARGIN;
    }

    public abstract int getSegmentCount();

    public abstract Widget getContent();

    /**
     * Saves the clip and narrows it to the inner area: left inset MARGIN, top inset getInsetTop,
     * height getSegmentCount. It then paints the children and restores the previous clip.
     */
    @Override
    public void paint(GraphicsContext g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipTo(MARGIN + x, y + getInsetTop(), getAvailableWidth(), getSegmentCount());
        super.paint(g, x, y);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public OutlinedBox(int i, int i1, int i2, int i3) {
        super(i, i1, i2, i3);
        setOutlineColors(OUTLINE_COLORS);
    }

    /**
     * The array must have exactly as many entries as OUTLINE_COLORS, and is kept by reference, so
     * later edits to it show through.
     */
    public final void setOutlineColors(int[] outlineColors) {
        if (outlineColors.length != OUTLINE_COLORS.length) {
            throw new IllegalArgumentException("Number of outline colors should be equal to " + OUTLINE_COLORS.length);
        }
        this.outlineColors = outlineColors;
    }
}
