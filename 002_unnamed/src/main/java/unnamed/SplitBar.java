/*
 * A widget that draws a single line across the middle of its bounds. Its thickness is 2 ×
 * lineWidth. Along its length it reports either 0 or Integer.MAX_VALUE, depending on whether flag
 * 256 (when vertical) or flag 512 (otherwise) is set.
 */
package unnamed;

public final class SplitBar extends Widget {

  private final boolean vertical;
  private final int border;
  private final int color;

  public SplitBar(boolean vertical, int lineColor, int lineWidth) {
    this.vertical = vertical;
    this.color = lineColor;
    this.border = lineWidth;
  }

  /**
   * With vertical true, the bounds are length wide and 2 × lineWidth tall. For example, length 100
   * and lineWidth 3 give 100×6; otherwise the result is 6×100.
   */
  public SplitBar(int x, int y, int length, boolean vertical, int lineColor, int lineWidth) {
    this.vertical = vertical;
    this.color = lineColor;
    this.border = lineWidth;

    if (vertical) {
      setBounds(x, y, length, 2 * lineWidth);
    } else {
      setBounds(x, y, 2 * lineWidth, length);
    }
  }

  /**
   * Clamps the requested size to the reported extents. With vertical true, border 3 and flag 256
   * set, onMove(50, 40) gives 50×6; without the flag it gives 0×6.
   */
  public void onMove(int dx, int dy) {
    setSize(Math.min(dx, getWidth()), Math.min(dy, getHeight()));
  }

  /**
   * Reads the width and height fields rather than the getters. When vertical is false, the line
   * runs top to bottom at half the width. When true, it runs left to right at half the height.
   * Either way it is inset by border at both ends.
   */
  public void paint(GraphicsContext g, int x, int y) {
    g.setPaintColor(color);

    int startX, startY, endX, endY;
    if (!vertical) {
      startX = endX = width / 2;
      startY = border;
      endY = height - border;
    } else {
      startX = border;
      startY = endY = height / 2;
      endX = width - border;
    }
    g.drawLine(x + startX, y + startY, x + endX, y + endY);
  }

  public int getWidth() {
    return (!vertical) ? derivedHeight() : computeWidth();
  }

  public int getHeight() {
    return (vertical) ? derivedHeight() : computeWidth();
  }

  private int derivedHeight() {
    return 2 * border;
  }

  /**
   * Without its flag the bar claims no length at all; with it, the bar claims unbounded length.
   */
  private int computeWidth() {
    int scrollFlag = vertical ? 256 : 512;
    return !hasFlag(scrollFlag) ? 0 : Integer.MAX_VALUE;
  }
}
