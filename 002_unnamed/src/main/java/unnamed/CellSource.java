package unnamed;

/**
 * Map layer showing the entries of a search result: a marker each, the focused entry's bubble
 * (flag 1), its details with links (flag 2) and the list of the page (flag 3). It also sends the
 * searches started from it: the next or previous page, a search near a place.
 */
public final class CellSource extends ScreenBase implements SearchDispatcher {

    private final AppController controller;
    /** The rows of the list view: the entries of the page, then the previous and next page. */
    private Widget[] rows;
    private Widget previousRow;
    private Widget nextRow;

    public CellSource(AppController controller, ViewHost viewport, ViewHost renderer, ConfigSource resources) {
        super(controller, viewport, renderer, resources);
        this.controller = controller;
    }

    private Placemark current() {
        return (Placemark) navigator.getCurrent();
    }

    /** The bubble of the focused entry: its name, address and phone, and how to open its details. */
    public Slider createListView() {
        Placemark place = current();
        String[] lines = {place.getLabel(), place.getFirstNumber(), place.getAddressLine(),
                Platform.isTouch() ? Platform.getString(465) : Platform.getString(109)};
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (!Strings.isEmpty(lines[i])) {
                lines[count++] = lines[i];
            }
        }
        String[] shown = new String[count];
        TextFont[] fonts = new TextFont[count];
        for (int i = 0; i < count; i++) {
            shown[i] = lines[i];
            fonts[i] = i == 0 ? smallFont : font;
        }
        return metrics.createPanel(shown, fonts, 0);
    }

    /** The query that found the entries. */
    public String getLabel() {
        return navigator != null ? route().version : null;
    }

    /** The details of the focused entry: name, address, phone, web link, directions, favourites, the search's options. */
    public void onFocusLost() {
        Placemark place = current();
        focusItem = metrics.createScrollView(true, true, Platform.hasKeyboard());
        focusGroup = (ScrollableContainer) focusItem.getContent();
        createTextRowWith(StyleFactory.createHeaderStyle(), place.getLabel(), focusGroup);
        createFontRow(place.getFirstNumber(), focusGroup);
        createFontRow(place.getSecondNumber(), focusGroup);
        if (!Strings.isEmpty(place.getAddressLine())) {
            createLinkButton(Strings.format(Platform.getString(20), place.getAddressLine()), "tel:" + place.getPhoneDigits(), focusGroup);
        }
        if (!Strings.isEmpty(place.getLink())) {
            createLinkButton(Placemark.getHostPart(place.getLink()), place.getLink(), focusGroup);
        }
        // the place for the directions form: point, text, name, not a saved place, address
        String at = place.getGeometry() + "\u0003" + place.getLabel() + "\u0003" + place.getLabel() + "\u00030\u0003" + place.getFirstNumber();
        createLinkButton(Platform.getString(63), "dirfrom:" + at, focusGroup);
        createLinkButton(Platform.getString(61), "dirto:" + at, focusGroup);
        createLinkButton(Platform.getString(102), "hotkey:", focusGroup);
        createLinkButton(Platform.getString(241), "modifysearch:0", focusGroup);
        focusGroup.scrollToBottom();
        focusGroup.focusFirstItem();
    }

    /** The list of the page: the query, the entries numbered, the previous and the next page when there are more. */
    public void onSecondaryChange() {
        Route route = route();
        focusItem = metrics.createScrollView(true, true, Platform.hasKeyboard());
        focusGroup = (ScrollableContainer) focusItem.getContent();
        createTextRowWith(StyleFactory.createHeaderStyle(), Strings.format(Platform.getString(358), route.version), focusGroup);
        previousRow = route.offset > 0 ? createTextItemDefault(Platform.getString(277), focusGroup) : null;
        rows = new Widget[route.getSize()];
        for (int i = 0; i < rows.length; i++) {
            String number = String.valueOf(route.offset + i + 1);
            rows[i] = createTextItemDefault(Strings.format(Platform.getString(57), number, ((Placemark) route.getEntry(i)).getLabel()), focusGroup);
        }
        nextRow = route.getRemainingSteps() > 0 ? createTextItemDefault(Platform.getString(116), focusGroup) : null;
        createLinkButton(Platform.getString(241), "modifysearch:0", focusGroup);
        focusGroup.scrollToBottom();
        focusGroup.scrollToAndFocus(rows[Math.max(0, route.getIndex())]);
    }

    /** The URL of the focused link, or null. */
    public String getUrl() {
        Widget focused = getFocusedView(focusGroup);
        return focused instanceof LinkButton ? ((LinkButton) focused).url : null;
    }

    /** On the list, an entry opens its bubble and the page rows load their page; else the focused link. */
    public void onSelect() {
        if (navigator.getFlag() == 3) {
            Widget row = focusGroup.getSelected();
            if (row != null && (row == previousRow || row == nextRow)) {
                page(row == nextRow ? 1 : -1);
                return;
            }
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] == row) {
                    selectIndex(i);
                    onShow();
                    display.centerOn(current().getGeometry());
                    return;
                }
            }
        }
        super.onSelect();
    }

    public void setSource(ItemSource src) {
        navigator = src;
    }

    public void onRelease() {
        navigator = null;
        rows = null;
    }

    public int itemWidth(Tagged item) {
        return metrics.getLabelWidth(item.getType());
    }

    public int itemHeight(Tagged item) {
        return metrics.getLabelHeight(item.getType());
    }

    public int itemOffsetX(Tagged item) {
        return itemWidth(item) / 3;
    }

    public int itemOffsetY(Tagged item) {
        return -itemHeight(item) / 2;
    }

    /**
     * '#' opens and closes the list; on the map, select opens the details and the next and
     * previous keys step through the entries, on to the next or previous page at the ends.
     */
    public boolean handleCommand(CharRange key) {
        byte flag = navigator.getFlag();
        if (key.getChar() == '#') {
            if (flag != 3) {
                onReturn();
                refreshFocus();
            } else {
                onShow();
            }
            return true;
        }
        if (flag == 2 || flag == 3) {
            return false;
        }
        if (key.lastCode == 7) {
            if (flag == 0) {
                selectIndex(Math.max(0, navigator.getIndex()));
            }
            onCancel();
            refreshFocus();
            return true;
        }
        int ch = key.getChar();
        if (ch != nextKeyCode && ch != prevKeyCode) {
            return false;
        }
        int index = navigator.getIndex() + (ch == nextKeyCode ? 1 : -1);
        if (index < 0 || index >= navigator.getSize()) {
            return page(index < 0 ? -1 : 1);
        }
        selectIndex(index);
        display.centerOn(current().getGeometry());
        return true;
    }

    /** Asks for the next (1) or the previous (-1) page of the result, when there is one. */
    private boolean page(int step) {
        Route route = route();
        if (step > 0 ? route.getRemainingSteps() <= 0 : route.offset == 0) {
            return false;
        }
        controller.send(route.copyAtOffset((route.getPageCount() + step) * route.getMaxCount()));
        return true;
    }

    public void showRoute(Route route) {
        if (!route.hasStops()) {
            // nothing found: the answer's message (Route.read puts it in serverAddress)
            display.showPlace(route.serverAddress, 2);
            return;
        }
        display.showPlace(null, 0);
        setNavigator(route);
        refreshFocus();
        display.show(this);
    }

    public void showRoute(Route route, boolean select) {
        showRoute(route);
        if (select && route.hasStops()) {
            selectIndex(0);
            display.centerOn(current().getGeometry());
        }
    }

    /** The keys of handleCommand: the next and previous keys and '#', while entries are shown. */
    public boolean handlesKey(short key) {
        return navigator != null && (key == nextKeyCode || key == prevKeyCode || key == '#');
    }

    // nothing records (Dialog.startRecording and stopRecording have no caller), so no history of the entries is kept
    public void startRecording() {
    }

    public void stopRecording() {
    }

    // the sender of searches near a place (SearchDispatcher)

    /** Searches originQuery around the cell (text and secondary name that place). */
    public void dispatchSearch(String originQuery, String text, String secondary, String source, LatLng cell, int x, int y) {
        display.showText(originQuery, 2, 0, -1, new Polygon(cell, viewport.getProjection(), false), source);
    }

    /** The query of the entries shown: the title of the favourites opened from them. */
    public String getQuery() {
        return getLabel();
    }

    private Route route() {
        return (Route) navigator;
    }
}
