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
    /**
     * Text for the hint label shown above the entries when a route start exists.
     */
    public final String hintText = Platform.getString(353);
    private int contentWidth;
    private int contentHeight;
    private boolean fromLocation;

    private MruList locationMemory = MruList.forKey("locationMemory");

    public int mode;

    public Directions sourceSet;

    static {
        Platform.init();
        titleText = Platform.getString(58);
        firstLabel = Platform.getString(324);
        lastLabel = Platform.getString(327);
        prevLabel = Platform.getString(337);
        nextLabel = Platform.getString(335);
        separatorText = Platform.getString(15);
        String str;
        // The location prompt differs between touch screens and key-driven devices.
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

    public final void onPause() {
    }

    @Override
    public final void cancel() {
        reportMode(true);
        this.display.refresh();
        this.navigator = null;
    }

    @Override
    public final String getHelpText() {
        // Key help is only built for non-touch list views with more than one entry; the first or
        // last entry shows a one-way hint.
        if (!Platform.isTouchScreen() && this.navigator.getCount() != 1 && !isDetailView()) {
            StringBuffer sb = new StringBuffer();
            switch (this.navigator.getSelectedIndex()) {
                case 0:
                    sb.append(firstLabel);
                    break;
                default:
                    if (this.navigator.getSelectedIndex() == this.navigator.getCount() - 1) {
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
            // A separator is always appended, so this check is always true.
            if (sb.length() > 0) {
                return sb.toString();
            }
            return null;
        }
        return null;
    }

    @Override
    public final String describe() {
        String lang = Platform.getLanguage();
        // Japanese locales get a plain space in place of the " loc: " label.
        StringBuffer append = new StringBuffer().append(getRoute().primaryAddress).append(lang.startsWith("ja") ? " " : " loc: ");
        return append.append(getSelectedName()).toString();
    }

    @Override
    public final Command2 getLeftCommand() {
        if (isDetailView()) {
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
    public final Command2 getRightCommand() {
        // State 3 is the list view; other states use the default right command.
        if (this.navigator.getState() != 3) {
            return super.getRightCommand();
        }
        if (isOnlyLocation()) {
            return Settings.CHOOSE_LOCATION;
        }
        return Settings.CHOOSE_DEFAULT;
    }

    /**
     * The hint label takes one extra list slot before the entries, and list positions are shifted
     * by it.
     */
    private int countSpareSlot() {
        if (!isOnlyLocation() && hasRouteFrom()) {
            return 1;
        }
        return 0;
    }

    public final boolean isOnlyLocation() {
        Route node = getRoute();
        // A route with a location but no results is shown as a single location entry.
        if (!node.hasResults() && node.hasLocation()) {
            return true;
        }
        return false;
    }

    private boolean isModeValid() {
        // Only modes 1 to 3 apply the choice back to sourceSet in confirm.
        if (this.mode != 1 && this.mode != 2 && this.mode != 3) {
            return false;
        }
        return true;
    }

    private String getModeCode() {
        // Mode 0 logs as "s" and every other mode as "w".
        boolean resetting = this.mode == 0;
        if (resetting) {
            return "s";
        }
        return "w";
    }

    @Override
    public final int getAnchorX(Tagged item) {
        return getIconWidth(item) / 3;
    }

    @Override
    public final int getAnchorY(Tagged item) {
        return (-getIconHeight(item)) / 2;
    }

    @Override
    public final int getIconHeight(Tagged item) {
        return this.metrics.iconHeight(item.getType());
    }

    @Override
    public final int getIconWidth(Tagged item) {
        return this.metrics.iconWidth(item.getType());
    }

    public final Route getRoute() {
        return (Route) this.navigator;
    }

    @Override
    public final void paintOverlay(GraphicsContext g) {
        if (!isOnlyLocation()) {
            super.paintOverlay(g);
        }
    }

    private void moveToEnd() {
        // Turns the list focus back into an entry index by removing the hint slot; a negative
        // result leaves the selection alone.
        int end = getFocusIndex() - countSpareSlot();
        if (end >= 0) {
            selectIndex(end);
        }
        restoreFocus(false);
    }

    @Override
    public final void selectAtCursor() {
        int newIndex = indexAt(this.viewport.getCursor());
        if (newIndex != -1) {
            closeInfo();
            this.navigator.select(newIndex);
        } else {
            this.navigator.setState((byte) 0);
        }
        repaint();
    }

    private void handleLineStart() {
        switch (this.navigator.getState()) {
            case 0:
            case 1:
                logAction("l");
                openList();
                // The hint slot is added so the list focus lands on the selected entry.
                int index = this.navigator.getSelectedIndex() + countSpareSlot();
                this.listView.setFocus(Formatter.itemAt(this.listView, index));
                return;
            case 2:
            default:
                return;
            case 3:
                logAction("m");
                moveToEnd();
                closeInfo();
                repaint();
                return;
        }
    }

    @Override
    public final String getSelectedName() {
        if (!isOnlyLocation()) {
            int index = this.navigator.getSelectedIndex();
            return ((Placemark) this.navigator.getItem(index)).getName();
        }
        return getRoute().locationName;
    }

    @Override
    public final ViewHost getViewport() {
        return this.viewport;
    }

    private static void logAction(String action) {
        Log.event((short) 56, "a", action);
    }

    @Override
    public final boolean pressSelect() {
        processKey(CharRange.ofCode(7));
        return true;
    }

    @Override
    public final boolean handleKey(CharRange event) {
        if (event.getChar() == '#' && !isOnlyLocation()) {
            handleLineStart();
            return true;
        }
        if (event.lastCode != 7) {
            if (event.lastCode == 8) {
                cancel();
                return true;
            }
            char ch = event.getChar();
            byte type = this.navigator.getState();
            boolean moved = false;
            if (!isDetailView()) {
                int index = this.navigator.getSelectedIndex();
                // Prev and next keys stop at the ends of the list. In state 0 they still reselect,
                // even when the index does not change.
                if (ch == this.prevKeyCode && index > 0) {
                    logAction("p");
                    index--;
                } else if (ch == this.nextKeyCode && index < this.navigator.getCount() - 1) {
                    index++;
                    logAction("n");
                }
                if (index != this.navigator.getSelectedIndex() || (type == 0 && (ch == this.prevKeyCode || ch == this.nextKeyCode))) {
                    closeInfo();
                    selectIndex(index);
                    restoreFocus(true);
                    moved = true;
                }
            }
            // '*' is consumed in single-location mode even when nothing moved.
            if (!moved && (event.getChar() != '*' || !isOnlyLocation())) {
                return false;
            }
            return true;
        }
        confirm();
        return true;
    }

    public final void buildMenu() {
        this.focusGroup = this.metrics.resolveStyle(true, true, Platform.hasKeyboard());
        this.listView = (MenuList) this.focusGroup.getContent();
        addTitle(headerFont, titleText, this.listView);
        if (isModeValid()) {
            // The option label depends on whether the choice is for the start point.
            addOption(!this.fromLocation ? optionText : mapText, this.listView);
        }
        Route route = getRoute();
        if (!isOnlyLocation()) {
            if (hasRouteFrom()) {
                addLabel(hintText, this.listView, 4).setColors(-5636096, -5636096);
            }
            for (int i = 0; i < route.getCount(); i++) {
                Placemark placemark = (Placemark) route.getItem(i);
                addEntry(placemark.getName(), this.listView);
            }
        } else {
            addEntry(route.locationName, this.listView);
        }
        this.listView.pack();
        this.listView.focusFirst();
    }

    public final void confirm() {
        if (this.navigator.getState() != 0) {
            if (!isOnlyLocation() && this.navigator.getState() == 3) {
                // Focus 0 in the list is the title row, so it toggles the view instead of
                // confirming.
                if (getFocusIndex() == 0) {
                    handleLineStart();
                    return;
                }
                moveToEnd();
            }
            if (isModeValid()) {
                int value = this.navigator.getSelectedIndex();
                RouteOptions options = null;
                if (this.fromLocation) {
                    // The selected entry picks the matching option from the list shown, as the
                    // start or the end, and storable ones are remembered.
                    options = this.sourceSet.fromOptions[value];
                    this.sourceSet.from = options;
                } else {
                    options = this.sourceSet.toOptions[value];
                    this.sourceSet.to = options;
                }
                if (Places.isStorable(options)) {
                    this.locationMemory.add(options);
                }
                this.sourceSet.update();
            }
            reportMode(false);
            this.display.commit();
            // The navigator is cleared after committing, so later calls need a new source.
            this.navigator = null;
        }
    }

    public final void show(Directions data, int selectMode) {
        this.sourceSet = data;
        this.mode = selectMode;
        this.fromLocation = selectMode == 2;
        // Mode 1 chooses the start list when start options exist, and the end list otherwise.
        if (selectMode == 1) {
            this.fromLocation = data.fromOptions != null;
        }
        RouteOptions[] options = this.fromLocation ? data.fromOptions : data.toOptions;
        Placemark[] placemarks = new Placemark[options.length];
        for (int i = 0; i < options.length; i++) {
            // Every entry is built with type 2, the only type setSource accepts for showing.
            placemarks[i] = new Placemark(options[i].label, options[i].details, options[i].location, "", "", (byte) 2);
        }
        loadNode(new Route(placemarks, null, null, 3), true, selectMode);
    }

    public SelectionEditor(Context2 context, ViewHost viewport, ViewHost info, RouteItem navigator) {
        super(context, viewport, info, navigator);
    }

    @Override
    public final void paintItem(GraphicsContext g, Tagged item, int x, int y, int index) {
        this.metrics.drawIcon(g, item.getType(), x, y, index);
    }

    @Override
    public final TextPanel createInfoPanel() {
        String[] strings = {getSelectedName(), locationText};
        TextFont[] fonts = {this.smallFont, this.font};
        return this.metrics.createPanel(strings, fonts, 0);
    }

    @Override
    public final void paintFocus(GraphicsContext g) {
        Placemark focused = (Placemark) this.navigator.getSelectedItem();
        if (focused != null && this.navigator.getState() == 1) {
            this.viewport.toScreen(focused.getPosition(), this.point);
            paintItem(g, focused, this.point.x, this.point.y, this.navigator.getSelectedIndex());
            paintFocusItem(g, focused);
        }
    }

    private void restoreFocus(boolean clear) {
        Placemark focusObj = (Placemark) focusItem();
        if (focusObj != null) {
            if (clear) {
                this.display.centerOn(focusObj.getPosition(), false);
                return;
            }
            this.display.centerOn(focusObj.getPosition());
        }
    }

    @Override
    public final void setSource(ItemSource source) {
        this.resources.clear((Scrollable[]) null);
        this.navigator = source;
        if (source != null && source instanceof Route) {
            for (int i = 0; i < source.getCount(); i++) {
                // The screen is only shown when every item is type 2.
                if (source.getItem(i).getType() != 2) {
                    return;
                }
            }
            this.display.show(this);
            repaint();
        }
    }

    private void reportMode(boolean back) {
        String item = !back ? String.valueOf(this.navigator.getSelectedIndex()) : "b";
        Log.event((short) 56, "e", Log.join(new String[]{"m=" + getModeCode(), "r=" + item}));
    }

    public final void loadNode(Route node, boolean asReset, int selectMode) {
        this.mode = selectMode;
        node.state = 3;
        setOwnerNavigator(node);
        Log.event((short) 56, "s", Log.join(new String[]{"m=" + getModeCode(), "c=" + this.navigator.getCount()}));
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < this.navigator.getCount(); i++) {
            LatLng coord = this.navigator.getItem(i).getPosition();
            if (coord != null) {
                minX = Math.min(coord.x, minX);
                maxX = Math.max(coord.x, maxX);
                minY = Math.min(coord.y, minY);
                maxY = Math.max(coord.y, maxY);
            }
        }
        // With no positioned items the extents stay at the sentinels, and the subtraction
        // overflows.
        this.contentWidth = maxX - minX;
        this.contentHeight = maxY - minY;
        selectIndex(0);
        // The viewport is only resized to fit the items when resetting and there is more than one
        // location.
        if (asReset && !isOnlyLocation()) {
            this.viewport.onResize(this.contentWidth, this.contentHeight);
        }
    }

    @Override
    public final void paintItems(GraphicsContext g) {
        // Markers are drawn in a first pass so all icons drawn in the second pass sit on top of
        // them.
        if (!this.display.hideMarkers) {
            for (int i = 0; i < this.navigator.getCount(); i++) {
                int index = this.navigator.orderedIndex(i);
                Placemark item = (Placemark) this.navigator.getItem(index);
                if (item != null && item.getPosition() != null) {
                    this.viewport.toScreen(item.getPosition(), this.point);
                    this.metrics.drawMarker(g, item.icon, this.point.x, this.point.y);
                }
            }
        }
        for (int i2 = 0; i2 < this.navigator.getCount(); i2++) {
            int index2 = this.navigator.orderedIndex(i2);
            Tagged item2 = this.navigator.getItem(index2);
            if (item2 != null && item2.getPosition() != null) {
                this.viewport.toScreen(item2.getPosition(), this.point);
                paintItem(g, item2, this.point.x, this.point.y, index2);
            }
        }
    }
}
