/*
 * Reports any navigation event as -3. A key the container leaves unhandled (-1) becomes -3 for key
 * code 7 while attached and stays -1 otherwise. The toggle frame, drawn only while attached, is
 * painted before the child.
 */
package unnamed;

/**
 * Container that frames a single child widget with a 4-pixel margin.
 */
public final class ToggleBar extends Container {
  public ToggleBar(int x, int y, int width, Widget widget) {
    super(x, y, width, widget.height + 8);
    widget.setX(4);
    widget.setY(4);
    addChild(widget);
  }

  public final void paint(GraphicsContext gc, int x, int y) {
    if (isAttached()) {
      LayoutItem.drawToggle(gc, x, y, this);
    }
    super.paint(gc, x, y);
  }

  public final boolean isInteractive() {
    return true;
  }

  public final int findCell(InputEvent event) {
    return event.isNavigation() ? -3 : -1;
  }

  public final int getKeyAction(CharRange key) {
    int result = super.getKeyAction(key);
    if (result == -1) {
      if (isAttached()) {
        switch (key.lastCode) {
          case 7:
            return -3;
        }
        return -1;
      }
      return -1;
    }
    return result;
  }
}
