/*
 * An LCDUI Canvas that hands painting, key and pointer callbacks to the one Formatter it owns.
 * Repeated keys take the same path as presses, with the flag set to true. Pointer presses pass 0
 * and releases pass 1. Drags are not overridden.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  private final Formatter formatter = new Formatter(this);

  public void refresh() {
    repaint();
  }

  public void start() {
    formatter.start();
  }

  public void paint(Graphics g) {
    // Each paint wraps the given Graphics in a new GraphicsContext.
    formatter.paint(new GraphicsContext(g));
  }

  protected void keyPressed(int keyCode) {
    formatter.keyPressed(keyCode, false);
  }

  protected void keyRepeated(int keyCode) {
    formatter.keyPressed(keyCode, true);
  }

  protected void pointerPressed(int x, int y) {
    formatter.pointer(0, x, y);
  }

  protected void pointerReleased(int x, int y) {
    formatter.pointer(1, x, y);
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
