package unnamed;

/** The main controller: one class taking the MenuListener, Listener3, Context2 and AppController roles. */
public class AppController extends Context2 {

    public final AppController alerts = this;

    public void addItem(Command2 command) {
        // gap: add the command to the screen's soft keys
    }

    public void removeItem(Command2 command) {
        // gap: remove the command from the screen's soft keys
    }

    public void schedule(Runnable task) {
        // gap: run the task on the UI thread after the current event
    }

    public boolean isShowing() {
        // gap: true while the map screen is the one shown
        return false;
    }

    public boolean isTouchMode() {
        // gap: true when the device is used by touch
        return false;
    }

    public boolean isLeftSoftKey() {
        // gap: true when the menu sits on the left soft key
        return false;
    }

    public boolean isRightSoftKey() {
        // gap: true when back sits on the right soft key
        return false;
    }

    public void dispatch(Command2 command) {
        // gap: carry out a menu command
    }

    public void onKey(CharRange key) {
        // gap: handle a key as if pressed on the map screen
    }

    public void tick() {
        // gap: advance the map screen's timers and animations
    }

    public void refresh() {
        // gap: repaint the map screen
    }

    public void commit() {
        // gap: apply the pending change of the active layer
    }

    public void handleDataRequest(Persistent request) {
        // gap: send the request through the request dispatcher
    }

    public void handleEtaRequest(ScreenHost query, boolean flag) {
        // gap: request travel times for the query
    }

    public void onGpsFix() {
        // gap: follow the new location fix
    }

    public void onGpsError(int error) {
        // gap: report a location error
    }

    public void onLoginRequest() {
        // gap: ask the user to sign in
    }

    public void onPhotoMapCellId() {
        // gap: centre the map on the cell-id location
    }

    public void onFixed(Object result) {
        // gap: take the result a page fixed
    }

    public void showDialog(String title, String text, boolean okOnly) {
        // gap: show a message with an OK (and cancel unless okOnly) button
    }

    public void openExternal(String url) {
        // gap: open the URL outside the app (platformRequest)
    }

    public void setScreen(ScreenBase layer) {
        // gap: make the layer the active map layer (null: none)
    }

    public void removeLayer(ScreenHost layer) {
        // gap: remove the layer showing this query
    }

    public void centerOn(LatLng cell) {
        // gap: centre the map on the cell
    }

    public void centerOn(LatLng cell, boolean animate) {
        // gap: centre the map on the cell
    }

    public void animatePage(LatLng[] pages, int from, int to, int steps) {
        // gap: animate the map between the pages
    }

    public void showCell(LatLng cell) {
        // gap: centre the map on the cell and show it
    }

    public void notifyItem(LatLng cell, boolean animate) {
        // gap: centre the map on the chosen entry
    }

    public void showPlace(String text, int mode) {
        // gap: show the text in the status bar
    }

    public void showText(String query, int mode, int index, int count, Polygon request, String source) {
        // gap: send the search query and show its results
    }

    public void showDirections(Directions directions, boolean request) {
        // gap: show the directions on the map, requesting them first when asked
    }

    public void showAlternatives(Directions directions) {
        // gap: show the alternative routes of the directions
    }

    public void showDetails(Directions directions) {
        // gap: show the step list of the directions
    }

    public void showGroup(CheckGroup query, boolean request) {
        // gap: send the directions query and show its result
    }

    public void showPair(Platform origin, Platform destination) {
        // gap: ask for the missing end points, then request directions
    }

    public void show(String title, String text, boolean flag, Command2[] commands, ActionListener listener) {
        // gap: show an alert with these commands; the chosen one goes to the listener
    }

    public void proceed() {
        // gap: go on with start-up after the upgrade notice
    }

    public void exit() {
        // gap: save state and leave the application
    }

    public void search(String query, int mode, int index, int count, Polygon request, String source) {
        showText(query, mode, index, count, request, source);
    }

    public void showResults(Directions directions, boolean request) {
        showDirections(directions, request);
    }
}
