package unnamed;

/** Map layer showing locally stored entries. */
public final class OfflineSource extends ScreenBase {

    public OfflineSource(AppController controller, ViewHost viewport, ViewHost renderer, Directions directions) {
        super(controller, viewport, renderer, null);
    }

    public Slider createListView() {
        // gap: build the popup for the focused entry
        return null;
    }

    public String getLabel() {
        // gap: the layer's title
        return null;
    }

    public void onFocusLost() {
        // gap: rebuild focus for a new entry
    }

    public void onSecondaryChange() {
        // gap: build fresh focus for the details view
    }

    public String getUrl() {
        // gap: the URL of the focused link
        return null;
    }

    public void setSource(ItemSource src) {
        navigator = src;
    }

    public void onRelease() {
        // gap: release what the layer holds
    }

    public int itemWidth(Tagged item) {
        // gap: marker width of the entry
        return 0;
    }

    public int itemHeight(Tagged item) {
        // gap: marker height of the entry
        return 0;
    }

    public int itemOffsetX(Tagged item) {
        // gap: popup anchor x offset of the entry
        return 0;
    }

    public int itemOffsetY(Tagged item) {
        // gap: popup anchor y offset of the entry
        return 0;
    }

    public boolean handleCommand(CharRange key) {
        // gap: handle a key on the layer
        return false;
    }

    public void setListener(Directions directions) {
        // gap: show the locally stored entries of these directions
    }
}
