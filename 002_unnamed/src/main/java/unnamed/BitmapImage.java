/*
 * Wraps an LCDUI Image, passing size and pixel reads straight to it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BitmapImage {

  public final Image image;

  /**
   * Each call wraps a new Graphics from the image; MIDP throws IllegalStateException here if the
   * image is immutable.
   */
  public GraphicsContext getCanvas() {
    return new GraphicsContext(image.getGraphics());
  }

  public int getHeight() {
    return image.getHeight();
  }

  public int getWidth() {
    return image.getWidth();
  }

  public void getRgb(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
    image.getRGB(rgbData, offset, scanlength, x, y, width, height);
  }

  public BitmapImage(Image image) {
    this.image = image;
  }
}
