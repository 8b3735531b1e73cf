package unnamed;

/** Page that chooses among routes. */
public final class RouteChooser extends AbstractPage {

    public RouteChooser(NavigationController host) {
        super(host, null);
    }

    public void paint(GraphicsContext graphics) {
        // gap: paint this page
    }

    public int handleInput(InputEvent event) {
        // gap: handle a pointer event; return a page result code
        return 3;
    }

    public boolean canHandle(boolean flag) {
        // gap: advance animation; true when a repaint is needed
        return false;
    }

    public void onShow() {
        // gap: build the page's view
    }

    public int handleEvent(CharRange key) {
        // gap: handle a key; return a page result code
        return 3;
    }

    public void onHide() {
        // gap: drop the page's view
    }

    public void refresh() {
        // gap: lay the view out again
    }
}
