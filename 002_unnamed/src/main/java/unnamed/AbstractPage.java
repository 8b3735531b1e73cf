/*
 * Base class for the full-screen pages a NavigationController runs. Subclasses paint, handle input
 * and react to onShow and onHide. activate and deactivate set the active flag and call those
 * hooks, then ask the host to update its state. activate first stores the page as the host's
 * pendingState, so that update sees it.
 */
package unnamed;

public abstract class AbstractPage {

    public final NavigationController host;
    public final Formatter factory;
    private long lastTick;
    public boolean active;

    public boolean isScrollable() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public Command2 getLeftCommand() {
        return null;
    }

    public boolean canScroll() {
        return isScrollable();
    }

    public Command2 getRightCommand() {
        return null;
    }

    public void onDetach() {
    }

    public int consumeEvent(CharRange key) {
        return 3;
    }

    public final void deactivate() {
        this.active = false;
        onHide();
        if (this.host != null) {
            this.host.updateCurrentState();
        }
    }

    public final void activate() {
        this.active = true;
        onShow();
        if (this.host != null) {
            this.host.pendingState = this;
            this.host.updateCurrentState();
        }
    }

    /**
     * Passes the widget the milliseconds since the previous call, then restarts the clock. It
     * returns true when the widget has a dirty rectangle to repaint. With no widget, only the
     * clock restarts, so the next call does not count the idle gap.
     */
    public final boolean recordElapsed(Widget widget) {
        long now = System.currentTimeMillis();
        if (widget != null) {
            widget.onLayerChanged((int) (now - this.lastTick));
            this.lastTick = now;
            if (widget.takeDirtyRect() != null) {
                return true;
            }
        } else {
            this.lastTick = now;
        }
        return false;
    }

    public AbstractPage(NavigationController host, MenuListener menu) {
        this.host = host;
        this.factory = Formatter.getInstance();
    }

    public void onAttach() {
    }

    public abstract void paint(GraphicsContext graphics);

    public abstract int handleInput(InputEvent event);

    public abstract boolean canHandle(boolean flag);

    public abstract void onShow();

    public abstract int handleEvent(CharRange key);

    public abstract void onHide();

    public abstract void refresh();
}
