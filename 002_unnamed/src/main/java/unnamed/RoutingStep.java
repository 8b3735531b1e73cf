package unnamed;

/**
 * Page shown after the help page closes without a terms decision (its first item chosen). This
 * part holds nothing for it to show, so it hands the screen back to the map as soon as it is shown.
 */
public final class RoutingStep extends AbstractPage {

    public RoutingStep(NavigationController host, javax.microedition.lcdui.Display display, ThemeStyle defaults, ViewHost mapView) {
        super(host, null);
    }

    public void paint(GraphicsContext graphics) {
    }

    public int handleInput(InputEvent event) {
        return 1;
    }

    public boolean canHandle(boolean flag) {
        return false;
    }

    public void onShow() {
        deactivate();
    }

    public int handleEvent(CharRange key) {
        return 1;
    }

    public void onHide() {
    }

    public void refresh() {
    }
}
