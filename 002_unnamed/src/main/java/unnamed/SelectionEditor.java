/*
 * Screen for picking one of a Directions object's origin or destination options, shown as markers
 * on a map or as a scrollable list. setSource(Directions, int) turns the options into placemarks,
 * and loadNode installs them and fits the viewport around them. Key handling then moves the
 * selection or toggles between map and list. confirm writes the chosen option back as origin or
 * destination, remembers it in an MRU list and commits; cancel leaves sourceSet untouched. Both
 * drop the navigator, and each step is logged under event 56.
 */
package unnamed;

public final class SelectionEditor extends ScreenBase {
    public static final String titleText;
    public static final String firstLabel;
    public static final String lastLabel;
    public static final String prevLabel;
    public static final String nextLabel;
    public static final String separatorText;
    public static final String locationText;
    public static final String mapText;
    public static final String optionText;
    public static final TextFont headerFont;
    public final String hintText = Platform.getString(353);
    private int contentWidth;
    private int contentHeight;
    /**
     * Whether the entries come from fromOptions rather than toOptions.
     */
    private boolean fromLocation;

    /**
     * MRU list looked up by name; confirm touches the chosen option in it when Places.isStorable
     * allows.
     */
    private MruList locationMemory = MruList.getOrCreate("locationMemory");

    /**
     * Modes 1 to 3 write back on confirm. 2 picks from origins, 1 from origins when any exist, and
     * 3 from destinations; 0 is logged with code s instead of w.
     */
    public int mode;

    public Directions sourceSet;

    static {
        // Platform.init runs before any string lookup in this block; the location label differs on
        // touch screens.
        Platform.init();
        titleText = Platform.getString(58);
        firstLabel = Platform.getString(324);
        lastLabel = Platform.getString(327);
        prevLabel = Platform.getString(337);
        nextLabel = Platform.getString(335);
        separatorText = Platform.getString(15);
        String str;
        if (Platform.isTouchScreen()) {
            str = Platform.getString(473);
        } else {
            str = Platform.getString(452);
        }
        locationText = str;
        mapText = Platform.getString(403);
        optionText = Platform.getString(93);
        headerFont = StyleFactory.createHeaderStyle();
    }

    public final void onRelease() {
    }

    /**
     * Logs the result as b, refreshes, and drops the navigator without touching sourceSet.
     */
    public final void cancel() {
        reportMode(true);
        this.display.refresh();
        this.navigator = null;
    }

    @Override
    public final String getUrl() {
        return null;
    }

    @Override
    public final void onSelect() {
        confirm();
    }

    /**
     * Key hints apply only to the non-touch view with several entries while isFocusReady is false.
     * The first entry shows firstLabel, the last shows lastLabel, and others show prev and next
     * separated by three spaces. A newline and the separator text follow; every other case gives
     * null.
     */
    public final String getHelpText() {
        if (!Platform.isTouchScreen() && this.navigator.getSize() != 1 && !isFocusReady()) {
            StringBuffer sb = new StringBuffer();
            switch (this.navigator.getIndex()) {
                case 0:
                    sb.append(firstLabel);
                    break;
                default:
                    if (this.navigator.getIndex() == this.navigator.getSize() - 1) {
                        sb.append(lastLabel);
                        break;
                    } else {
                        sb.append(prevLabel);
                        sb.append("   ");
                        sb.append(nextLabel);
                        break;
                    }
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(separatorText);
            if (sb.length() > 0) {
                return sb.toString();
            }
            return null;
        }
        return null;
    }

    @Override
    public final String getLabel() {
        String lang = Platform.getLanguage();
        // A Japanese UI language gets a plain space between version and name; others get the loc:
        // prefix.
        StringBuffer append = new StringBuffer().append(getRoute().version).append(lang.startsWith("ja") ? " " : " loc: ");
        return append.append(getSelectedName()).toString();
    }

    /**
     * When isFocusReady, the command depends on only-location mode and on touch without keyboard.
     * Otherwise only touch screens outside only-location mode get the list command.
     */
    @Override
    public final Command2 getLeftSoftLabel() {
        if (isFocusReady()) {
            if (isOnlyLocation()) {
                return Settings.DETAIL_LOCATION;
            }
            if (!Platform.isTouchScreen() || Platform.hasKeyboard()) {
                return Settings.DETAIL_DEFAULT;
            }
            return Settings.DETAIL_TOUCH;
        }
        if (Platform.isTouchScreen() && !isOnlyLocation()) {
            return Settings.LIST_TOUCH;
        }
        return null;
    }

    @Override
    public final Command2 getRightSoftLabel() {
        // State 3 is the list view; other states use the default right command, else Back (the key cancels).
        if (this.navigator.getFlag() != 3) {
            Command2 command = super.getRightSoftLabel();
            return command != null ? command : Settings.CANCEL;
        }
        if (isOnlyLocation()) {
            return Settings.CHOOSE_LOCATION;
        }
        return Settings.CHOOSE_DEFAULT;
    }

    /**
     * The option row (modes 1 to 3) and the hint label take a list slot each before the entries,
     * and list positions are shifted by them.
     */
    private int countSpareSlot() {
        // Example: mode 2 with an origin set gives 2, so entry 0 sits at list position 2.
        int spare = isModeValid() ? 1 : 0;
        if (!isOnlyLocation() && hasRouteFrom()) {
            return spare + 1;
        }
        return spare;
    }

    /**
     * True when the route has no entries but carries a language. The screen then shows
     * route.language as its single name and skips the overlay, the # toggle and viewport fitting.
     */
    public final boolean isOnlyLocation() {
        Route node = getRoute();
        if (node.getSize() == 0 && node.hasLanguage()) {
            return true;
        }
        return false;
    }

    private boolean isModeValid() {
        if (this.mode != 1 && this.mode != 2 && this.mode != 3) {
            return false;
        }
        return true;
    }

    /**
     * Log code: s for mode 0, w for every other mode.
     */
    private String getModeCode() {
        boolean resetting = this.mode == 0;
        if (resetting) {
            return "s";
        }
        return "w";
    }

    /**
     * A 30-wide label gives offset 10; itemOffsetY gives -10 for a 20-high label.
     */
    @Override
    public final int itemOffsetX(Tagged item) {
        return itemWidth(item) / 3;
    }

    @Override
    public final int itemOffsetY(Tagged item) {
        return (-itemHeight(item)) / 2;
    }

    @Override
    public final int itemHeight(Tagged item) {
        return this.metrics.getLabelHeight(item.getType());
    }

    @Override
    public final int itemWidth(Tagged item) {
        return this.metrics.getLabelWidth(item.getType());
    }

    public final Route getRoute() {
        return (Route) this.navigator;
    }

    /**
     * No overlay is painted in only-location mode.
     */
    @Override
    public final void paintOverlay(GraphicsContext g) {
        if (!isOnlyLocation()) {
            super.paintOverlay(g);
        }
    }

    /**
     * Turns the list focus position into an entry index by subtracting the spare rows, and selects
     * it. A focus on a spare row gives a negative result and keeps the current selection. Either
     * way the display recenters on the focused item.
     */
    private void moveToEnd() {
        int end = getFocusIndex() - countSpareSlot();
        if (end >= 0) {
            selectIndex(end);
        }
        restoreFocus(false);
    }

    /**
     * Selects the entry hit at the viewport's center cell; with no hit, the navigator flag drops
     * to 0.
     */
    public final void selectAtCursor() {
        int newIndex = findHitIndex(this.viewport.getCenterCell());
        if (newIndex != -1) {
            onShow();
            this.navigator.setCount(newIndex);
        } else {
            this.navigator.setFlag((byte) 0);
        }
        this.display.refresh();
    }

    /**
     * Toggles between the map flags 0 and 1 and the list flag 3. Going to the list logs l and
     * scrolls to the current entry's row, shifted past the spare rows. Leaving it logs m and takes
     * the list focus as the selection. Flag 2 and other values do nothing.
     */
    private void handleLineStart() {
        switch (this.navigator.getFlag()) {
            case 0:
            case 1:
                logAction("l");
                openList();
                int index = this.navigator.getIndex() + countSpareSlot();
                this.focusGroup.scrollToAndFocus(Formatter.itemAt(this.focusGroup, index));
                return;
            case 2:
            default:
                return;
            case 3:
                logAction("m");
                moveToEnd();
                onShow();
                this.display.refresh();
                return;
        }
    }

    /**
     * Name of the entry at the navigator index, or the route language in only-location mode.
     */
    public final String getSelectedName() {
        if (!isOnlyLocation()) {
            int index = this.navigator.getIndex();
            return ((Placemark) this.navigator.getEntry(index)).getName();
        }
        return getRoute().language;
    }

    public final ViewHost getViewport() {
        return this.viewport;
    }

    /**
     * Every action is logged as event 56, kind a, with a one-letter code.
     */
    private static void logAction(String action) {
        Log.event((short) 56, "a", action);
    }

    /**
     * Feeds the index-7 input through the normal input path and always reports it handled.
     */
    public final boolean pressSelect() {
        handleInput(CharRange.forIndex(7));
        return true;
    }

    @Override
    public final boolean handleCommand(CharRange event) {
        // '#' toggles between map and list except in only-location mode, where it falls through to
        // the checks below.
        if (event.getChar() == '#' && !isOnlyLocation()) {
            handleLineStart();
            return true;
        }
        // lastCode 7 confirms and 8 cancels; everything else is navigation.
        if (event.lastCode != 7) {
            if (event.lastCode == 8) {
                cancel();
                return true;
            }
            char ch = event.getChar();
            byte type = this.navigator.getFlag();
            boolean moved = false;
            // Prev and next keys step the index within 0 to size - 1, only while isFocusReady is
            // false. Example: 3 entries at index 2 with the next key leave the index at 2.
            if (!isFocusReady()) {
                int index = this.navigator.getIndex();
                if (ch == this.prevKeyCode && index > 0) {
                    logAction("p");
                    index--;
                } else if (ch == this.nextKeyCode && index < this.navigator.getSize() - 1) {
                    index++;
                    logAction("n");
                }
                // In flag 0 a prev or next press reselects and recenters even at either end, where
                // the index did not change.
                if (index != this.navigator.getIndex() || (type == 0 && (ch == this.prevKeyCode || ch == this.nextKeyCode))) {
                    onShow();
                    selectIndex(index);
                    restoreFocus(true);
                    moved = true;
                }
            }
            // Keys left unused return false so other handlers can take them; '*' is swallowed in
            // only-location mode.
            if (!moved && (event.getChar() != '*' || !isOnlyLocation())) {
                return false;
            }
            return true;
        }
        confirm();
        return true;
    }

    /**
     * Rebuilds the list view: title row, then the option row for modes 1 to 3 (map text when
     * picking from origins), then the hint row when an origin is set, then one row per entry.
     * Only-location mode shows just the language. The option and hint rows added here are the
     * spare slots that countSpareSlot counts.
     */
    public final void onSecondaryChange() {
        this.focusItem = this.metrics.createScrollView(true, true, Platform.hasKeyboard());
        this.focusGroup = (ScrollableContainer) this.focusItem.getContent();
        createTextRowWith(headerFont, titleText, this.focusGroup);
        if (isModeValid()) {
            createTextItemDefault(!this.fromLocation ? optionText : mapText, this.focusGroup);
        }
        Route route = getRoute();
        if (!isOnlyLocation()) {
            if (hasRouteFrom()) {
                createTextItemAt(hintText, this.focusGroup, 4).setColors(-5636096, -5636096);
            }
            for (int i = 0; i < route.getSize(); i++) {
                Placemark placemark = (Placemark) route.getEntry(i);
                createTextItemDefault(placemark.getName(), this.focusGroup);
            }
        } else {
            createTextItemDefault(route.language, this.focusGroup);
        }
        this.focusGroup.scrollToBottom();
        this.focusGroup.focusFirstItem();
    }

    /**
     * Does nothing in flag 0.
     */
    public final void confirm() {
        if (this.navigator.getFlag() != 0) {
            if (!isOnlyLocation() && this.navigator.getFlag() == 3) {
                // The rows above the entries toggle the view instead of confirming.
                if (getFocusIndex() < countSpareSlot()) {
                    handleLineStart();
                    return;
                }
                moveToEnd();
            }
            // The navigator index maps directly into fromOptions or toOptions, because setSource
            // built one placemark per option in array order.
            if (isModeValid()) {
                int value = this.navigator.getIndex();
                RouteOptions options = null;
                if (this.fromLocation) {
                    options = this.sourceSet.fromOptions[value];
                    this.sourceSet.origin = options;
                } else {
                    options = this.sourceSet.toOptions[value];
                    this.sourceSet.destination = options;
                }
                if (Places.isStorable(options)) {
                    this.locationMemory.touch(options);
                }
                this.sourceSet.update();
            }
            // Logged and committed for every non-zero flag, then the navigator is dropped.
            reportMode(false);
            this.display.commit();
            this.navigator = null;
        }
    }

    /**
     * Each option becomes a type-2 placemark named by its label, with empty extra strings, in
     * array order, so indices map back to the option arrays.
     */
    public final void setSource(Directions data, int selectMode) {
        this.sourceSet = data;
        this.mode = selectMode;
        this.fromLocation = selectMode == 2;
        if (selectMode == 1) {
            this.fromLocation = data.fromOptions != null;
        }
        RouteOptions[] options = this.fromLocation ? data.fromOptions : data.toOptions;
        Placemark[] placemarks = new Placemark[options.length];
        for (int i = 0; i < options.length; i++) {
            placemarks[i] = new Placemark(options[i].position, options[i].label, options[i].description, "", "", (byte) 2);
            placemarks[i].setName(options[i].label);
        }
        loadNode(new Route(placemarks, null, null, 3), true, selectMode);
    }

    public SelectionEditor(Context2 context, ViewHost viewport, ViewHost info, RouteItem navigator) {
        super(context, viewport, info, navigator);
    }

    @Override
    public final void paintItem(GraphicsContext g, Tagged item, int x, int y, int index) {
        this.metrics.paintLabel(g, item.getType(), x, y, index);
    }

    /**
     * Two-line panel: the selected name in the small font above the location text in the regular
     * font.
     */
    @Override
    public final Slider createListView() {
        String[] strings = {getSelectedName(), locationText};
        TextFont[] fonts = {this.smallFont, this.font};
        return this.metrics.createPanel(strings, fonts, 0);
    }

    /**
     * Only in flag 1 is the current entry painted again on top and given its focus decoration.
     */
    @Override
    public final void paintFocus(GraphicsContext g) {
        Placemark focused = (Placemark) this.navigator.getCurrent();
        if (focused != null && this.navigator.getFlag() == 1) {
            this.viewport.projectCell(focused.getGeometry(), this.point);
            paintItem(g, focused, this.point.x, this.point.y, this.navigator.getIndex());
            paintFocusItem(g, focused);
        }
    }

    /**
     * Centers the display on the focused item; clear picks the two-argument centerOn with false.
     * With no focused item nothing moves.
     */
    private void restoreFocus(boolean clear) {
        Placemark focusObj = (Placemark) getFocusedItem();
        if (focusObj != null) {
            if (clear) {
                this.display.centerOn(focusObj.getGeometry(), false);
                return;
            }
            this.display.centerOn(focusObj.getGeometry());
        }
    }

    /**
     * Clears overlays and installs source. The screen is shown only for a Route whose every entry
     * has type 2, which includes an empty route and routes built by setSource(Directions, int).
     * Any other entry type returns without showing it.
     */
    @Override
    public final void setSource(ItemSource source) {
        this.resources.setOverlays((Scrollable[]) null);
        this.navigator = source;
        if (source != null && source instanceof Route) {
            for (int i = 0; i < source.getSize(); i++) {
                if (source.getEntry(i).getType() != 2) {
                    return;
                }
            }
            this.display.show(this);
            this.display.refresh();
        }
    }

    /**
     * Logs kind e with the mode code and either the chosen index or b for back.
     */
    private void reportMode(boolean back) {
        String item = !back ? String.valueOf(this.navigator.getIndex()) : "b";
        Log.event((short) 56, "e", Log.join(new String[]{"m=" + getModeCode(), "r=" + item}));
    }

    /**
     * Installs node in state 3, logs its size, and measures the bounding box of every entry that
     * has geometry, ignoring the rest. Example: x from 100 to 160 gives contentWidth 60. The first
     * entry is selected, and when asReset is set the viewport is resized to the box unless in
     * only-location mode.
     */
    public final void loadNode(Route node, boolean asReset, int selectMode) {
        this.mode = selectMode;
        node.state = 3;
        setNavigator(node);
        Log.event((short) 56, "s", Log.join(new String[]{"m=" + getModeCode(), "c=" + this.navigator.getSize()}));
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < this.navigator.getSize(); i++) {
            LatLng coord = this.navigator.getEntry(i).getGeometry();
            if (coord != null) {
                minX = Math.min(coord.x, minX);
                maxX = Math.max(coord.x, maxX);
                minY = Math.min(coord.y, minY);
                maxY = Math.max(coord.y, maxY);
            }
        }
        this.contentWidth = maxX - minX;
        this.contentHeight = maxY - minY;
        selectIndex(0);
        if (asReset && !isOnlyLocation()) {
            this.viewport.onResize(this.contentWidth, this.contentHeight);
        }
    }

    /**
     * Two passes in navigator.indexOf order: all label bases first, skipped while markers are
     * hidden, then all labels, so no base covers a label. Entries without geometry are skipped.
     */
    @Override
    public final void paintItems(GraphicsContext g) {
        if (!this.display.hideMarkers) {
            for (int i = 0; i < this.navigator.getSize(); i++) {
                int index = this.navigator.indexOf(i);
                Placemark item = (Placemark) this.navigator.getEntry(index);
                if (item != null && item.getGeometry() != null) {
                    this.viewport.projectCell(item.getGeometry(), this.point);
                    this.metrics.paintLabelBase(g, item.type, this.point.x, this.point.y);
                }
            }
        }
        for (int i = 0; i < this.navigator.getSize(); i++) {
            int index = this.navigator.indexOf(i);
            Tagged item = this.navigator.getEntry(index);
            if (item != null && item.getGeometry() != null) {
                this.viewport.projectCell(item.getGeometry(), this.point);
                paintItem(g, item, this.point.x, this.point.y, index);
            }
        }
    }

    /**
     * A set origin adds the hint row and its spare slot.
     */
    private boolean hasRouteFrom() {
        return this.sourceSet != null && this.sourceSet.origin != null;
    }

    /**
     * Switches to the list view: onReturn, then refreshFocus.
     */
    private void openList() {
        onReturn();
        refreshFocus();
    }

    /**
     * Builds the detail view: title, selected name and location text rows.
     */
    public final void onFocusLost() {
        this.focusItem = this.metrics.createScrollView(true, true, Platform.hasKeyboard());
        this.focusGroup = (ScrollableContainer) this.focusItem.getContent();
        createTextRowWith(headerFont, titleText, this.focusGroup);
        createTextItemDefault(getSelectedName(), this.focusGroup);
        createFontRow(locationText, this.focusGroup);
        this.focusGroup.scrollToBottom();
        this.focusGroup.focusFirstItem();
    }
}
