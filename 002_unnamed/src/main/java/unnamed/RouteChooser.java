package unnamed;

/**
 * Page that chooses among routes. Nothing opens it (NavigationController.getRouteChooser has no
 * caller) and this part holds no routes to choose among, so it closes as soon as it is shown.
 */
public final class RouteChooser extends AbstractPage {

    public RouteChooser(NavigationController host) {
        super(host, null);
    }

    public void paint(GraphicsContext graphics) {
    }

    public int handleInput(InputEvent event) {
        return 3;
    }

    public boolean canHandle(boolean flag) {
        return false;
    }

    public void onShow() {
        deactivate();
    }

    public int handleEvent(CharRange key) {
        return 3;
    }

    public void onHide() {
    }

    public void refresh() {
    }
}
