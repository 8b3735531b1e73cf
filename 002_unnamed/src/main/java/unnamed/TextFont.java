/*
 * Declares a font that draws text through a GraphicsContext, whole or as a range, and measures it.
 * It reports height, baseline, ascent and the widths of characters, strings and truncated ranges,
 * and takes a style.
 */
package unnamed;

public interface TextFont {

    public abstract void drawString(GraphicsContext g, String str, int startY, int endIndex, int width, int height);

    public abstract void drawTextLine(GraphicsContext g, String str, int x, int y);

    public abstract int getHeight();

    public abstract int getTruncatedWidth(String str, int startY, int endIndex);

    public abstract int stringWidth(String str);

    public abstract void setStyle(int style);

    public abstract int charWidth(char ch);

    public abstract int getBaseline();

    public abstract int getAscent();

}
