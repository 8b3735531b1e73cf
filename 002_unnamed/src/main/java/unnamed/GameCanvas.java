package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  /**
   * Drawing, startup and error reporting are all delegated to this formatter.
   */
  private final Formatter formatter = new Formatter(this);

  public void refresh() {
    repaint();
  }

  public void start() {
    formatter.start();
  }

  public void paint(Graphics g) {
    // Each paint wraps the platform Graphics in a fresh GraphicsContext.
    formatter.paint(new GraphicsContext(g));
  }

  public void reportError(Exception exception) {
    formatter.reportError(exception);
  }

  public int getScreenWidth() {
    return getWidth();
  }

  public int getScreenHeight() {
    return getHeight();
  }
}
