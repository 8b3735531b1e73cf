package unnamed;

public class TextItem2 extends Widget
{
  public String text;
  public TextFont font;
  public String[] lines;
  public int color = -16777216;
  private boolean ellipsize;
  private int maxLines;
  private int lineHeight;
  public int alignment;

  public TextItem2(TextFont paramTextFont, String paramString)
  {
    this.text = paramString;
    this.lines = new String[] { paramString };
    this.font = paramTextFont;
    // No line limit; the single line is the whole text, unwrapped.
    this.maxLines = 2147483647;
    this.lineHeight = this.font.getHeight2();
  }

  public TextItem2(int paramInt1, int paramInt2, TextFont paramTextFont, String paramString)
  {
    super(paramInt1, paramInt2, paramTextFont.stringWidth(paramString), paramTextFont.getHeight2());
    this.text = paramString;
    this.lines = new String[] { paramString };
    this.font = paramTextFont;
    this.maxLines = 1;
    this.lineHeight = paramTextFont.getHeight2();
    this.alignment = 0;
  }

  public TextItem2(int paramInt1, int paramInt2, int paramInt3, TextFont paramTextFont, String paramString)
  {
    super(paramInt1, paramInt2, paramInt3, 0);
    this.text = paramString;
    // Wraps to the given width with no line limit, and the height follows the line count.
    this.lines = LayoutItem.wrapLines(paramInt3, 2147483647, paramTextFont, paramString, 0, true);
    setHeight(this.lines.length * paramTextFont.getHeight2());
    this.font = paramTextFont;
    this.maxLines = 2147483647;
    this.lineHeight = paramTextFont.getHeight2();
    this.alignment = 0;
  }

  public TextItem2(int paramInt1, int paramInt2, int paramInt3, int paramInt4, TextFont paramTextFont, String paramString)
  {
    super(paramInt1, paramInt2, paramInt3, 0);
    this.text = paramString;
    this.lines = LayoutItem.wrapLines(paramInt3, paramInt4, paramTextFont, paramString, 0, true);
    setHeight(this.lines.length * paramTextFont.getHeight2());
    this.font = paramTextFont;
    this.maxLines = paramInt4;
    this.lineHeight = paramTextFont.getHeight2();
    this.alignment = 0;
  }

  public TextItem2(int paramInt1, int paramInt2, int paramInt3, TextFont paramTextFont, String paramString, boolean paramBoolean)
  {
    super(paramInt1, paramInt2, paramInt3, paramTextFont.getHeight2());
    this.font = paramTextFont;
    this.maxLines = 1;
    this.ellipsize = paramBoolean;
    this.lineHeight = paramTextFont.getHeight2();
    // The font and ellipsize flag must be set before setText, since relayout reads them.
    setText(paramString);
  }

  public String toString()
  {
    return super.toString();
  }

  public final void drawLine(GraphicsContext paramGraphicsContext, String paramString, int paramInt1, int paramInt2)
  {
    paramGraphicsContext.setPaintColor(this.color);
    paramGraphicsContext.setStyle(this.font);
    // The font's style is temporarily set to the paint colour and put back afterwards, so other
    // users of the font see no change.
    int i = this.font.getAscent();
    this.font.setStyle(this.color);
    paramGraphicsContext.drawText(paramString, paramInt1, paramInt2);
    this.font.setStyle(i);
  }

  public final void setMaxLines(int paramInt)
  {
    this.maxLines = paramInt;
    relayout();
  }

  public final void setEllipsize(boolean paramBoolean)
  {
    this.ellipsize = paramBoolean;
    relayout();
  }

  public final void onMove(int paramInt1, int paramInt2)
  {
    if (paramInt1 != this.width)
      setWidth(Math.min(paramInt1, getWidth()));
  }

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

  public final void onResize(int paramInt1, int paramInt2)
  {
    // Only wrapping or ellipsized text depends on width, so single plain lines skip the relayout.
    if ((paramInt2 != this.width) && ((this.maxLines > 1) || (this.ellipsize)))
      relayout();
  }

  public final void setText(String paramString)
  {
    String str = this.text;
    this.text = paramString;
    // Null or unchanged text keeps the current lines and height.
    if ((this.text == null) || (this.text.equals(str)))
      return;
    relayout();
  }

  public final int getWidth()
  {
    int i = 0;
    int j = 0;
    // Width is that of the widest line between newlines; "ab\nabcd" measures as "abcd".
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
    // Without a line limit the height is reported as Integer.MAX_VALUE.
    if (this.maxLines != 2147483647)
      return this.maxLines * this.font.getHeight2();
    return 2147483647;
  }

  public final void paint(GraphicsContext paramGraphicsContext, int paramInt1, int paramInt2)
  {
    int i = paramGraphicsContext.getColor();
    TextFont localTextFont = paramGraphicsContext.getStyle();
    int j = paramInt2 + this.height;
    // Stops once the next line would start past the item's height, so extra lines are clipped.
    for (int k = 0; (k < this.lines.length) && (paramInt2 < j); ++k)
    {
      int l;
      switch (this.alignment)
      {
      case 1:
        // Alignment 1 centres each line, 2 right-aligns it, anything else starts at the left edge.
        l = paramInt1 + (this.width >> 1) - (this.font.stringWidth(this.lines[k]) >> 1);
        break;
      case 2:
        l = paramInt1 + this.width - this.font.stringWidth(this.lines[k]);
        break;
      default:
        l = paramInt1;
      }
      drawLine(paramGraphicsContext, this.lines[k], l, paramInt2);
      paramInt2 += this.lineHeight;
    }
    paramGraphicsContext.setPaintColor(i);
    paramGraphicsContext.setStyle(localTextFont);
  }
  // role: screen size, default glyphs and page helpers as dialogs and menus use them
  public static int SCREEN_WIDTH;
  public static int SCREEN_HEIGHT;
  /** The app's glyph source, set when the app starts (AppController.start). */
  public static GlyphProvider DEFAULT_STYLE;
  /** The favourites' slots, all empty: one for each digit key 1 to 9. */
  public static final Object[] EMPTY = new Object[9];
  public static final Strings typeNames = new Strings();

  public static void drawCenteredGlyph(GraphicsContext g, int x, int y, char c)
  {
    DEFAULT_STYLE.drawGlyph(c, g, x - DEFAULT_STYLE.getCharWidth(c) / 2, y - DEFAULT_STYLE.getCharAscent(c) / 2);
  }
  /** Path of the image resource name. */
  public static String resourcePath(String name)
  {
    return "/" + name + ".png";
  }

  // role: the height of its laid-out lines, as the directions map layer sizes its rows
  public final int getPreferredHeight()
  {
    return this.lines.length * this.lineHeight;
  }
}
