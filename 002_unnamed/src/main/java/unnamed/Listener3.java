/*
 * Declares the controller that pages, layers and location sources call back into, on top of the
 * soft-key command bridge it extends. Its callbacks cover key and command dispatch, periodic
 * ticks, GPS fixes and errors, data and ETA requests, dialogs, screen and layer changes, map
 * centring and paging, and the showing of places, search results and directions. Nearly every
 * method is abstract, so a concrete subclass decides the behaviour. The few public fields hold
 * shared state that callers read and set directly.
 */
package unnamed;

/** The map display and controller that pages and layers report to. */
public abstract class Listener3 extends MenuListener {

    public static int debugStage;

    public boolean hideMarkers;

    public String pendingUrl;

    public Object selection;

    /**
     * Returns the public selection field as it stands, with no copy and no default, so it is null
     * until some caller sets it.
     */
    public Object getSelection() {
        return selection;
    }

    public abstract boolean isShowing();

    public abstract boolean isTouchMode();

    public abstract boolean isLeftSoftKey();

    public abstract boolean isRightSoftKey();

    public abstract void dispatch(Command2 command);

    public abstract void onKey(CharRange key);

    public abstract void tick();

    public abstract void refresh();

    public abstract void commit();

    public abstract void handleDataRequest(Persistent request);

    public abstract void handleEtaRequest(ScreenHost query, boolean flag);

    public abstract void onGpsFix();

    public abstract void onGpsError(int error);

    public abstract void onLoginRequest();

    public abstract void onPhotoMapCellId();

    public abstract void onFixed(Object result);

    public abstract void showDialog(String title, String text, boolean okOnly);

    public abstract void openExternal(String url);

    /**
     * open, show and showRoute only forward, to openExternal, setScreen and showDirections, so
     * overriding the abstract target changes both entry points.
     */
    public void open(String url) {
        openExternal(url);
    }

    public abstract void setScreen(ScreenBase layer);

    public void show(ScreenBase layer) {
        setScreen(layer);
    }

    public abstract void removeLayer(ScreenHost layer);

    public abstract void centerOn(LatLng cell);

    public abstract void centerOn(LatLng cell, boolean animate);

    public abstract void animatePage(LatLng[] pages, int from, int to, int steps);

    public abstract void showCell(LatLng cell);

    public abstract void notifyItem(LatLng cell, boolean animate);

    public abstract void showPlace(String text, int mode);

    public abstract void showText(String query, int mode, int index, int count, Polygon request, String source);

    public abstract void showDirections(Directions directions, boolean request);

    public void showRoute(Directions directions, boolean request) {
        showDirections(directions, request);
    }

    public abstract void showAlternatives(Directions directions);

    public abstract void showDetails(Directions directions);

    public abstract void showGroup(CheckGroup query, boolean request);

    public abstract void showPair(Platform origin, Platform destination);
}
