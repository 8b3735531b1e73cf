package unnamed;

import java.util.Vector;

public final class TextLayout {

  static {
    new BufferPool(32);
  }

  public static void drawText(GraphicsContext g, TextFont font, String text,
      int x, int y, int[] out, GlyphProvider block) {
    drawFormatted(g, font, text, 0, text.length(), x, y, out, block);
  }

  public static String[] wrapText(TextFont font, String text, int maxWidth,
      int maxLines, GlyphProvider block, boolean preserveNewlines) {
    if (font == null || text == null || maxWidth <= 0 || text.length() == 0) {
      return new String[0];
    }

    int i;
    int lineLimit;
    int lineStart;
    int currentPos;
    int j;
    int firstBreak;
    int[] widths;
    boolean scrapTooWide;

    lineLimit = maxLines > 0 ? maxLines
        : Integer.MAX_VALUE;
    widths = measureChars(font, text, block);
    scrapTooWide = !preserveNewlines && widths[0] <= maxWidth;
    if (scrapTooWide) {
      return (new String[]{
        text
      });
    }

    Vector lines = new Vector();
    int length = text.length();
    firstBreak = -1;
    for (i = 1; i < text.length(); i++) {
      if (!Platform.isWordBoundary(text.charAt(i - 1), text.charAt(i))) {
        continue;
      }
      firstBreak = i;
      break;
    }

    if (preserveNewlines || firstBreak >= 0 && lines.size() <= lineLimit) {
      int lineWidth, lineEnd, scanPos;
      boolean newline;
      lineStart = 0;

      for (j = 1; j < widths.length; j = lineStart + 1) {
        scanPos = j;
        newline = false;
        for (lineWidth = 0; scanPos < widths.length && (lineWidth + widths[scanPos] <= maxWidth
            || preserveNewlines && text.charAt(scanPos - 1) == '\n'
            || scanPos - 1 == lineStart); lineWidth += widths[scanPos++]) {
          if (preserveNewlines && text.charAt(scanPos - 1) == '\n') {
            newline = true;
            scanPos++;
            break;
          }
        }

        lineEnd = scanPos - 1;
        int nextStart = lineEnd;
        if (newline && lineEnd > lineStart) {
          lineEnd--;
        }
        String line = text.substring(lineStart, lineEnd);

        for (; nextStart < length && isSpace(text.charAt(nextStart)); nextStart++) {
        }
        if (!newline && nextStart == scanPos - 1 && scanPos < widths.length) {
          char nextChar = text.charAt(nextStart);
          int breakPos;

          if (!Platform.isWordBoundary(line.charAt(line.length() - 1), nextChar)) {
            breakPos = -1;
            for (i = line.length() - 1; i >= 1; i--) {
              if (!Platform.isWordBoundary(line.charAt(i - 1), line.charAt(i))) {
                continue;
              }
              breakPos = i;
              break;
            }

          } else {
            breakPos = line.length();
          }
          if (breakPos >= 0) {
            nextStart = lineStart + breakPos;
            line = text.substring(lineStart, nextStart);
          }
        }
        for (; line.length() > 0 && isSpace(line.charAt(line.length() - 1));) {
          line = line.substring(0, line.length() - 1);
        }

        lineStart = nextStart;
        lines.addElement(line);
      }

    }

    // splits the text into non-overflowing lines, leaving spaces at the end of a line (if any)
    // but ignoring spaces at the beginning of a line
    if (!preserveNewlines && (firstBreak < 0 || lines.size() > lineLimit)) {
      lines.removeAllElements();
      int nextStart;
      for (lineStart = 0, currentPos = 1; currentPos < widths.length; lineStart = nextStart) {
        int lineWidth;
        for (lineWidth = 0; currentPos < widths.length
            && (lineWidth + widths[currentPos] <= maxWidth
            || currentPos - 1 == lineStart); currentPos++) {
          lineWidth += widths[currentPos];
        }

        nextStart = currentPos - 1;
        String line = text.substring(lineStart, nextStart);

        for (; nextStart < length && isSpace(text.charAt(nextStart)); nextStart++) {
        }

        currentPos = nextStart + 1;
        lines.addElement(line);
      }

    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static int[] measureChars(TextFont font, String text, GlyphProvider block) {
    int length = text.length();

    int i;
    int widths[];
    widths = new int[length + 1];
    int total = 0;
    for (i = 1; i <= length; i++) {
      char c = text.charAt(i - 1);
      if (c != '\u0001') {
        int width = font.charWidth(c);
        total += width;
        widths[i] = width;
      } else if (i < length) {
        if (block != null) {
          widths[i] = glyphWidth(font, text.charAt(i), block);
        } else {
          widths[i] = font.stringWidth(text.substring(i - 1, i + 1));
        }
        total += widths[i];
        widths[++i] = 0;
      } else {
        widths[i] = 0;
      }
    }

    widths[0] = total;
    return widths;
  }

  /** The width of the glyph of c: its source's, else a key cap's (a private-use character has none). */
  private static int glyphWidth(TextFont font, char c, GlyphProvider block) {
    return block.hasGlyph(c) || c >= '\ue000' ? block.getCharWidth(c) : font.charWidth(c) + 3;
  }

  private static boolean isSpace(char c) {
    if (c == ' ') {
      return true;
    } else {
      return false;
    }
  }

  public static String[] wrapTextWith(TextFont font, String text, int maxWidth,
      int maxLines, GlyphProvider block) {
    if (block == null) {
      return (new String[0]);
    } else {
      return wrapText(font, text, maxWidth, maxLines, block, false);
    }
  }

  public static String truncate(String text, TextFont font, int w, String suffix) {
    if (font.stringWidth(text) > w) {
      int position = findTruncationPoint(text, font, w, suffix);
      text = text.substring(0, position) + suffix;
    }

    return text;
  }

  public static void drawTruncated(GraphicsContext g, int x, int y, String s,
      int limit) {
    if (limit <= 0) {
      return;
    }
    TextFont font = g.getStyle();
    if (font.stringWidth(s) <= limit) {
      g.drawText(s, x, y);
      return;
    }

    String suffix = "...";
    int q = findTruncationPoint(s, font, limit, suffix);
    int w = font.getTruncatedWidth(s, 0, q);
    g.drawText(s, 0, q, x, y);
    g.drawText(suffix, x + w, y);
  }

  private static int findTruncationPoint(String s, TextFont font, int w,
      String suffix) {
    int finalWidth = w - font.stringWidth(suffix);
    int q;
    if (finalWidth > 0) {
      int len = s.length();
      int totalWidth = font.stringWidth(s);
      if (!(totalWidth <= finalWidth)) {
        if (totalWidth <= finalWidth * 2) {
          for (q = len; q > 0; q--) {
            int thisWidth = font.getTruncatedWidth(s, 0, q);
            if (thisWidth <= finalWidth) {
              break;
            }
          }

        } else {
          for (q = 0; q < len; q++) {
            int thisWidth = font.getTruncatedWidth(s, 0, q);
            if (thisWidth < finalWidth) {
              continue;
            }
            if (thisWidth != finalWidth) {
              q--;
            }
            break;
          }

        }
      } else {
        q = len;
      }
    } else {
      q = 0;
    }
    while (q > 0 && Strings.isSpace(s.charAt(q - 1))) {
      q--;
    }
    return q;
  }

  public static int[] drawLines(GraphicsContext g, TextFont font, String[] lines,
      int x, int y, GlyphProvider block) {
    int width = 0;
    int height = 0;
    int y2 = 0;
    int[] provided = new int[2];
    for (y2 = 0; y2 < lines.length; y2++) {
      drawText(g, font, lines[y2], x, y + height, provided, block);

      width = Math.max(width, provided[0]);
      height += provided[1];
    }

    provided[0] = width;
    provided[1] = height;
    return provided;
  }

  public static void drawFormatted(GraphicsContext g, TextFont style, String text,
      int strStart, int strEnd, int x, int y, int[] dims, GlyphProvider block) {

    int xShift = 0;
    int yShift = 0;
    int rightMargin = strStart + strEnd;
    yShift = style.getHeight();
    if (g != null) {
      g.setStyle(style);
    }

    int currentPos = strStart;
    while (true) {
      // '\u0001' marks an inline glyph given by the following character; with no glyph source
      // both are drawn as text, as measureChars measures them
      int ctrlChar = text.indexOf('\u0001', currentPos);
      if (block != null && ctrlChar >= 0 && ctrlChar < rightMargin) {
        String str = text.substring(currentPos, ctrlChar);
        if (g != null) {
          g.drawText(str, x + xShift, y);
        }
        xShift += style.stringWidth(str);
        if (ctrlChar + 1 < rightMargin) {
          char c = text.charAt(ctrlChar + 1);
          if (block.hasGlyph(c)) {
            yShift = Math.max(yShift, block.getCharAscent(c));
            if (g != null) {
              block.drawGlyph(c, g, x + xShift,
                  y + (yShift - block.getCharAscent(c)) / 2);
            }
            xShift += block.getCharWidth(c);
          } else if (c < '\ue000') {
            // no source has it: the character as a key cap, in an outlined box sized from the font
            if (g != null) {
              g.drawText(String.valueOf(c), x + xShift + 1, y);
              g.drawRect(x + xShift, y + 1, style.charWidth(c) + 1, style.getHeight() - 3);
            }
            xShift += glyphWidth(style, c, block);
          }
        }
        currentPos = ctrlChar + 2;
        continue;
      }
      break;
    }
    if (currentPos < rightMargin) {
      if (currentPos != 0 || rightMargin != text.length()) {
        text = text.substring(currentPos, rightMargin);
      }
      if (g != null) {
        g.drawText(text, x + xShift, y);
      }
      if (dims != null) {
        xShift += style.stringWidth(text);
      }
    }
    if (dims != null) {
      dims[0] = xShift;
      dims[1] = yShift;
    }
  }
}
