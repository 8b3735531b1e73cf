package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Graphics context that moves text one size step up on screens wider than
 * eighteen lines of the small system font.
 */
public final class FontAwareLayout extends GraphicsContext {

  /**
   * True when the screen width is more than 18 small system font heights; for example with a 12
   * pixel font that means wider than 216.
   */
  private final boolean largeText;

  public FontAwareLayout(int screenWidth) {
    largeText = screenWidth > Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() * 18;
  }

  @Override
  public final TextFont createTextStyle(int face, boolean isSerif, boolean isBold, int size, boolean isVaried) {
    if (largeText) {
      // Only faces 1 and 2 move up one step; all other faces are passed through unchanged.
      switch (face) {
        case 1: {
          face = 2;
          break;
        }
        case 2: {
          face = 3;
          break;
        }
      }
    }

    return super.createTextStyle(face, isSerif, isBold, size, isVaried);
  }
}
