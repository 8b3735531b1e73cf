/*
 * Lays text out as lines and paints them one below the other. The text is either a single line,
 * shortened with "..." when ellipsizing, or wrapped by LayoutItem.wrapLines up to maxLines.
 * relayout rebuilds the lines and sets the height to line count times line height; setText,
 * setMaxLines, setEllipsize and width changes in onResize all call it. paint aligns each line
 * left, centred or right and restores the context's colour and font afterwards. The class also
 * holds static screen-size and glyph helpers that are shared by other views.
 */
package unnamed;

public class TextItem2 extends Widget
{
  public String text;
  public TextFont font;
  public String[] lines;
  /**
   * Equals 0xFF000000.
   */
  public int color = -16777216;
  private boolean ellipsize;
  private int maxLines;
  private int lineHeight;
  public int alignment;

  /**
   * No bounds are passed to the superclass, and the text stays as one unwrapped line until
   * relayout runs.
   */
  public TextItem2(TextFont font, String text)
  {
    this.text = text;
    this.lines = new String[] { text };
    this.font = font;
    this.maxLines = Integer.MAX_VALUE;
    this.lineHeight = this.font.getHeight();
  }

  /**
   * Width is measured from the text, and the height is a single line.
   */
  public TextItem2(int x, int y, TextFont font, String text)
  {
    super(x, y, font.stringWidth(text), font.getHeight());
    this.text = text;
    this.lines = new String[] { text };
    this.font = font;
    this.maxLines = 1;
    this.lineHeight = font.getHeight();
    this.alignment = 0;
  }

  public TextItem2(int x, int y, int width, TextFont font, String text)
  {
    super(x, y, width, 0);
    this.text = text;
    this.lines = LayoutItem.wrapLines(width, Integer.MAX_VALUE, font, text, 0, true);
    setHeight(this.lines.length * font.getHeight());
    this.font = font;
    this.maxLines = Integer.MAX_VALUE;
    this.lineHeight = font.getHeight();
    this.alignment = 0;
  }

  public TextItem2(int x, int y, int width, int maxLines, TextFont font, String text)
  {
    super(x, y, width, 0);
    this.text = text;
    this.lines = LayoutItem.wrapLines(width, maxLines, font, text, 0, true);
    setHeight(this.lines.length * font.getHeight());
    this.font = font;
    this.maxLines = maxLines;
    this.lineHeight = font.getHeight();
    this.alignment = 0;
  }

  /**
   * text starts as null, so setText here always runs relayout for non-null text.
   */
  public TextItem2(int x, int y, int width, TextFont font, String text, boolean ellipsize)
  {
    super(x, y, width, font.getHeight());
    this.font = font;
    this.maxLines = 1;
    this.ellipsize = ellipsize;
    this.lineHeight = font.getHeight();
    setText(text);
  }

  public String toString()
  {
    return super.toString();
  }

  public final void drawLine(GraphicsContext g, String line, int x, int y)
  {
    g.setPaintColor(this.color);
    g.setStyle(this.font);
    int savedStyle = this.font.getAscent();
    this.font.setStyle(this.color);
    g.drawText(line, x, y);
    this.font.setStyle(savedStyle);
  }

  public final void setMaxLines(int maxLines)
  {
    this.maxLines = maxLines;
    relayout();
  }

  public final void setEllipsize(boolean ellipsize)
  {
    this.ellipsize = ellipsize;
    relayout();
  }

  public final void onMove(int width, int height)
  {
    if (width != this.width)
      setWidth(Math.min(width, getWidth()));
  }

  /**
   * Widest of the laid-out lines, each measured with TextLayout.measureChars.
   */
  public final int getMaxLineWidth()
  {
    int i = 0;
    for (int j = 0; j < this.lines.length; ++j)
    {
      int k = TextLayout.measureChars(this.font, this.lines[j], null)[0];
      if (k > i)
        i = k;
    }
    return i;
  }

  public final void relayout()
  {
    if (this.text == null)
      return;
    if (this.maxLines == 1)
    {
      String str = this.text;
      if (this.ellipsize)
      {
        int i = this.width;
        if (this.font.stringWidth(str) > i)
        {
          // Keeps the longest prefix that fits with "..." appended, at least one character; a text
          // of one character is never cut.
          int j = i - this.font.stringWidth("...");
          // E.g. a width of 50 with "..." 9 wide leaves 41; if the first 6 characters are the
          // first prefix wider than 41, the line becomes the first 5 plus "...".
          for (int k = 2; k <= str.length(); ++k)
            if (this.font.getTruncatedWidth(str, 0, k) > j)
            {
              str = new StringBuffer().append(str.substring(0, k - 1)).append("...").toString();
              break;
            }
        }
      }
      this.lines = new String[] { str };
    }
    else
    {
      this.lines = LayoutItem.wrapLines(this.width, this.maxLines, this.font, this.text, 0, true);
    }
    setHeight(this.lines.length * this.lineHeight);
    invalidateAll();
  }

  /**
   * Relayout only when the width changed and the layout depends on it, i.e. wrapping or
   * ellipsizing.
   */
  public final void onResize(int oldX, int oldWidth)
  {
    if ((oldWidth != this.width) && ((this.maxLines > 1) || (this.ellipsize)))
      relayout();
  }

  /**
   * Null text is still stored but the old lines stay; equal text skips relayout.
   */
  public final void setText(String newText)
  {
    String str = this.text;
    this.text = newText;
    if ((this.text == null) || (this.text.equals(str)))
      return;
    relayout();
  }

  /**
   * Widest '\n'-separated segment of the raw text, measured apart from the layout; e.g. "ab\ncde"
   * gives the larger of the widths of "ab" and "cde". text must not be null.
   */
  public final int getWidth()
  {
    int i = 0;
    int j = 0;
    while (true)
    {
      int k = this.text.indexOf("\n", j);
      int l;
      if (k == -1)
        l = this.text.length() - j;
      else
        l = k - j;
      String str = this.text.substring(j, j + l);
      i = Math.max(i, TextLayout.measureChars(this.font, str, null)[0]);
      if (k == -1)
        return i;
      j = k + 1;
    }
  }

  public final int getHeight()
  {
    if (this.maxLines != Integer.MAX_VALUE)
      return this.maxLines * this.font.getHeight();
    return Integer.MAX_VALUE;
  }

  public final void paint(GraphicsContext g, int x, int y)
  {
    int oldColor = g.getColor();
    TextFont oldFont = g.getStyle();
    int bottom = y + this.height;
    // Stops at the widget's bottom edge, so lines past its height are not drawn.
    for (int k = 0; (k < this.lines.length) && (y < bottom); ++k)
    {
      int lineX;
      switch (this.alignment)
      {
      case 1:
        lineX = x + (this.width >> 1) - (this.font.stringWidth(this.lines[k]) >> 1);
        break;
      case 2:
        lineX = x + this.width - this.font.stringWidth(this.lines[k]);
        break;
      default:
        lineX = x;
      }
      drawLine(g, this.lines[k], lineX, y);
      y += this.lineHeight;
    }
    g.setPaintColor(oldColor);
    g.setStyle(oldFont);
  }
  // screen size, default glyphs and page helpers as dialogs and menus use them
  public static int SCREEN_WIDTH;
  public static int SCREEN_HEIGHT;
  /** The app's glyph source, set when the app starts (AppController.start). */
  public static GlyphProvider DEFAULT_STYLE;
  /** The favourites' slots, all empty: one for each digit key 1 to 9. */
  public static final Object[] EMPTY = new Object[9];
  public static final Strings typeNames = new Strings();

  /**
   * Offsets by half the glyph's width and half its ascent, so (x, y) is the glyph's centre;
   * DEFAULT_STYLE must already be set.
   */
  public static void drawCenteredGlyph(GraphicsContext g, int x, int y, char c)
  {
    DEFAULT_STYLE.drawGlyph(c, g, x - DEFAULT_STYLE.getCharWidth(c) / 2, y - DEFAULT_STYLE.getCharAscent(c) / 2);
  }
  /** Path of the image resource name. */
  public static String resourcePath(String name)
  {
    // E.g. "pin" becomes "/pin.png".
    return "/" + name + ".png";
  }

  // the height of its laid-out lines, as the directions map layer sizes its rows
  public final int getPreferredHeight()
  {
    return this.lines.length * this.lineHeight;
  }
}
