package unnamed;

import com.google.googlenav.GoogleNav;

public final class NavigationController {
    private MenuListener session;
    private final ViewHost mapView;
    private GoogleNav nav;
    private Formatter appState;
    private boolean ready;
    private SearchDispatcher searchSender;
    private CommandBar actionType;
    private final Listener3 displayManager;
    private final Dialog locationState;
    private AboutScreen viewState;
    private DirectionsPanel mapEvent;
    private ViewHost statusBar;
    private Platform pendingPrimary;
    private LinkMenuScreen overlayMenu;
    private MenuScreen infoPanel;
    private String destinationText;
    private String pendingQuery;
    private NavigationRequest navigationRequest;
    private Platform pendingTarget;
    private DirectionsWizard mapRequest;
    private String originQuery;
    private DirectionsScreen placeOverlay;
    private String lastSource;
    private ChoiceMenu tripState;
    private long deadlineMillis;
    private RoutingStep routingStep;
    private HistoryBrowser menuState;
    private ConfigForm modeState;
    private ResultsPage infoWindow;
    private MenuListScreen locationPrompt;
    private WhatsNewScreen wizard;
    private RouteChooser routeChooser;
    private AbstractPage suspendedState;
    public AbstractPage currentState;
    public AbstractPage pendingState;
    public HelpScreen searchSession;

    public static boolean isDebugMode() {
        return false;
    }

    public final int getKeyAction(CharRange key) {
        return this.currentState.handleEvent(key);
    }

    public final int getKeyLevel(CharRange key) {
        return this.currentState.consumeEvent(key);
    }

    public final void showItem(Directions dir) {
        getInfoPanel().enter(dir);
    }

    public final void showItems(Directions dir) {
        getInfoPanel().resume(dir);
    }

    public final void removeRoute(Directions dir) {
        getMapRequest().setRequestFlags(dir);
    }

    public final void addRoute(Directions dir) {
        getMapRequest().handleRequest(dir);
    }

    private void enqueueCommand(CheckGroup group) {
        getMapRequest().loadState(group);
    }

    public void clearQueryState() {
        this.destinationText = null;
        this.originQuery = null;
        this.lastSource = null;
    }

    public final boolean isTripActive() {
        return this.currentState != null && this.currentState == this.modeState;
    }

    public final boolean isSearchActive() {
        return this.currentState != null && this.searchSession != null && this.currentState == this.searchSession;
    }

    public void resetPending() {
        this.pendingTarget = null;
        this.pendingPrimary = null;
        this.pendingQuery = null;
        this.deadlineMillis = 0;
    }

    public boolean hasPendingQuery() {
        return this.originQuery != null && this.deadlineMillis == 0;
    }

    public final boolean canAcceptInput() {
        return this.currentState == null || this.currentState.canScroll();
    }

    public final boolean isInterruptible() {
        return this.currentState != null && this.currentState.isFocusable();
    }

    public final boolean hasPlaceOverlay() {
        return this.pendingState instanceof DirectionsScreen;
    }

    public final int handleStatus(InputEvent event) {
        return this.currentState.handleInput(event);
    }

    public final boolean hasState() {
        return this.currentState != null;
    }

    public final boolean canNavigate() {
        return !isSearchActive() || !((HelpScreen) this.currentState).loading;
    }

    public final boolean handleUrlAction(String url, String value, ScreenBase screen) {
        boolean from = url.startsWith("dirfrom:");
        boolean to = url.startsWith("dirto:");
        CheckGroup group;
        if (!from && !to) {
            group = null;
        } else {
            String text = url.substring(url.indexOf(':') + 1);
            RouteOptions options;
            if (text.indexOf('\u0003') != -1) {
                String[] parts = Strings.split(text, '\u0003');
                String name;
                if (parts.length > 2) {
                    name = parts[2];
                } else {
                    name = null;
                }
                int asPlacemark;
                if (parts.length > 3 && "1".equals(parts[3])) {
                    asPlacemark = 1;
                } else {
                    asPlacemark = 0;
                }
                String label;
                if (parts.length > 4 && !Strings.isBlank(parts[4])) {
                    label = parts[4];
                } else {
                    label = null;
                }
                if (asPlacemark != 0) {
                    options = RouteOptions.fromPlacemark(new Placemark(LatLng.parse(parts[0]), name, (byte) 0));
                } else {
                    options = RouteOptions.create(parts[1], LatLng.parse(parts[0]), null, name, label);
                }
            } else {
                options = RouteOptions.create(text, null);
            }
            if (!to) {
                group = new CheckGroup(options, null);
            } else {
                group = new CheckGroup(null, options);
            }
        }
        if (group == null) {
            if (!url.startsWith("hotkey:")) {
                if (url.startsWith("nearby:")) {
                    setMessage("o");
                } else if (url.startsWith("search:")) {
                    showQueryResultAt(value, 2, 0);
                } else if (url.startsWith("kmlload:")) {
                    showQueryResultAt(value, 2, 3);
                } else if (url.startsWith("modifysearch:")) {
                    setMode((byte) Integer.parseInt(value));
                } else if (url.startsWith("gmm:")) {
                    searchSuggest(url);
                } else if (url.startsWith("streetview_latlon:")) {
                    LatLng.parse(value);
                } else if (url.startsWith("streetview_panoid:")) {
                    String[] parts = Strings.split(value, '\u0003');
                    if (parts.length < 2) {
                        return false;
                    }
                    LatLng.parse(parts[1]);
                } else if (url.startsWith("streetview_directionstep:")) {
                    String[] parts = Strings.split(value, '\u0003');
                    int count = parts.length - 1;
                    if (count < 1) {
                        return false;
                    }
                    Integer.parseInt(parts[0]);
                    HttpJob[] jobs = new HttpJob[count];
                    for (int i = 0; i < count; i++) {
                        String part = parts[i + 1];
                        if (!Strings.isBlank(part)) {
                            jobs[i] = HttpJob.parse(part);
                        }
                    }
                } else {
                    return false;
                }
            } else if (screen instanceof CellSource) {
                getTripState().beginEdit((ScreenListener) screen.getNavigator().getCurrent());
            } else if (screen instanceof SearchDispatcher) {
                getTripState().showTitleMenu(((SearchDispatcher) screen).getQuery());
            } else if (screen instanceof RouteResult) {
                getTripState().enterEditPhase();
            } else if (screen instanceof DirectionsPanel) {
                ScreenListener listener = (ScreenListener) ((DirectionsPanel) screen).getNavigator();
                if (listener.isActive()) {
                    getTripState().setCount(listener.index);
                    getTripState().enterEditPhase();
                } else {
                    getTripState().beginEdit(listener);
                }
            }
        } else {
            enqueueCommand(group);
        }
        return true;
    }

    public final boolean handleRouteResult(RouteResult result, ScreenBase screen) {
        String message = getTripState().message;
        this.statusBar.showStatus(message, 2);
        ItemSource item = getTripState().focusTarget();
        boolean handled = false;
        if (item != null) {
            if (item instanceof Directions) {
                Directions dir = (Directions) item;
                boolean changed = false;
                if (getTripState().phase == 1) {
                    if (this.locationState != null && this.locationState.isReady() && dir.isLoaded()) {
                        changed = true;
                        dir.refreshRoute();
                    } else if (dir instanceof RouteResponse) {
                        dir.requestRefresh();
                        changed = true;
                    }
                    if (dir instanceof IconListRecord && dir.isSubRoute()) {
                        dir = ((IconListRecord) dir).copy();
                        changed = true;
                    }
                    this.displayManager.showDirections(dir, changed);
                }
            } else {
                this.mapView.setCell(getTripState().getCurrent().getGeometry());
                this.appState.resetFormat();
                result.finish();
                result.getState().state = 6;
                handled = true;
            }
        }
        getTripState().deactivate();
        short phase = getTripState().phase;
        if (screen instanceof DirectionsPanel) {
            Directions dir = (Directions) screen.getNavigator();
            if (getTripState().anchorIndex == ((ScreenListener) dir).index && phase == 2 || phase == 0 && item instanceof Directions) {
                Directions other = (Directions) item;
                if (item != null) {
                    dir.setLabel(other.getLabel());
                    dir.setOwner(((ScreenListener) other).index, ((ScreenListener) other).owner);
                } else {
                    dir.reset();
                    dir.setLabel("");
                }
            }
            screen.refreshFocus();
        }
        return handled;
    }

    public boolean startSearch(Platform target, String originQuery, String text, String source, int x, int y) {
        if (x != 0 || y != 0) {
            this.mapView.panTo(x, y);
        }
        LatLng cell;
        switch (target.kind) {
            case 0:
                this.originQuery = originQuery;
                this.destinationText = text;
                this.lastSource = source;
                showQueryResult(target.query, 1);
                return true;
            case 1:
                cell = target.cell;
                break;
            case 2:
                if (this.locationState.hasResult()) {
                    if (!this.locationState.isReady()) {
                        this.originQuery = originQuery;
                        this.destinationText = text;
                        this.lastSource = source;
                        // wait for a location fix, at most 12 seconds
                        this.deadlineMillis = System.currentTimeMillis() + 12000;
                        return true;
                    }
                    cell = this.locationState.getCell();
                    break;
                }
            default:
                return false;
            case 3:
                cell = this.mapView.getCenterCell();
                break;
        }
        this.searchSender.dispatchSearch(originQuery, text, null, source, cell, x, y);
        clearQueryState();
        return true;
    }

    public void startQuery(String query, Platform target, int x, int y) {
        saveQueryMemory(target);
        this.pendingQuery = null;
        RecentSearches.getOrCreate("queryMemory").addQuery(query);
        if (x != 0 || y != 0) {
            this.mapView.panTo(x, y);
        }
        switch (target.kind) {
            case 0:
                query = new StringBuffer().append(query).append(" loc: ").append(target.query).toString();
                saveQueryMemory(target);
                break;
            case 1:
                this.displayManager.showCell(target.cell);
                break;
            case 2:
                if (this.locationState.hasResult()) {
                    if (!this.locationState.isReady()) {
                        this.pendingQuery = query;
                        this.deadlineMillis = System.currentTimeMillis() + 12000;
                        this.displayManager.showPlace(Platform.getString(499), 2);
                        break;
                    }
                    this.mapView.setCell(this.locationState.getCell());
                    break;
                }
                this.displayManager.showPlace(Platform.getString(254), 2);
                break;
            default:
                break;
        }
        if (this.pendingQuery == null) {
            showQueryResult(query, 2);
        }
    }

    public void startDirections(Platform origin, Platform destination) {
        int pending;
        if (this.pendingPrimary == null) {
            pending = 0;
        } else {
            pending = 1;
        }
        resetPending();
        if (pending == 0) {
            saveLocationMemory(origin);
            saveLocationMemory(destination);
        }
        if (!this.locationState.hasResult() || (pending != 0 && !this.locationState.isReady())) {
            if (origin.kind == 2) {
                origin = new Platform(4);
            }
            if (destination.kind == 2) {
                destination = new Platform(4);
            }
        }
        if (this.locationState.isReady() || (origin.kind != 2 && destination.kind != 2)) {
            if (origin.kind == 4 || destination.kind == 4) {
                this.displayManager.showPair(origin, destination);
                return;
            }
            CheckGroup group = new CheckGroup(resolveTarget(origin), resolveTarget(destination));
            this.displayManager.showGroup(group, true);
        } else if (origin.kind != 2 || destination.kind != 2) {
            this.pendingPrimary = origin;
            this.pendingTarget = destination;
            this.deadlineMillis = System.currentTimeMillis() + 12000;
        }
    }

    private void showQueryResult(String query, int mode) {
        this.displayManager.showText(query, mode, 2, -1, null, "o");
    }

    private void showQueryResultAt(String query, int mode, int index) {
        this.displayManager.showText(query, mode, index, -1, null, "o");
    }

    public final void buildRouteFromOptions(RouteOptions from, RouteOptions to, RecordStream stream) {
        enqueueCommand(new CheckGroup(from, to, stream));
    }

    public final void setTrip(Route trip) {
        this.modeState = new ConfigForm(this, trip);
    }

    public final void setMode(byte mode) {
        this.modeState.mode = mode;
        this.modeState.activate();
    }

    public final void setMessage(String message) {
        getNavRequest().message = message;
        getNavRequest().activate();
    }

    public final void searchSuggest(String url) {
        getMenuState().activate();
        getMenuState().load(url);
    }

    public final byte getMode() {
        return this.modeState.mode;
    }

    public final void assertNonNull() {
        if (0 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final void releaseSuspended() {
        if (this.suspendedState != null) {
            try {
                this.suspendedState.onAttach();
            } finally {
                this.suspendedState = null;
            }
        }
    }

    private void logStatus() {
        if (this.navigationRequest != null) {
            Log.write((short) 2, "", Log.format(new String[]{"q=", "t=", new StringBuffer().append("s=").append(this.navigationRequest.message).toString(), "c=c"}));
        }
    }

    public final void suspendCurrent() {
        this.suspendedState = this.currentState;
        if (this.suspendedState != null) {
            this.suspendedState.onDetach();
        }
    }

    public final void cancelRoute() {
        if (this.placeOverlay != null) {
            this.placeOverlay.saveDirections();
        }
    }

    public final void dispatchEvent(GraphicsContext graphics) {
        if (this.currentState != null) {
            this.currentState.paint(graphics);
        }
    }

    public final boolean isKeyHandled(CharRange key) {
        return this.currentState != null && this.currentState.isScrollable() && (key.index == 6 || key.code == 42 || key.lastCode == 7 || key.lastCode == 8);
    }

    public final void pauseCurrent() {
        if (this.currentState != null) {
            if (this.navigationRequest != null && this.navigationRequest.active) {
                logStatus();
            }
            this.currentState.deactivate();
        }
    }

    public final void resumeCurrent() {
        if (this.currentState != null) {
            this.currentState.refresh();
        }
    }

    private static void saveLocationMemory(Platform target) {
        MruList memory = MruList.getOrCreate("locationMemory");
        if (target.query != null) {
            memory.touch(RouteOptions.create(target.query));
        }
    }

    private static void saveQueryMemory(Platform target) {
        RecentSearches memory = RecentSearches.getOrCreate("queryMemory");
        if (target.query != null) {
            memory.addQuery(target.query);
        }
    }

    // favourites: a page's result reached outside a key press (a name entered, the saving pause over)
    // goes to the host as a key's result does
    public final void resumeInput() {
        this.displayManager.onKey(CharRange.forIndex(0));
    }

    public final void handleStarKey(CharRange key) {
        if (key.getChar() == '*' && !getTripState().active) {
            getTripState().confirm();
        }
    }

    public final void showSelected() {
        Directions dir = DirectionsScreen.loadDirections(Formatter.getInstance().markerStyle);
        if (dir != null) {
            this.displayManager.showDirections(dir, dir instanceof RouteResponse);
        }
    }

    public final void queueMenu(Directions dir) {
        if (this.overlayMenu == null) {
            this.overlayMenu = new LinkMenuScreen(this, this.displayManager);
        }
        this.overlayMenu.setEntries(dir);
    }

    public final void buildRoute(Platform origin, Platform destination, NavigationController controller, RecordStream stream) {
        int originKind = origin.kind;
        int destinationKind = destination.kind;
        CheckGroup group = new CheckGroup();
        if (originKind == 4) {
            if (destinationKind != 4) {
                group.destination = controller.resolveTarget(destination);
            }
        } else {
            group.origin = controller.resolveTarget(origin);
            if (destinationKind != 4) {
                group.destination = controller.resolveTarget(destination);
            }
        }
        group.stream = stream;
        enqueueCommand(group);
    }

    public void executeSearch(Placemark placemark) {
        boolean blank = Strings.isBlank(this.destinationText);
        String text;
        if (blank) {
            text = placemark.getFirstNumber();
        } else {
            text = this.destinationText;
        }
        String secondary;
        if (!blank) {
            secondary = null;
        } else {
            secondary = placemark.getSecondNumber();
        }
        this.searchSender.dispatchSearch(this.originQuery, text, secondary, this.lastSource, placemark.getGeometry(), 0, 0);
    }

    public RouteOptions resolveTarget(Platform target) {
        switch (target.kind) {
            case 1:
                return RouteOptions.create(target.query, target.cell);
            case 2:
                return RouteOptions.fromCell(this.locationState.getCell());
            case 3:
                return RouteOptions.create(this.mapView.getCenterCell());
            default:
                return null;
        }
    }

    public final NavigationRequest getNavRequest() {
        if (this.navigationRequest == null) {
            this.navigationRequest = new NavigationRequest(this, this.session, false, getTripState(), this.actionType);
        }
        return this.navigationRequest;
    }

    public boolean checkPending() {
        if (this.deadlineMillis != 0 && (this.locationState.isReady() || System.currentTimeMillis() > this.deadlineMillis)) {
            if (this.pendingQuery != null) {
                if (this.locationState.isReady()) {
                    this.mapView.setCell(this.locationState.getCell());
                }
                showQueryResult(this.pendingQuery, 2);
                return true;
            }
            if (this.pendingPrimary != null) {
                startDirections(this.pendingPrimary, this.pendingTarget);
            }
            return true;
        }
        return false;
    }

    public final void searchWith(String query) {
        getSearchSession().activate();
        getSearchSession().navigateTo(query, true);
    }

    public NavigationController(Dialog dialog, ViewHost mapView, SearchDispatcher searchSender, Listener3 displayManager) {
        this.locationState = dialog;
        this.mapView = mapView;
        this.searchSender = searchSender;
        this.displayManager = displayManager;
    }

    public NavigationController(MenuListener session, CommandBar commandBar, Dialog dialog2, ViewHost mapView, ViewHost statusBar, Dialog locationState, GoogleNav nav, Formatter formatter, String destinationText, DirectionsPanel mapEvent, boolean ready, AboutScreen viewState, Listener3 displayManager) {
        this.actionType = commandBar;
        this.viewState = viewState;
        this.displayManager = displayManager;
        this.locationState = locationState;
        this.mapEvent = mapEvent;
        this.statusBar = statusBar;
        this.session = session;
        this.mapView = mapView;
        this.nav = nav;
        this.appState = formatter;
        this.destinationText = destinationText;
        this.ready = ready;
    }

    public final DirectionsScreen getPlaceOverlay() {
        if (this.placeOverlay == null) {
            this.placeOverlay = new DirectionsScreen(this, this.mapEvent, this.statusBar, this.displayManager);
        }
        return this.placeOverlay;
    }

    public final ChoiceMenu getTripState() {
        if (this.tripState == null) {
            this.tripState = new ChoiceMenu(this, this.session, Platform.current().getSettings(), this.mapView, this.statusBar, this.actionType);
        }
        return this.tripState;
    }

    public final DirectionsWizard getMapRequest() {
        if (this.mapRequest == null) {
            this.mapRequest = new DirectionsWizard(this, this.mapView, this.locationState, this.session, getTripState(), this.statusBar, this.actionType, DirectionsWizard.getRequestFlags());
        }
        return this.mapRequest;
    }

    private HelpScreen getSearchSession() {
        if (this.searchSession == null) {
            this.searchSession = new HelpScreen(this, this.destinationText, this.locationState);
        }
        return this.searchSession;
    }

    private HistoryBrowser getMenuState() {
        if (this.menuState == null) {
            this.menuState = new HistoryBrowser(this, this.session, this.displayManager);
        }
        return this.menuState;
    }

    public final ResultsPage getInfoWindow() {
        if (this.infoWindow == null) {
            this.infoWindow = new ResultsPage(this, this.displayManager);
        }
        return this.infoWindow;
    }

    public final MenuScreen getInfoPanel() {
        if (this.infoPanel == null) {
            this.infoPanel = new MenuScreen(this, this.session);
        }
        return this.infoPanel;
    }

    public final void getLocationPrompt() {
        if (this.locationPrompt == null) {
            this.locationPrompt = new MenuListScreen(this, this.mapView);
        }
        this.locationPrompt.activate();
    }

    public final void getWizard() {
        if (WhatsNewScreen.hasUnseenNews()) {
            if (this.wizard == null) {
                this.wizard = new WhatsNewScreen(this);
            }
            this.wizard.activate();
        }
    }

    public final void getRouteChooser() {
        if (this.routeChooser == null) {
            this.routeChooser = new RouteChooser(this);
        }
        this.routeChooser.activate();
    }

    public final void startFlow() {
        if (!this.ready) {
            Log.write((short) 10, "i");
            getSearchSession().enterTermsMode();
            getSearchSession().activate();
            return;
        }
        getWizard();
    }

    public final void addPlace(Directions dir) {
        getPlaceOverlay().setDirections(dir);
        if (!dir.isEmpty() || dir.fixed || dir.kind == 3 || dir.kind == 6) {
            getPlaceOverlay().activate();
        }
    }

    // the first active screen, in this order, becomes the current one
    public final void updateCurrentState() {
        AbstractPage state;
        if (this.menuState != null && this.menuState.active) {
            state = this.menuState;
        } else if (this.searchSession != null && this.searchSession.active) {
            state = this.searchSession;
        } else if (this.routingStep != null && this.routingStep.active) {
            state = this.routingStep;
        } else if (this.navigationRequest != null && this.navigationRequest.active) {
            state = this.navigationRequest;
        } else if (this.mapRequest != null && this.mapRequest.active) {
            state = this.mapRequest;
        } else if (this.placeOverlay != null && this.placeOverlay.active) {
            state = this.placeOverlay;
        } else if (this.tripState != null && this.tripState.active) {
            state = this.tripState;
        } else if (this.modeState != null && this.modeState.active) {
            state = this.modeState;
        } else if (this.overlayMenu != null && this.overlayMenu.active) {
            state = this.overlayMenu;
        } else if (this.infoWindow != null && this.infoWindow.active) {
            state = this.infoWindow;
        } else if (this.infoPanel != null && this.infoPanel.active) {
            state = this.infoPanel;
        } else if (this.locationPrompt != null && this.locationPrompt.active) {
            state = this.locationPrompt;
        } else if (this.wizard != null && this.wizard.active) {
            state = this.wizard;
        } else if (this.routeChooser != null && this.routeChooser.active) {
            state = this.routeChooser;
        } else {
            state = null;
        }
        this.currentState = state;
    }

    public final void handleStepResult(ScreenHost host) {
        if (!(host instanceof IconListRecord)) {
            if (host instanceof ResponseWriter) {
                getMapRequest().setState(((ResponseWriter) host).toState(), 4);
                return;
            }
            getMapRequest().setState(((RouteResponse) host).toState(), 1);
            return;
        }
        getPlaceOverlay().activate();
    }

    public final boolean handleAction(Command2 command, RecordStream stream) {
        if (command.equals(CommandBar.backType)) {
            setMessage("m");
            return true;
        } else if (command.equals(CommandBar.cancelType)) {
            getMapRequest().openRequest(stream);
            return true;
        } else if (command.equals(CommandBar.helpType)) {
            getSearchSession().activate();
            return true;
        } else if (command.equals(CommandBar.editType)) {
            getTripState().confirm();
            return true;
        } else {
            if (command.equals(CommandBar.nextType)) {
                if (Dialog.isOnline()) {
                    return true;
                }
                if (!Dialog.isSignedIn()) {
                    int length = ((Object[]) null).length;
                    return false;
                }
                String text = this.viewState.label;
            } else {
                if (command.equals(CommandBar.copyType)) {
                    int length = ((Object[]) null).length;
                    return false;
                }
                if (command.equals(CommandBar.mainType)) {
                    int length = ((Object[]) null).length;
                    return false;
                }
            }
            return false;
        }
    }

    public final int advanceState() {
        if (this.searchSession != null && this.searchSession.active) {
            int result = 0;
            Boolean found = this.searchSession.takePendingResult();
            if (found == null) {
                if (this.routingStep == null) {
                    this.routingStep = new RoutingStep(this, this.nav.getDisplay(), Platform.current().getDefaults(), this.mapView);
                }
                this.routingStep.activate();
            } else if (found) {
                result = 2;
            } else {
                result = 3;
            }
            this.searchSession.deactivate();
            return result;
        }
        if (this.routingStep != null && this.routingStep.active) {
            this.routingStep.deactivate();
            return 0;
        }
        if (this.navigationRequest != null && this.navigationRequest.active) {
            if (!this.navigationRequest.isComplete()) {
                this.displayManager.showText(this.navigationRequest.getUrlText(), 2, 0, this.navigationRequest.getCount(), null, this.navigationRequest.message);
                this.navigationRequest.deactivate();
                return 1;
            }
            logStatus();
            this.navigationRequest.deactivate();
            return 0;
        }
        if (this.mapRequest != null && this.mapRequest.active) {
            this.displayManager.showDirections(this.mapRequest.buildRequest(), true);
            this.mapRequest.deactivate();
            return 1;
        }
        if (this.placeOverlay != null && this.placeOverlay.active) {
            this.placeOverlay.deactivate();
            int mode = this.placeOverlay.mode;
            if (mode == 5) {
                return 12;
            }
            if (!this.placeOverlay.isPaused()) {
                if (mode == 0) {
                    getMapRequest().setState(this.placeOverlay.directions.toState(), 2);
                }
            } else {
                Directions dir = this.placeOverlay.directions;
                this.displayManager.showDirections(dir, true);
            }
        }
        if (this.infoPanel != null && this.infoPanel.active) {
            this.infoPanel.deactivate();
            int state = this.infoPanel.state;
            if (state == 1) {
                return 13;
            }
            if (state == 2) {
                return 14;
            }
            if (state != 3) {
                if (state == 4) {
                    this.displayManager.showDirections(this.infoPanel.item, false);
                }
            } else {
                this.displayManager.showDirections(this.infoPanel.item, true);
            }
        }
        if (this.modeState != null && this.modeState.active) {
            if (this.modeState.needsRefresh) {
                return 6;
            }
            this.displayManager.showText(this.modeState.getTitle(), this.modeState.resultCode, 1, -1, this.modeState.site.request, "o");
        } else {
            if (this.overlayMenu != null && this.overlayMenu.active) {
                this.overlayMenu.deactivate();
                return 0;
            }
            if (this.infoWindow != null && this.infoWindow.active) {
                this.infoWindow.deactivate();
                return 0;
            }
            if (this.infoPanel != null && this.infoPanel.active) {
                this.infoPanel.deactivate();
                return 0;
            }
            if (this.tripState != null && this.tripState.active) {
                return 5;
            }
            if (this.locationPrompt != null && this.locationPrompt.active) {
                this.locationPrompt.deactivate();
                switch (this.locationPrompt.mode) {
                    case 1:
                        return 7;
                    case 2:
                        return 8;
                    case 3:
                        return 9;
                    case 4:
                        setMessage("c");
                        return 0;
                    case 5:
                        return 11;
                    case 6:
                        return 15;
                    default:
                        break;
                }
            } else if (this.wizard != null && this.wizard.active) {
                this.wizard.deactivate();
                return 0;
            }
        }
        return 0;
    }
}
