package unnamed;

/** Map layer showing the entries of a search result. */
public final class CellSource extends ScreenBase {

    public CellSource(AppController controller, ViewHost viewport, ViewHost renderer, ConfigSource resources) {
        super(controller, viewport, renderer, resources);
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

    public void showRoute(Route route) {
        // gap: show the search result's entries on the map
    }

    public void showRoute(Route route, boolean select) {
        // gap: show the search result's entries on the map, opening the first when select is set
    }

    public boolean handlesKey(short key) {
        // gap: true when the layer takes this key itself
        return false;
    }

    public void startRecording() {
        // gap: start keeping the entries shown, for the history
    }

    public void stopRecording() {
        // gap: stop keeping the entries shown
    }
}
