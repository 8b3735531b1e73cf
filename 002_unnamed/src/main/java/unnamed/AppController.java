package unnamed;

import com.google.googlenav.GoogleNav;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The main controller: one class taking the MenuListener, Listener3, Context2 and AppController
 * roles. It owns the map screen (GameCanvas), the map view and request dispatcher (ViewHost), the
 * Menu (CommandBar), the pages (NavigationController) and the map layers (Dialog); keys, soft
 * keys, painting and the timer go through it.
 */
public class AppController extends Context2 implements CommandListener, LoadListener, RouteResult {

    public final AppController alerts = this;
    public final GoogleNav midlet;
    public final GameCanvas canvas;
    public final ViewHost view;
    /** The event queue: timer ticks and data requests are handled on the UI thread. */
    public final GraphicsContext events;
    public Dialog locations;
    public Dialog layers;
    public CommandBar commands;
    public NavigationController pages;
    private final ConfigSource overlays = new ConfigSource();
    private Timer timer;
    private int ticks;
    private ScreenListener alertHandler;
    private boolean trafficShown;
    private boolean secondShown;

    public AppController(GoogleNav midlet) {
        this.midlet = midlet;
        this.view = ViewHost.getInstance();
        this.events = new GraphicsContext(this, this);
        Formatter.app = this;
        this.canvas = new GameCanvas();
    }

    /** Sets the app going on its canvas (GameCanvas.start): the map, the layers, the Menu, the pages. */
    public void start() {
        Display display = midlet.getDisplay();
        Platform.current().display = display;
        canvas.setFullScreenMode(true);
        canvas.setCommandListener(this);
        display.setCurrent(canvas);
        // the app's glyphs: the route markers "est/", My location's "L" and the server's transit icons
        Formatter.getInstance().markerStyle = new RemoteIconCache(50);
        TextItem2.DEFAULT_STYLE = new GraphicsContext(new Dialog(), Formatter.getInstance().markerStyle);
        Formatter.getInstance().glyphProvider = TextItem2.DEFAULT_STYLE;
        // the fonts the app makes from now on draw "\u0001" and a char as its glyph (the Menu's key caps among them)
        ((GraphicsContext) Platform.current().theme()).fallback = TextItem2.DEFAULT_STYLE;
        Formatter.getInstance().layout(canvas.getWidth(), canvas.getHeight());
        view.seed = new Random().nextLong();
        view.events = events;
        Route.setInstance(new Route());
        Route.getInstance().getServerAddress();
        Route.assignExpGroup();
        boolean ready = !Route.getInstance().checkUpgraded();
        view.start(this, canvas.getWidth(), canvas.getHeight() - Formatter.getInstance().headerHeight,
                Route.getDefaultLatLon(), Route.getDefaultZoom());
        // the help page's My location switch shows only while the hub has a source, so the hub always has its sources
        locations = new Dialog(true, Route.getInstance().getLocationProviderAddress());
        locations.addListener(this);
        layers = new Dialog(this, view, view, overlays);
        layers.initOfflineSource(this, view, view, null);
        commands = new CommandBar(this, this, false, locations);
        commands.resetMenu();
        pages = new NavigationController(this, commands, layers, view, view, locations, midlet, Formatter.getInstance(),
                null, layers.gpsSource, ready, new AboutScreen(), this);
        view.enqueue(new Dialog(midlet, this));
        locations.resume();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                events.scheduleTimer();
            }
        }, 100, 100);
        pages.startFlow();
        // the directions shown when the app was last left
        pages.showSelected();
        refresh();
    }

    public void pause() {
        locations.pause();
        pages.suspendCurrent();
        view.flush();
    }

    public void resume() {
        pages.releaseSuspended();
        locations.resume();
        midlet.getDisplay().setCurrent(canvas);
        refresh();
    }

    /** Saves what is kept between runs and stops the threads. */
    public void stop() {
        if (timer != null) {
            pages.cancelRoute();
            timer.cancel();
            locations.shutdown();
            view.flush();
            view.cancel();
            timer = null;
        }
    }

    // soft keys, as the Menu's legacy path and the platform commands reach them

    public void addItem(Command2 command) {
        canvas.addCommand(toCommand(command));
    }

    public void removeItem(Command2 command) {
        canvas.removeCommand(toCommand(command));
    }

    public void schedule(Runnable task) {
        midlet.getDisplay().callSerially(task);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable != canvas) {
            // an alert's command: back to the map, then to the alert's listener
            midlet.getDisplay().setCurrent(canvas);
            if (alertHandler != null) {
                alertHandler.commandAction(command, displayable);
            }
        } else if (commandFor(command) != null) {
            dispatch(commandFor(command));
        }
    }

    /** The left soft key's command: the page's, or the layer's on the map. */
    public Command2 getLeftCommand() {
        if (commands.isMenuOpen()) {
            return null;
        }
        if (pages.hasState()) {
            return pages.currentState.getLeftCommand();
        }
        ScreenBase layer = layers.chooseSource();
        return layer != null ? layer.getLeftSoftLabel() : null;
    }

    /** The right soft key's command: the page's; on the map the layer's, else Menu. */
    public Command2 getRightCommand() {
        if (commands.isMenuOpen()) {
            return Settings.BACK;
        }
        if (pages.hasState()) {
            return pages.currentState.getRightCommand();
        }
        ScreenBase layer = layers.chooseSource();
        Command2 command = layer != null ? layer.getRightSoftLabel() : null;
        return command != null ? command : Settings.MENU;
    }

    public boolean isShowing() {
        return midlet.getDisplay().getCurrent() == canvas && !pages.hasState();
    }

    public boolean isTouchMode() {
        return Platform.isTouch();
    }

    /** Whether traffic is shown (the Menu offers to hide it then). */
    public boolean isLeftSoftKey() {
        return trafficShown;
    }

    /** Whether the second toggle of the Menu is on. */
    public boolean isRightSoftKey() {
        return secondShown;
    }

    /** Carries out a Menu or soft-key command. */
    public void dispatch(Command2 command) {
        CommandBar.showTypeInfo(command);
        if (command == Settings.MENU) {
            commands.updateMenu();
        } else if (pages.handleAction(command, null)) {
            // a page of its own: search, directions, help, favourites
        } else if (command == CommandBar.altType) {
            showMyLocation();
        } else if (command == CommandBar.selectType || command == CommandBar.okType) {
            trafficShown = !trafficShown;
            commands.showMiddle();
        } else if (command == CommandBar.addType || command == CommandBar.deleteType) {
            secondShown = !secondShown;
            commands.showRight();
        } else if (command == CommandBar.exitType) {
            layers.deactivateOthers(null);
        } else if (command == CommandBar.closeType) {
            exit();
        }
        refresh();
    }

    /** A key from the canvas as the app's key event: its action in index and lastCode. */
    public void keyPressed(int keyCode, boolean repeated) {
        int index = 0;
        if (keyCode == -6 || keyCode == -7) {
            index = (keyCode == -6) != Platform.swapSoftKeys ? 6 : 8;
        } else if (keyCode == -8) {
            index = 5;
        } else if (keyCode == '#') {
            index = 13;
        } else if ((keyCode < '0' || keyCode > '9') && keyCode != '*') {
            switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                index = 1;
                break;
            case Canvas.DOWN:
                index = 2;
                break;
            case Canvas.LEFT:
                index = 3;
                break;
            case Canvas.RIGHT:
                index = 4;
                break;
            case Canvas.FIRE:
                index = 7;
                break;
            default:
                break;
            }
        }
        onKey(new CharRange(keyCode, keyCode, index, repeated));
    }

    /** A tap (kind 1, released) or a press (kind 0) on the canvas. */
    public void pointer(int kind, int x, int y) {
        InputEvent event = new InputEvent(kind, kind == 1 ? 1 : 0, x, y, System.currentTimeMillis(), null);
        view.clearMessage();
        if (!commands.handlePointerEvent(event)) {
            if (pages.hasState()) {
                onPageResult(pages.currentState, pages.handleStatus(event));
            } else {
                ScreenBase layer = layers.chooseSource();
                if (layer != null) {
                    layer.handleKey(event);
                    followLink(layer);
                }
            }
        }
        refresh();
    }

    /** Handles a key as pressed on the map screen: the open Menu, the page, the layer, then the map. */
    public void onKey(CharRange key) {
        view.clearMessage();
        if (!commands.handleKey(key)) {
            AbstractPage page = pages.currentState;
            if (page == null || !onPageResult(page, pages.getKeyAction(key))) {
                mapKey(key);
            }
        }
        refresh();
    }

    /** Acts on a page's result code; false when the page passes the key on to the map (5). */
    private boolean onPageResult(AbstractPage page, int code) {
        switch (code) {
        case 1:
            onAdvance(pages.advanceState());
            return true;
        case 2:
            if (page.active) {
                page.deactivate();
            }
            return true;
        case 5:
            return false;
        default:
            return true;
        }
    }

    /** Acts on what NavigationController.advanceState returns after a page finished. */
    private void onAdvance(int result) {
        switch (result) {
        case 2:
            // the terms accepted: the app goes on as on a later start
            Route.getInstance().clearUpgrade();
            pages.getWizard();
            break;
        case 3:
            exit();
            break;
        case 13:
            layers.addFirstItem(pages.getInfoPanel().item);
            break;
        case 14:
            layers.addLastItem(pages.getInfoPanel().item);
            break;
        case 12:
            // the origin the server fixed: the form to change it
            pages.removeRoute(pages.getPlaceOverlay().directions);
            break;
        case 5:
            // the favourites page's end: the place or saved route chosen, the message
            pages.handleRouteResult(this, layers.chooseSource());
            break;
        case 6:
            // "New search" on the modify-search page: the search page instead
            pages.pauseCurrent();
            pages.setMessage("o");
            break;
        case 7:
            // the map-centre popup: directions to here, from here, save this place
            pages.startDirections(new Platform(4), new Platform(3));
            break;
        case 8:
            pages.startDirections(new Platform(3), new Platform(4));
            break;
        case 9:
            pages.getTripState().beginEdit(Placemark.create(view.getCenterCell(), ""));
            break;
        default:
            // 11 and 15: the map-centre popup has no such actions
            break;
        }
    }

    /** The map's own keys: arrows pan, 1 and 3 zoom, Fire opens the centre popup, the right soft key the Menu, a key cap of the Menu its item. */
    private void mapKey(CharRange key) {
        ScreenBase layer = layers.chooseSource();
        if (layer != null && layer.handleInput(key)) {
            followLink(layer);
            return;
        }
        int step = view.getWidth() / 4;
        switch (key.lastCode) {
        case 1:
            view.panTo(0, -step);
            return;
        case 2:
            view.panTo(0, step);
            return;
        case 3:
            view.panTo(-step, 0);
            return;
        case 4:
            view.panTo(step, 0);
            return;
        case 7:
            pages.getLocationPrompt();
            return;
        case 8:
            dispatch(Settings.MENU);
            return;
        default:
            break;
        }
        int zoom = view.getProjection().zoomLevel;
        Command2 shortcut = commands.getShortcut(key);
        if (key.getChar() == '1' && zoom < 22) {
            view.setProjection(Projection.forZoom(zoom + 1));
        } else if (key.getChar() == '3' && zoom > 0) {
            view.setProjection(Projection.forZoom(zoom - 1));
        } else if (shortcut != null) {
            dispatch(shortcut);
        } else {
            pages.handleStarKey(key);
        }
    }

    /** The timer: page and layer animations, and the searches waiting for a location fix. */
    public void tick() {
        boolean dirty = pages.checkPending();
        if (dirty) {
            // the wait for a fix is over: the search or directions went on
            pages.resetPending();
        }
        if (pages.hasState()) {
            dirty |= pages.currentState.canHandle(++ticks % 5 == 0);
        }
        ScreenBase layer = layers.chooseSource();
        if (layer != null) {
            dirty |= layer.tickTime();
        }
        if (dirty) {
            refresh();
        }
    }

    public void refresh() {
        canvas.refresh();
    }

    /** Draws the map screen: tiles, layers, status, the page, the Menu and the soft keys. */
    public void paint(GraphicsContext g) {
        if (pages != null) {
            view.drawMap(g);
            layers.paint(g);
            layers.paintOverlay(g);
            locations.paintLocation(g, view);
            view.paint(g);
            pages.dispatchEvent(g);
            commands.paintMenu(g);
            paintSoftKeys(g);
        }
    }

    private void paintSoftKeys(GraphicsContext g) {
        Formatter f = Formatter.getInstance();
        int top = f.displayHeight - f.headerHeight;
        g.setPaintColor(0x303030);
        g.fillRect(0, top, f.screenWidth, f.headerHeight);
        g.setPaintColor(0xffffff);
        g.setStyle(f.bodyFont);
        Command2 left = getLeftCommand();
        Command2 right = getRightCommand();
        if (Platform.swapSoftKeys) {
            Command2 c = left;
            left = right;
            right = c;
        }
        if (left != null) {
            g.drawText(left.label, 2, top + 2);
        }
        if (right != null) {
            g.drawText(right.label, f.screenWidth - 2 - f.bodyFont.stringWidth(right.label), top + 2);
        }
    }

    public void reportError(Exception e) {
        Log.error("UI", e);
    }

    /** A choice made on the choose-location layer goes on: to the directions' confirm page, or the search. */
    public void commit() {
        if (layers.pendingQuery.mode == 0) {
            // "did you mean": the search again, on the place chosen
            layers.handleQuery(this);
        } else {
            layers.reportQueryState(pages);
        }
        refresh();
    }

    /**
     * Follows the link chosen on a layer (Listener3.pendingUrl): the layer's own (goto:), the
     * pages' (directions, favourites, searches), else the phone's (tel:, web links).
     */
    private void followLink(ScreenBase layer) {
        String url = pendingUrl;
        pendingUrl = null;
        if (url != null) {
            String value = url.substring(url.indexOf(':') + 1);
            if (!layer.handleLink(url, value) && !pages.handleUrlAction(url, value, layer)) {
                openExternal(url);
            }
        }
    }

    public void handleDataRequest(Persistent request) {
        view.enqueue(request);
    }

    /** Directions asked for again, for a fresh ETA. */
    public void handleEtaRequest(ScreenHost query, boolean flag) {
        if (query instanceof Directions) {
            ((Directions) query).requestRefresh();
            showDirections((Directions) query, true);
        }
    }

    // My location: the location hub's fixes and states reach the UI thread as events
    private boolean findingLocation;

    public void onPageLoaded(LatLng location, Dialog hub) {
        events.post("gpsfix", null);
    }

    public void onStateChanged(int state, Dialog hub) {
        events.post("gpserror", new Integer(state));
    }

    /** Centres the map on the fix (the map marks it); without one, says that it is being found or not known. */
    private void showMyLocation() {
        if (locations.isReady()) {
            if (findingLocation) {
                view.showStatus(null, 0);
            }
            findingLocation = false;
            showCell(locations.getCell());
        } else {
            findingLocation = locations.isTrackingAny();
            view.showStatus(Platform.getString(findingLocation ? 499 : 254), 2);
        }
    }

    /** A new fix: the map goes to it when My location is waiting for it. */
    public void onGpsFix() {
        if (findingLocation) {
            showMyLocation();
        }
        refresh();
    }

    /** No fix to be had: My location, when waiting, says the location is not known. */
    public void onGpsError(int error) {
        if (findingLocation) {
            findingLocation = false;
            view.showStatus(Platform.getString(254), 2);
        }
        refresh();
    }

    /** Sign-in is not rebuilt (Dialog.isSignedIn is false): with nothing to sign in to, the request is declined and the app goes on. */
    public void onLoginRequest() {
    }

    public void onPhotoMapCellId() {
        showMyLocation();
    }

    /** Directions whose origin the server fixed: the page shows why, the map is drawn again. */
    public void onFixed(Object result) {
        refresh();
    }

    public void showDialog(String title, String text, boolean okOnly) {
        show(title, text, okOnly, null, null);
    }

    /** Shows an alert over the map; the command chosen goes to the listener. */
    public void show(String title, String text, boolean okOnly, Command2[] commands, ActionListener listener) {
        Display display = midlet.getDisplay();
        if (display.getCurrent() instanceof Alert) {
            return;
        }
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(Alert.FOREVER);
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                alert.addCommand(toCommand(commands[i]));
            }
            alert.setCommandListener(this);
        }
        alertHandler = listener != null ? new ScreenListener(listener) : null;
        display.setCurrent(alert, canvas);
    }

    public void openExternal(String url) {
        try {
            midlet.openUrl(url);
        } catch (java.io.IOException e) {
            Log.error("UI", e);
        }
    }

    public void setScreen(ScreenBase layer) {
        if (layer != null) {
            layers.deactivateOthers(layer);
        }
        refresh();
    }

    /** The directions layer lets go of its route: the route's lines leave the map. */
    public void removeLayer(ScreenHost layer) {
        overlays.setOverlays(null);
    }

    public void centerOn(LatLng cell) {
        view.setCell(cell);
    }

    public void centerOn(LatLng cell, boolean animate) {
        view.setCell(cell);
    }

    public void animatePage(LatLng[] pages, int from, int to, int steps) {
        view.setCell(pages[to]);
    }

    public void showCell(LatLng cell) {
        view.setCell(cell);
    }

    public void notifyItem(LatLng cell, boolean animate) {
        view.setCell(cell);
    }

    public void showPlace(String text, int mode) {
        view.showStatus(text, mode);
    }

    // the search, as the pages and layers start it
    private int searches;

    /**
     * Sends the query as a search (type 30) of the request's view, the map's when there is none:
     * mode is the request type, source where it was started ("m", "c", "o"); index and count
     * (how the query was made) are not sent.
     */
    public void showText(String query, int mode, int index, int count, Polygon request, String source) {
        if (pages.isTripActive()) {
            // an option of the modify-search page: the page closes
            pages.pauseCurrent();
        }
        if (request == null) {
            request = new Polygon(view.getCenterCell(), view.getProjection(), false);
        }
        Route route = new Route(query, request, view, -1, mode, ++searches);
        route.tag = source;
        send(route);
    }

    /** Sends the search; on the UI thread its answer becomes the search shown (Dialog.handleResult). */
    public void send(final Route route) {
        view.enqueue(new Persistent() {
            public void write(java.io.DataOutput out) throws java.io.IOException {
                route.write(out);
            }

            public boolean read(java.io.DataInput in) {
                route.read(in);
                schedule(new Runnable() {
                    public void run() {
                        searchState = route;
                        pages.setTrip(route);
                        layers.handleResult(route, AppController.this);
                        refresh();
                    }
                });
                return true;
            }

            public boolean isPressed() {
                return route.isPressed();
            }

            public boolean isEnabled() {
                return route.isEnabled();
            }

            public int getEventCode() {
                return route.getEventCode();
            }
        });
    }

    /**
     * Sends the directions (their answer comes back here with request false), or shows an answer:
     * end points with candidates to choose from, the trips and route, or the form with the error.
     */
    public void showDirections(Directions directions, boolean request) {
        if (request) {
            directions.listener = this;
            view.enqueue(directions);
        } else if (directions.fromOptions != null || directions.toOptions != null) {
            layers.addFirstItem(directions);
        } else if (directions.kind == 0 && !directions.isEmpty() || directions.kind == 6 && directions.isSubRoute()) {
            pages.addPlace(directions);
        } else {
            pages.addRoute(directions);
        }
        refresh();
    }

    /** The transit agencies of the directions. */
    public void showAlternatives(Directions directions) {
        pages.queueMenu(directions);
    }

    /** The service notices of the trip's steps. */
    public void showDetails(Directions directions) {
        pages.getInfoWindow().bind(directions);
    }

    public void showGroup(CheckGroup query, boolean request) {
        if (request) {
            showDirections(new RouteResponse(query), true);
        } else {
            pages.getMapRequest().loadState(query);
        }
    }

    /** An end point still missing (kind 4) is asked for on the directions form. */
    public void showPair(Platform origin, Platform destination) {
        pages.getMapRequest().loadState(new CheckGroup(pages.resolveTarget(origin), pages.resolveTarget(destination)));
    }

    public void proceed() {
        refresh();
    }

    public void exit() {
        stop();
        midlet.notifyDestroyed();
    }

    public void search(String query, int mode, int index, int count, Polygon request, String source) {
        showText(query, mode, index, count, request, source);
    }

    public void showResults(Directions directions, boolean request) {
        showDirections(directions, request);
    }

    // the search answer's end (RouteResult), as the layers' handleResult and the favourites call it
    /** The search the map shows; an empty one before the first. */
    public Route searchState = new Route(new Placemark[0], null, null, 0);

    public Route getState() {
        return searchState;
    }

    /** The answer is handled (or a favourite place chosen in its stead): the map is drawn anew. */
    public void finish() {
        refresh();
    }

    public boolean canSelect() {
        return true;
    }

    /** A lone place answered is shown at once, with its bubble. */
    public void select(Placemark place) {
        layers.cellSource.showRoute(searchState, true);
    }
}
