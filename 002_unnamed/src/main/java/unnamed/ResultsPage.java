/*
 * Lists per-stop details from a Directions result in one scrolling box. There is a title first.
 * Each visible or highlighted route item whose platform record has field 17 then gets a heading
 * and rows built from the records that field points to. bind stores the data and activates the
 * page, whose onShow builds the list, and onHide drops the box. Key code 7 on a focused link
 * button opens its URL through the navigator.
 */
package unnamed;

public final class ResultsPage extends AbstractPage {

    private static final TextFont headerFont = StyleFactory.createPlainStyle(false);
    private static final TextFont titleFont = StyleFactory.createHeaderStyle();
    private static final TextFont bodyFont = StyleFactory.createBoldStyle(false);
    private static final TextFont nameFont = StyleFactory.createBoldStyle(false);
    private static final String title = Platform.getString(7);
    private Directions data;
    private OutlinedBox delegate;
    private ScrollableContainer content;
    private Listener3 navigator;

    public ResultsPage(NavigationController controller, Listener3 navigator) {
        super(controller, null);
        this.navigator = navigator;
    }

    private void rebuildList() {
        // The list is built only while active. bind sets data before calling activate, and
        // activate sets active before onShow, so the first build sees both.
        if (active) {
            this.delegate = this.factory.createBox(false, true);
            this.content = (ScrollableContainer) this.delegate.getContent();
            ScreenBase.createColoredTextRow(this.content, title, titleFont);
            Route route = this.data.getRoute();
            boolean started = false;
            for (int index = 0; index < route.getItemCount(); index++) {
                RouteItem item = route.getItem(index);
                if (item.isVisible() || item.isHighlighted()) {
                    RecordStream attributes = item.platform.record;
                    if (attributes.hasField(17)) {
                        // A 4-pixel spacer separates groups but none goes before the first.
                        if (started) {
                            ScreenBase.addSpacer(this.content, 4);
                        } else {
                            started = true;
                        }
                        String name = Formatter.format(this.factory.stationNames.find(item.platform.getStepId()));
                        // Platform.fitFont picks the heading font for this name, and that font is
                        // used for the whole heading row.
                        TextFont nameStyle = Platform.fitFont(nameFont, name, 1, 1);
                        String heading = new StringBuffer().append(name).append(" ").append(item.platform.getDescription()).toString();
                        ScreenBase.createTextRow(this.content, heading, -16777216, nameStyle, true);
                        // Field 17 may repeat. Each value indexes a record in data, whose optional
                        // fields 1, 2 and 3 give a colored row, a plain row and a link.
                        for (int j = 0; j < attributes.getCount(17); j++) {
                            int infoIndex = attributes.getInt(17, j);
                            RecordStream info = this.data.getRecord(infoIndex);
                            if (info.hasField(1)) {
                                ScreenBase.createTextRowWithValue(this.content, info.getString(1), -5636096, ResultsPage.bodyFont);
                            }
                            if (info.hasField(2)) {
                                ScreenBase.createPlainTextRow(this.content, info.getString(2));
                            }
                            if (info.hasField(3)) {
                                String address = info.getString(3);
                                // A blank address adds no link.
                                if (!Strings.isBlank(address)) {
                                    // A scheme is added only when the address does not already
                                    // start with http: or https:, ignoring case.
                                    if (!address.toLowerCase().startsWith("http:") && !address.toLowerCase().startsWith("https:")) {
                                        address = new StringBuffer().append("http://").append(address).toString();
                                    }
                                    String[] parts = Screen.splitUrl(address);
                                    // The link is placed at x 4 with the content's full width,
                                    // using the two parts from splitUrl.
                                    Widget link = new LinkButton(4, 0, contentWidth(), headerFont, parts[1], parts[0], 4);
                                    link.enabled = true;
                                    this.content.appendChild(link);
                                }
                            }
                        }
                    }
                }
            }
            this.content.focusFirstItem();
        }
    }

    public final void refresh() {
        rebuildList();
    }

    public final void onShow() {
        rebuildList();
    }

    public final void onHide() {
        this.delegate = null;
        this.content = null;
    }

    public final void paint(GraphicsContext graphics) {
        this.delegate.paintIfOverlaps(graphics, 0, 0);
    }

    public final int handleInput(InputEvent event) {
        // A hit-test result of -3 goes through handleEvent as the key from CharRange.forIndex(7),
        // so a tap acts like that key.
        switch (this.delegate.hitTestEvent(event)) {
            case -3:
                return handleEvent(CharRange.forIndex(7));
            case -2:
                return 3;
            default:
                return 4;
        }
    }

    public final int handleEvent(CharRange key) {
        // Code 8 returns 1 without reaching the box. Every other key, including the link-opening
        // code 7, is passed on to the box and returns 3.
        if (key.lastCode == 8) {
            return 1;
        }
        if (key.lastCode == 7) {
            Widget link = content.getIfAttached();
            if (link instanceof LinkButton) {
                DirectionsPanel.logAl("cl");
                this.navigator.openExternal(((LinkButton) link).url);
            }
        }
        this.delegate.getKeyAction(key);
        return 3;
    }

    public final Command2 getLeftCommand() {
        if (!Platform.isTouchEnabled()) {
            return Settings.SELECT;
        }
        return null;
    }

    public final Command2 getRightCommand() {
        return Settings.CANCEL;
    }

    private int contentWidth() {
        return this.content.getContentWidth();
    }

    public final void bind(Directions data) {
        this.data = data;
        super.activate();
    }

    public final boolean canHandle(boolean flag) {
        return recordElapsed(this.delegate);
    }
}
