package unnamed;

/**
 * Map layer showing locally stored entries. This part stores none (AppController hands it no
 * directions), so the layer stays empty: it is never visible, draws nothing and passes keys on.
 */
public final class OfflineSource extends ScreenBase {

    public OfflineSource(AppController controller, ViewHost viewport, ViewHost renderer, Directions directions) {
        super(controller, viewport, renderer, null);
    }

    public Slider createListView() {
        return null;
    }

    public String getLabel() {
        return null;
    }

    public void onFocusLost() {
    }

    public void onSecondaryChange() {
    }

    public String getUrl() {
        return null;
    }

    public void setSource(ItemSource src) {
        navigator = src;
    }

    public void onRelease() {
        navigator = null;
    }

    public int itemWidth(Tagged item) {
        return 0;
    }

    public int itemHeight(Tagged item) {
        return 0;
    }

    public int itemOffsetX(Tagged item) {
        return 0;
    }

    public int itemOffsetY(Tagged item) {
        return 0;
    }

    public boolean handleCommand(CharRange key) {
        return false;
    }

    public void setListener(Directions directions) {
    }
}
