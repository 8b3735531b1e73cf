package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DirectionsWizard extends BaseComponent implements ActionListener {
    private static final String pickerTitle = Platform.getString(216);

    private static final String secondOptionPrefix = Platform.getString(10);
    private static final String firstOptionPrefix = Platform.getString(51);
    private static final String nowLabel = Platform.getString(52);
    private static final String thirdOptionPrefix = Platform.getString(226);
    private static final String dateTimeFormat = Platform.getString(444);
    public static final String startMissingText = Platform.getString(295);

    public static final String endMissingText = Platform.getString(294);
    private static final String genericLocationLabel = Platform.getString(297);
    private static final String timeRowLabel = Platform.getString(49);
    private static final String endListTitle = Platform.getString(89);
    private static final String startListTitle = Platform.getString(399);
    private static final String alternateLocationLabel = Platform.getString(188);
    private static final String currentLocationEntry = Platform.getString(495);
    private static final String enterTextEntry = Platform.getString(370);
    private static final String firstTabLabel = Platform.getString(78);
    private static final String secondTabLabel = Platform.getString(455);
    private static final String thirdTabLabel = Platform.getString(501);
    private static final String startRowLabel = Platform.getString(403);
    private static final String endRowLabel = Platform.getString(93);
    private static final String titleText = Platform.getString(95);
    private static final String focusText = new StringBuffer().append(Platform.getString(95)).append(" ").append(Platform.getString(3)).toString();
    private static final String tabKeyText = Platform.getString(310);
    private static final String tabArgsText = Platform.getString(309);
    private static final String timedButtonLabel = Platform.getString(378);
    private static final String buttonLabel = Platform.getString(377);
    private static final String firstOptionLabel = Platform.getString(54);
    private static final String secondOptionLabel = Platform.getString(9);
    private static final String thirdOptionLabel = Platform.getString(225);
    private static final String stationWarningFormat = Platform.getString(23);
    private static final String generalWarning = Platform.getString(259);
    private static final String kindFiveWarning = Platform.getString(266);
    private static final String timeWarning = Platform.getString(267);
    private static final String moreTabsMarker = Platform.getString(437);

    public static final String startPromptText = Platform.getString(371);
    public static final String endPromptText = Platform.getString(369);
    private static final String noOrigin = Platform.getString(32);
    private static final String noDestination = Platform.getString(29);
    private static final String timeHint = Platform.getString(40);
    private static final String timeLabel = Platform.getString(47);
    private static final String dateLabel = Platform.getString(443);
    private static final String timeSubtitle = Platform.getString(445);
    private static final TextFont mutedStyle = StyleFactory.createPlainStyle(false);
    private static final TextFont plainStyle = StyleFactory.createBoldBlack();
    private static final TextFont tabStyle = StyleFactory.createDefaultStyle();

    private ViewHost canvas;

    private Dialog locationSource;

    private MruList routeModel;
    private int tabIndexFrom;
    private int tabIndexTo;
    private int tabIndexVia;
    private ScrollableContainer currentItem;

    private OutlinedBox currentPanel;
    private int subState;

    private int viewState;
    private Widget bottomBar;

    private ToggleBar fromRow;
    private ToggleBar toRow;
    private ToggleBar timeRow;
    private boolean pendingToggle;
    private boolean errorShown;
    private ChoiceMenu listScreen;
    private ViewHost statusBar;
    private CheckGroup timePicker;

    private Dialog dateField;

    private CheckGroup memoryList;

    private LatLng savedLayer;

    private long waitUntil;

    private CheckGroup request;
    private TextItem altRow;
    private ToggleBar mainRow;

    private TextItem2 timeRowField;

    private TextItem2 dateRowField;

    private Date selectedDate;

    private int selectedOption;

    private ScreenListener lastResult;

    private int flags;

    private int tabFlag;

    public int offset;

    public boolean hasRoute;

    public boolean useNow;

    public int timeWidth;
    public int timeHeight;

    public DirectionsWizard(NavigationController navigationController, MenuListener core, String titleTag, String focusTag, String tabKey, String tabArgs, String historyKey, CommandBar options) {
        super(navigationController, core, titleTag, focusTag, tabKey, tabArgs, options);
        routeModel = MruList.getOrCreate(historyKey);
    }

    private GridLayout createRow(ScrollableContainer screen, String label, int labelIndent, TextFont labelStyle, int labelColor, String value, int valueIndent, TextFont valueStyle, int valueColor) {
        return createRow(screen, label, labelIndent, labelStyle, labelColor, createTextItem(screen, value, valueIndent, valueStyle, valueColor));
    }

    private GridLayout createRow(ScrollableContainer screen, String label, int labelIndent, TextFont labelStyle, int labelColor, TextItem2 item) {
        GridLayout row = new GridLayout(false, 0);
        row.addChild(createTextItem(screen, label, labelIndent, labelStyle, labelColor));
        row.addChild(item);
        return row;
    }

    private TextItem2 createTextItem(ScrollableContainer screen, String value, int indent, TextFont style, int color) {
        TextItem2 item = new TextItem2(indent, 0, getIndex(screen) - indent - 8, style, value);
        item.color = color;
        return item;
    }

    private ToggleBar addToggleBar(ScrollableContainer screen, Widget item) {
        ToggleBar bar = new ToggleBar(0, 0, getIndex(screen), item);
        screen.addChild(bar);
        return bar;
    }

    private void resetFocus() {
        parentNode.focusFirstItem();
    }

    private static void logAction(String action) {
        Log.write((short) 4, "q", action);
    }

    private void scrollToFirst() {
        parentNode.scrollToAndFocus(Formatter.itemAt(parentNode, 1));
    }

    public final void onShow() {
        Platform.getNotifier().flush();
        super.onShow();
        repaint();
        setTab(0);
        hasRoute = hasToLocation();
    }

    public final void openRequest(RecordStream locationItem) {
        CheckGroup request = new CheckGroup();
        request.stream = locationItem;
        loadState(request);
    }

    private RouteOptions getStartOptions() {
        return request.origin;
    }

    private OptionList getOptionList() {
        return (OptionList) pageModel;
    }

    public final void setState(CheckGroup request, int flag) {
        tabFlag = flag;
        this.request = request;
        super.activate();
    }

    private RouteOptions getEndOptions() {
        return request.destination;
    }

    public final MruList getDescriptor() {
        return routeModel;
    }

    public final RouteOptions getLocation(int index) {
        return routeModel.getItem(routeModel.reverseIndex(index));
    }

    public final boolean isOptionEnabled(int index) {
        return routeModel.getItem(routeModel.reverseIndex(index)).hasText();
    }

    public final int findIndex(ScrollableContainer item) {
        int index = (item.indexOf(item.getSelected()) - offset) - 1;
        return index < 0 ? -1 : index;
    }

    public static boolean isValidLocation(RouteOptions location) {
        return (location != null && !location.isUnset() && !location.isPending());
    }

    private boolean hasToLocation() {
        return (getEndOptions() != null);
    }

    private boolean hasOrigin() {
        return (timePicker != null);
    }

    private boolean isEditingMode() {
        return (viewState == 1 || viewState == 7 || viewState == 5 || viewState == 11 || viewState == 3);
    }

    private int mapFlagToIndex(int index) {
        if (index == tabIndexTo) {
            return 2;
        }
        if (index == tabIndexVia) {
            return 4;
        }
        return 1;
    }

    private boolean hasFromLocation() {
        return (getStartOptions() != null);
    }

    private boolean hasFlag(int flag) {
        return ((this.flags & flag) != 0);
    }

    private int flagIndex(int flag) {
        switch (flag) {

            case 1:
                return hasFlag(1) ? tabIndexFrom : 0;

            case 2:
                return hasFlag(2) ? tabIndexTo : 0;

            case 4:
                return hasFlag(4) ? tabIndexVia : 0;
        }
        return 0;
    }

    public final boolean canHandle(boolean forward) {
        switch (viewState) {
            case 0:
                return super.canHandle(forward);
            case 1:
            case 2:
                if (forward) {
                    pendingToggle = !pendingToggle;
                    return true;
                }
                break;
            case 3:
            case 4:
                if (waitUntil < System.currentTimeMillis()) {
                    setTab(0);
                    return true;
                }
                break;
            case 5:
            case 6:
                return listScreen.canHandle(forward);
            case 7:
            case 8:
            case 9:
                return recordElapsed(currentPanel);
            default:
                return super.canHandle(forward);
        }
        return false;
    }

    public final void paint(GraphicsContext g) {
        switch (viewState) {
            case 0:
                super.paint(g);
                if (errorShown) {
                    statusBar.paint(g);
                }
                break;
            case 1:
            case 2: {
                char c;
                if (!pendingToggle) {
                    c = (viewState != 1 ? '\ued1a' : '\ued1b');
                } else {
                    c = Formatter.glyphFor(canvas);
                }
                TextItem2.drawCenteredGlyph(g, TextItem2.SCREEN_WIDTH / 2, TextItem2.SCREEN_HEIGHT / 2, c);
                drawLocations(g, (viewState == 1), false);
                break;
            }
            case 3:
            case 4:
                drawLocations(g, (viewState == 3), true);
                return;
            case 5:
            case 6:
                listScreen.paint(g);
                return;
            case 7:
            case 8:
            case 9:
                currentPanel.paint(g, 0, 0);
                return;
        }
    }

    private void drawLocations(GraphicsContext g, boolean drawStart, boolean drawEnd) {
        if (hasFromLocation() && (getStartOptions()).position != null && (!drawStart || viewState == 3)) {
            ScreenPoint location = canvas.project((getStartOptions()).position);
            Formatter.getInstance().paintLabel(g, (byte) 4, location.x, location.y, 0);
        }
        if (hasToLocation() && (getEndOptions()).position != null && (drawStart || viewState == 4)) {
            ScreenPoint location = canvas.project((getEndOptions()).position);
            Formatter.getInstance().paintLabel(g, (byte) 5, location.x, location.y, 0);
        }
        if (drawEnd) {
            ScreenPoint point = drawStart ? canvas.project((getStartOptions()).position) : canvas.project((getEndOptions()).position);
            Slider slider = Formatter.getInstance().createPanel(new String[] {(!drawStart ? Platform.getString(94) : Platform.getString(404))}, new TextFont[] {textStyle}, point.x, point.y);
            slider.paint(g, ((TextItem2.SCREEN_WIDTH - slider.width) / 2), 0);
        }
    }

    public final int handleEvent(CharRange event) {
        if (event.lastCode == 8) {
            logAction("b");
            return advanceTab();
        }
        return processInput(event);
    }

    public final int handleInput(InputEvent input) {
        if (viewState == 1 || viewState == 2 || viewState == 3 || viewState == 4) {
            return 5;
        }
        if (input.isBack()) {
            return processInput(CharRange.forIndex(4));
        } else if (input.isMenu()) {
            return processInput(CharRange.forIndex(3));
        }
        return processInput(input);
    }

    public DirectionsWizard(NavigationController navigationController, ViewHost canvas, Dialog positionSource, MenuListener core, ChoiceMenu listScreen, ViewHost statusBar, CommandBar options, int flags) {
        this(navigationController, core, titleText, focusText, tabKeyText, tabArgsText, "locationMemory", options);
        errorShown = false;
        useNow = true;
        viewState = -1;
        this.canvas = canvas;
        locationSource = positionSource;
        this.listScreen = listScreen;
        this.statusBar = statusBar;
        this.flags = flags;
        pendingToggle = false;
        this.memoryList = new CheckGroup(false);
        Platform platform = Platform.current();
        Platform parent = platform.parent;
        this.timePicker = Platform.createPicker(platform).createTimePicker(this, pickerTitle, Settings.OK, Settings.BACK);
        this.dateField = Platform.current().getFactory().createDatePicker(this, "", Settings.OK, Settings.BACK);
        this.dateField.setMaxLength(10);
        initState();
    }

    private void layoutMenu(boolean allowCurrentLocation, ScrollableContainer screen) {
        if (locationSource.isEnabled() && allowCurrentLocation && locationSource.hasCount()) {
            createField(screen, currentLocationEntry, false);
        }
        createField(screen, titleText, false);

        createField(screen, enterTextEntry, false);
        if (listScreen.hasFolderItems()) {
            createWildcardField(screen);
        }
        offset = screen.getColumnCount();
        createFields(screen);
    }

    public final void loadState(CheckGroup request) {
        initState();
        this.request = request;
        if (locationSource.isEnabled() && locationSource.hasCount() && !hasFromLocation()) {
            this.request.origin = (RouteOptions.fromCell(locationSource.getLocation()));
        }
        super.activate();
    }

    public final void updateContent() {
        OptionList tabs = new OptionList(Formatter.originX, Formatter.originY, TextItem2.SCREEN_WIDTH, Formatter.getInstance().getViewHeight(false), tabStyle, false);
        Vector vector = new Vector();
        if (hasFlag(1)) {
            ScrollableContainer container = Formatter.createContainer((OutlinedBox) tabs);
            vector.addElement(new GraphicsContext(container, firstTabLabel, tabStyle));
        }
        if (hasFlag(2)) {
            ScrollableContainer container = Formatter.createContainer((OutlinedBox) tabs);
            vector.addElement(new GraphicsContext(container, secondTabLabel, tabStyle));
        }
        if (hasFlag(4)) {
            ScrollableContainer container = Formatter.createContainer((OutlinedBox) tabs);
            vector.addElement(new GraphicsContext(container, thirdTabLabel, tabStyle));
        }
        tabs.setTabs(vector);
        tabs.setFlagIndex(flagIndex(tabFlag));
        pageModel = tabs;
        parentNode = (ScrollableContainer) tabs.getView();
        rebuildLayout();
    }

    public final void onHide() {
        super.onHide();
        viewState = -1;
        lastResult = null;
        StorageAccess storage = Platform.current().getStorage();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutput outputStream = new DataOutputStream(buffer);
        try {
            outputStream.writeInt(tabFlag);
        } catch (IOException ignored) {
            storage.delete("tabFlagMemory");
        }
        storage.updateRecord(buffer.toByteArray(), "tabFlagMemory");
    }

    private void initState() {
        tabIndexFrom = -1;
        tabIndexTo = -1;
        tabIndexVia = -1;
        int nextIndex = 0;
        if (hasFlag(1)) {
            tabIndexFrom = 0;
            nextIndex++;
        }
        if (hasFlag(2)) {
            tabIndexTo = nextIndex++;
        }
        if (hasFlag(4)) {
            tabIndexVia = nextIndex;
        }
        tabFlag = mapFlagToIndex(0);
        StorageAccess storageAccess = Platform.current().getStorage();
        DataInput inputStream = Serializer.openInput(storageAccess, "tabFlagMemory");
        if (inputStream != null) {
            try {
                tabFlag = inputStream.readInt();
            } catch (IOException ignored) {
                storageAccess.delete("tabFlagMemory");
            }
        }
        request = new CheckGroup();
        viewState = -1;
        selectedOption = 0;
        selectedDate = new Date();
        useNow = true;
        subState = 0;
    }

    public static int getRequestFlags() {
        int flags = 0;
        if (Route.isCacheable()) {
            flags |= 1;
        }
        if (Route.isNavigable()) {
            flags |= 2;
        }
        if (Route.isNonJaLocale()) {
            flags |= 4;
        }
        return flags;
    }

    public final boolean isScrollable() {
        return (active && (viewState == 1 || viewState == 2));
    }

    public final boolean isLocked() {
        return (viewState == -1);
    }

    public final void refresh() {
        super.refresh();
        if (viewState == 5 || viewState == 6) {
            listScreen.refresh();
        } else if (viewState == 7 || viewState == 8 || viewState == 9) {
            int currentIndex = -1;
            int optionIndex = -1;
            if (currentItem != null) {
                currentIndex = currentItem.indexOf(currentItem.getSelected());
                if (viewState == 9) {
                    optionIndex = memoryList.getSelectedIndex();
                }
            }
            rebuildPanel();
            if (currentIndex != -1) {
                currentItem.scrollToAndFocus(currentItem.getChild(currentIndex));
                if (optionIndex != -1) {
                    memoryList.getItem(optionIndex).apply();
                }
            }
        }
    }

    private int advanceTab() {
        int i;
        switch (viewState) {
            case 0:
                logAction("b");
                setTab(-1);
                return 2;

            case 1:
            case 11:
                viewState = 7;
                return 3;

            case 2:
            case 12:
                viewState = 8;
                break;

            case 3:
            case 4:
                break;
            case 5:
            case 6:
                listScreen.reset();
                i = (viewState == 5) ? 7 : 8;
                viewState = i;
                return 3;

            case 10:
                viewState = 9;
                return 3;

            case 13:
            case 14:
                viewState = 9;
                return 3;

            default:
                setTab(0);
                return 3;
        }
        return 3;
    }

    private void setTab(int tab) {
        switch (viewState) {
            case 3:
            case 4:
                canvas.setCell(this.savedLayer);
                break;
        }
        viewState = tab;
        switch (viewState) {
            case -1:
                deactivate();
                break;

            case 0:
                rebuildLayout();
                break;

            case 3:
            case 4:
                this.savedLayer = canvas.getCenterCell();
                canvas.setCell((viewState == 3 ? (getStartOptions()).position : (getEndOptions()).position));
                waitUntil = System.currentTimeMillis() + 1000L;
                break;

            case 5:
                listScreen.showTitleMenu(startListTitle);
                break;

            case 6:
                listScreen.showTitleMenu(endListTitle);
                break;

            case 7:
            case 8:
            case 9:
                rebuildPanel();
                break;
        }
        if (viewState == 1) {
            statusBar.setStatus(startPromptText);
        } else if (viewState == 2) {
            statusBar.setStatus(endPromptText);
        } else {
            statusBar.setStatus(null);
        }
    }

    public final void handleRequest(Directions request) {
        String warningTag = null;
        setRequestFlags(request);
        switch (request.kind) {

            case 3:
                String station = null;
                if (request.hasDestinationProblem()) {
                    scrollToFirst();
                    station = (request.destination.text);
                } else if (request.hasOriginProblem()) {
                    station = (request.origin.text);
                    resetFocus();
                }
                if (!Strings.isEmpty(station)) {
                    warningTag = Strings.format(stationWarningFormat, station);
                }
                break;

            case 5:
                resetFocus();
                warningTag = kindFiveWarning;
                break;

            case 6:
                if (timeRow != null) {
                    parentNode.scrollToAndFocus(timeRow);
                }
                warningTag = timeWarning;
                break;

            default:
                resetFocus();
                warningTag = generalWarning;
                break;
        }
        if (!Strings.isEmpty(warningTag)) {
            errorShown = true;
            statusBar.setStatus(warningTag);
        }
    }

    private void setDirection(int index) {
        if (tabFlag != index) {
            tabFlag = index;
            String code;
            switch (index) {
                case 2:
                    code = "mt";
                    break;

                case 4:
                    code = "mw";
                    break;
                default:
                    code = "md";
                    break;
            }
            logAction(code);
            getOptionList().setFlagIndex(flagIndex(index));
            this.parentNode = (ScrollableContainer) getOptionList().getView();
            rebuildLayout();
        }
    }

    private void setCurrentLocation(RouteOptions location) {
        if (isEditingMode()) {
            request.origin = location;
        } else {
            request.destination = location;
        }
    }

    public final boolean isValidLocationIn(RouteOptions location) {
        if (isValidLocation(location)) {
            return this.routeModel.touch(location);
        }
        return false;
    }

    private int nextTabCode() {
        switch (viewState) {
            case 7:
                return 11;

            case 8:
                return 12;
        }
        return 10;
    }

    public final Command2 getLeftCommand() {
        switch (viewState) {
            case 3:
            case 4:
                return null;
        }
        if (!Platform.isTouchScreen()) {
            return Settings.SELECT;
        }
        return null;
    }

    public final Command2 getRightCommand() {
        switch (viewState) {
            case 0:
                return Settings.BACK;

            case 3:
            case 4:
                return null;
        }
        return Settings.CANCEL;
    }

    private int processInput(Object input) {
        errorShown = false;
        statusBar.setStatus(null);
        switch (viewState) {
            case 0: {
                int button;
                if (input instanceof CharRange) {
                    CharRange keyEvent = (CharRange) input;
                    if (keyEvent.lastCode == 20) {
                        RouteOptions temp = request.origin;
                        this.request.origin = (this.request.destination);
                        this.request.destination = (temp);
                        rebuildLayout();
                        return 3;
                    }
                    button = pageModel.getKeyAction(keyEvent);
                } else {
                    button = pageModel.findCell((InputEvent) input);
                }
                switch (button) {
                    case -3: {
                        int state;
                        String value = ScreenBase.getFocusedText(parentNode);
                        Widget item = parentNode.getSelected();
                        if (item == fromRow) {
                            state = 0;
                        } else if (item == toRow) {
                            state = 1;
                        } else if (item == timeRow) {
                            state = 2;
                        } else if (!Strings.isEmpty(value)) {
                            // the tab switcher row carries the marker text
                            state = value.indexOf(moreTabsMarker) == -1 ? 3 : 4;
                        } else {
                            state = 3;
                        }
                        switch (state) {
                            case 0:
                                logAction("s");
                                setTab(7);
                                return 3;
                            case 1:
                                logAction("e");
                                setTab(8);
                                return 3;
                            case 2:
                                logAction("t");
                                setTab(9);
                                return 3;
                            case 3: {
                                int msgKey;
                                if (hasFromLocation()) {
                                    if (hasToLocation()) {
                                        if (bottomBar != null) {
                                            parentNode.scrollToAndFocus(bottomBar);
                                        }
                                        msgKey = 3;
                                    } else {
                                        msgKey = 1;
                                        scrollToFirst();
                                    }
                                } else {
                                    msgKey = 0;
                                    resetFocus();
                                }
                                switch (msgKey) {
                                    case 0:
                                    case 1:
                                        errorShown = true;
                                        statusBar.setStatus((msgKey == 0) ? startMissingText : endMissingText);
                                        return 3;

                                    default:
                                        isValidLocationIn(getStartOptions());
                                        isValidLocationIn(getEndOptions());
                                        return 1;
                                }
                            }
                            case 4:
                                setDirection(mapFlagToIndex((flagIndex(tabFlag) + 1) % (getOptionList()).getItems().size()));
                                return 3;
                            default:
                                return 3;
                        }
                    }
                    default:
                        setDirection(mapFlagToIndex((getOptionList()).selectedIndex));
                        return 3;
                }
            }
            case 1:
            case 2:
                if (input instanceof CharRange) {
                    CharRange keyEvent = (CharRange) input;
                    if (keyEvent.lastCode != 7) {
                        return 5;
                    }
                }
                setCurrentLocation(RouteOptions.fromPosition(canvas.getCenterCell()));
                setTab((viewState == 1) ? 3 : 4);
                return 3;
            case 5:
            case 6: {
                int menuKey;
                if (input instanceof CharRange) {
                    menuKey = this.listScreen.handleEvent((CharRange) input);
                } else {
                    menuKey = this.listScreen.handleInput((InputEvent) input);
                }
                switch (menuKey) {
                    case 1:
                        this.lastResult = this.listScreen.getItem(this.listScreen.getIndex(), true);
                        this.listScreen.mark = 0;
                        if (this.lastResult instanceof Placemark) {
                            setCurrentLocation(RouteOptions.fromPlacemark((Placemark) this.lastResult));
                        }
                        this.listScreen.reset();
                        setTab(0);
                        return 3;
                    case 2:
                        return advanceTab();
                }
                return 3;
            }
            case 7:
            case 8:
            case 9: {
                int cellKey;
                if (input instanceof CharRange) {
                    cellKey = this.currentPanel.getKeyAction((CharRange) input);
                } else {
                    cellKey = this.currentPanel.findCell((InputEvent) input);
                }
                switch (cellKey) {
                    case -4:
                        if (viewState != 8 && viewState != 7) {
                            break;
                        }
                        enterTab(2);
                        return 4;
                    case -2:
                        // a focus move; only Fire (a check box it toggled) chooses
                        if (!(input instanceof CharRange) || ((CharRange) input).lastCode != 7) {
                            return 4;
                        }
                    case -3:
                        break;
                    default:
                        return 4;
                }
                int mode;
                if (viewState != 9) {
                    if (isWildcardField(currentItem)) {
                        mode = 2;
                    } else if (isHeaderField(currentItem)) {
                        mode = 1;
                    } else if (enterTextEntry.equals(ScreenBase.getFocusedText(currentItem))) {
                        mode = 3;
                    } else if (currentLocationEntry.equals(ScreenBase.getFocusedText(currentItem))) {
                        mode = 0;
                    } else {
                        mode = 4;
                    }
                } else {
                    int kind = Formatter.indexOf(currentItem, currentItem.getSelected());
                    if (hasOrigin()) {
                        switch (kind) {
                            case 3:
                                mode = 5;
                                break;
                            default:
                                mode = 6;
                                break;
                        }
                    } else {
                        switch (kind) {
                            case 3:
                                mode = 7;
                                break;
                            case 4:
                                mode = 8;
                                break;
                            default:
                                mode = 6;
                                break;
                        }
                    }
                }
                if (mode <= 4) {
                    if (isEditingMode()) {
                        Log.write((short) 4, "s", String.valueOf(mode));
                    } else if (viewState == 2 || viewState == 4 || viewState == 6 || viewState == 8 || viewState == 12) {
                        Log.write((short) 4, "e", String.valueOf(mode));
                    }
                }
                switch (mode) {
                    case 0:
                        setCurrentLocation(RouteOptions.fromCell(locationSource.getLocation()));
                        setTab(0);
                        return 3;
                    case 1:
                        enterTab(0);
                        return 3;
                    case 2:
                        setTab((viewState == 7) ? 5 : 6);
                        return 3;
                    case 3:
                        setTab((viewState == 7) ? 1 : 2);
                        return 3;
                    case 4:
                        setCurrentLocation(getLocation(findIndex(this.currentItem)));
                        break;

                    case 5:
                        enterTab(1);
                        return 3;

                    case 6: {
                        int index = this.memoryList.getSelectedIndex();
                        if (index != this.selectedOption) {
                            this.useNow = false;
                            this.selectedOption = index;
                        }
                        break;
                    }

                    case 7:
                        enterTab(3);
                        return 3;

                    case 8:
                        enterTab(4);
                        return 3;

                    default:
                        return 3;
                }
                setTab(0);
                return 3;
            }
        }
        return 4;
    }

    public final void handleEvent(Command2 command, Object event) {
        if (Settings.OK.equals(command)) {
            switch (subState) {
                case 0:
                    break;
                case 1:
                    this.useNow = false;
                    this.selectedDate = this.timePicker.getTime();
                    this.altRow.setText(buildTitle(false));
                    this.viewState = 9;
                    this.handle.setText("");
                    return;
                case 2: {
                    String result = this.handle.getText().trim();
                    String oldText = ScreenBase.getFocusedText(this.currentItem);
                    if (!result.equals(oldText)) {
                        RouteOptions oldLocation = RouteOptions.fromText(oldText);
                        this.routeModel.remove(oldLocation);
                        if (!Strings.isEmpty(result)) {
                            isValidLocationIn(RouteOptions.fromText(result));
                        }
                    }
                    break;
                }
                case 3:
                case 4: {
                    Date date;
                    if (this.subState != 3) {
                        date = TimeFormat.parseTime(this.dateField.getText(), this.selectedDate);
                    } else {
                        date = TimeFormat.parseDate(this.dateField.getText(), this.selectedDate);
                    }
                    if (date != null) {
                        this.useNow = false;
                        this.selectedDate = date;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(this.selectedDate);
                        this.timeRowField.setText(TimeFormat.formatDate(calendar));
                        this.dateRowField.setText(TimeFormat.formatTime(calendar));
                    }
                    this.viewState = 9;
                    this.handle.setText("");
                    return;
                }
                default:
                    this.handle.setText("");
                    return;
            }
            String result = this.handle.getText().trim();
            if (!Strings.isEmpty(result)) {
                setCurrentLocation(RouteOptions.fromText(result));
            }
            setTab(0);
            this.handle.setText("");
            return;
        }
        if (Settings.BACK.equals(command) || Settings.CANCEL.equals(command)) {
            advanceTab();
        }
    }

    private void enterTab(int category) {
        this.subState = category;
        switch (this.subState) {
            case 0:
                this.handle.setText("");
                setTab(nextTabCode());
                this.handle.focus();
                return;
            case 1:
                setTab(10);
                if (this.useNow) {
                    this.selectedDate = new Date();
                }
                this.timePicker.setTime(this.selectedDate);
                this.timePicker.setField(3);
                this.timePicker.show();
                return;
            case 2: {
                RouteOptions location = getLocation(findIndex(this.currentItem));
                if (location.hasText()) {
                    this.handle.setText(location.text);
                    setTab(nextTabCode());
                    this.handle.focus();
                    return;
                }
                break;
            }
            case 3:
            case 4: {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.selectedDate);
                String text;
                if (this.subState != 3) {
                    text = TimeFormat.formatTime(calendar);
                    setTab(14);
                } else {
                    text = TimeFormat.formatDate(calendar);
                    setTab(13);
                }
                this.dateField.setText(text);
                this.dateField.focus();
                break;
            }
        }
    }

    public final void setRequestFlags(Directions request) {
        int type = !(request instanceof IconListRecord)
                ? ((request instanceof ResponseWriter && Route.isNonJaLocale())
                ? 4
                : 1
        )
                : 2;
        setState(request.toState(), type);
    }

    private String buildTitle(boolean direct) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        if (direct) {
            return TimeFormat.formatFull(calendar);
        }
        return Strings.format(dateTimeFormat, TimeFormat.formatDay(calendar), TimeFormat.formatFull(calendar));
    }

    public static String formatLocation(RouteOptions location) {
        if (location != null) {
            switch (location.kind) {
                case 1:
                    return genericLocationLabel;

                case 2:
                    return alternateLocationLabel;

                case 3:
                case 5:
                    if (Strings.isEmpty(location.label)) {
                        return !Strings.isEmpty(location.text)
                                ? location.text
                                : genericLocationLabel;
                    }
                    return location.label;

                case 4:
                    return new StringBuffer().append(location.label).append(" ").append("\u0001\ued1f").toString();
            }
            return location.text;
        }
        return "";
    }

    public final Directions buildRequest() {
        if (hasFromLocation() && hasToLocation()) {
            if (tabFlag == 2) {

                Directions transit = new IconListRecord(request, Formatter.getInstance().markerStyle);
                if (!useNow) {
                    transit.timestamp = selectedDate;
                    transit.level = selectedOption;
                }
                return transit;
            }
            if (tabFlag != 4) {
                return new RouteResponse(request);
            }
            return new ResponseWriter(request);
        }
        throw new IllegalStateException("DirectionsWizard.getRequest() called too early!");
    }

    private void rebuildPanel() {
        this.currentPanel = Formatter.createBox(false, false);
        this.currentItem = (ScrollableContainer) currentPanel.getContent();
        StringBuffer fieldBuffer;
        switch (this.viewState) {
            case 7:
                fieldBuffer = new StringBuffer();
                ScreenBase.createColoredTextRow(currentItem, fieldBuffer.append(Formatter.format('s')).append(" ").append(noOrigin).toString(), plainStyle);
                layoutMenu(!hasToLocation() || !getEndOptions().isPending(), currentItem);
                currentItem.focusFirstItem();
                return;

            case 8:
                fieldBuffer = new StringBuffer();
                ScreenBase.createColoredTextRow(currentItem, fieldBuffer.append(Formatter.format('e')).append(" ").append(noDestination).toString(), plainStyle);
                layoutMenu((!hasFromLocation() || !(getStartOptions()).isPending()), currentItem);
                this.currentItem.focusFirstItem();
                return;

            case 9:
                ScreenBase.createColoredTextRow(this.currentItem, timeSubtitle, plainStyle);

                this.memoryList.clear();
                ScreenBase.createFieldRow(this.currentItem, firstOptionLabel, this.memoryList, mutedStyle);
                ScreenBase.createFieldRow(this.currentItem, secondOptionLabel, this.memoryList, mutedStyle);
                ScreenBase.createFieldRow(this.currentItem, thirdOptionLabel, this.memoryList, mutedStyle);
                this.memoryList.getItem(selectedOption).apply();
                ScreenBase.addSpacer(this.currentItem, 4);
                if (!hasOrigin()) {
                    if (this.useNow) {
                        this.selectedDate = new Date();

                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(this.selectedDate);
                    this.timeRowField = createTextItem(currentItem, TimeFormat.formatDate(calendar), 0, mutedStyle, -16621882);
                    this.mainRow = addToggleBar(currentItem, createRow(currentItem, timeLabel, 0, plainStyle, -16777216, this.timeRowField));
                    this.dateRowField = createTextItem(currentItem, TimeFormat.formatTime(calendar), 0, mutedStyle, -16621882);
                    addToggleBar(currentItem, createRow(currentItem, dateLabel, 0, plainStyle, -16777216, this.dateRowField));
                } else {
                    this.altRow = createField(currentItem, buildTitle(false), false);
                }
                ScreenBase.addSpacer(this.currentItem, 4);
                ScreenBase.createSimpleLabel(this.currentItem, timeHint);
                if (hasOrigin()) {
                    this.currentItem.scrollToAndFocus(this.altRow);
                } else {
                    this.currentItem.scrollToAndFocus(this.mainRow);
                }
                return;
        }
    }

    private void rebuildLayout() {
        int focusIndex = Formatter.indexOf(this.parentNode, this.parentNode.getSelected());
        this.parentNode.removeAll();
        int fromWidth = plainStyle.stringWidth(Formatter.format('s'));
        int toWidth = plainStyle.stringWidth(Formatter.format('e'));
        int timeLabelWidth = plainStyle.stringWidth(Formatter.format('C'));
        int maxWidth = 4 + Math.max(Math.max(fromWidth, toWidth), timeLabelWidth);
        if (Formatter.needsSwitcher(getOptionList())) {
            String switcherText = new StringBuffer().append(moreTabsMarker).append(" ").append('\u00bb').toString();
            createFieldWithStyle(parentNode, switcherText, false, maxWidth);
        }
        fromRow = addToggleBar(parentNode, createRow(parentNode, startRowLabel, maxWidth - fromWidth - 4, plainStyle, -16777216, hasFromLocation() ? formatLocation(this.getStartOptions()) : noOrigin, maxWidth, mutedStyle, -16621882));
        toRow = addToggleBar(parentNode, createRow(parentNode, endRowLabel, maxWidth - toWidth - 4, plainStyle, -16777216, hasToLocation() ? formatLocation(this.getEndOptions()) : noDestination, maxWidth, mutedStyle, -16621882));
        this.timeRow = null;
        if (tabFlag == 2 && Directions.isSupported()) {
            this.timeWidth = maxWidth - timeLabelWidth - 4;
            timeHeight = maxWidth;
            String timeText;
            if (!useNow) {
                String label = "";
                switch (selectedOption) {
                    case 0:
                        label = firstOptionPrefix;
                        break;
                    case 1:
                        label = secondOptionPrefix;
                        break;
                    case 2:
                        label = thirdOptionPrefix;
                        break;
                }
                timeText = Strings.format(label, buildTitle((selectedOption == 2)));
            } else {
                timeText = nowLabel;
            }

            timeRow = addToggleBar(parentNode, createRow(parentNode, timeRowLabel, this.timeWidth, plainStyle, -16777216, timeText, timeHeight, mutedStyle, -16621882));
        }
        ScreenBase.addSpacer(parentNode, 4);
        String label = (tabFlag != 2 ? buttonLabel : timedButtonLabel);
        bottomBar = ScreenBase.createTextItem(parentNode, label, false, TextItem2.DEFAULT_STYLE);
        if (focusIndex == -1) {
            focusIndex = 0;
        }
        this.parentNode.scrollToAndFocus(Formatter.itemAt(this.parentNode, focusIndex));
    }
}
