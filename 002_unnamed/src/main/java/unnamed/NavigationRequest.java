package unnamed;

/**
 * The search page: a row that opens the text box for a new query, then the recent queries
 * (RecentSearches "queryMemory"), newest first. A query typed or chosen finishes the page, and
 * NavigationController.advanceState sends it; back finishes it with none. message says where the
 * page was opened from ("m" the Menu, "c" the map-centre popup, "o" elsewhere).
 */
public final class NavigationRequest extends BaseComponent {

    private static final String titleText = Platform.getString(349);
    private static final String typeText = Platform.getString(700);
    private static final String recentText = Platform.getString(701);
    private static final String noRecentText = Platform.getString(702);

    public String message;
    private String query;
    private int chosen;

    public NavigationRequest(NavigationController host, MenuListener menu, boolean flag, ChoiceMenu places, CommandBar commands) {
        super(host, menu, typeText, titleText, noRecentText, recentText, commands);
    }

    public int handleInput(InputEvent event) {
        switch (pageModel.hitTestEvent(event)) {
            case -4:
            case -3:
                return handleEvent(CharRange.forIndex(7));
            default:
                return 3;
        }
    }

    public void onShow() {
        super.onShow();
        query = null;
        chosen = -1;
        updateContent();
    }

    public int handleEvent(CharRange key) {
        if (key.lastCode == 8) {
            query = null;
            return 1;
        }
        if (parentNode.getKeyAction(key) != -3) {
            return 3;
        }
        if (isHeaderField(parentNode)) {
            handle.setText("");
            handle.focus();
            return 3;
        }
        // a recent query, newest first as the page lists them
        String text = ScreenBase.getFocusedText(parentNode);
        String[] recent = getDescriptor().getAll();
        for (int i = 0; i < recent.length; i++) {
            if (recent[i].equals(text)) {
                chosen = i;
            }
        }
        return take(text);
    }

    /** The text box's OK: a query that is not blank finishes the page. */
    public void handleEvent(Command2 command, Object source) {
        if (Settings.OK.equals(command) && take(handle.getText()) == 1) {
            host.advanceState();
        }
    }

    private int take(String text) {
        if (Strings.isEmpty(text) || Strings.isEmpty(text.trim())) {
            return 3;
        }
        query = text.trim();
        getDescriptor().addQuery(query);
        return 1;
    }

    public void updateContent() {
        pageModel = Formatter.createBox(true, true);
        parentNode = (ScrollableContainer) pageModel.getContent();
        createHeaderField(parentNode);
        createFields(parentNode);
        parentNode.scrollToBottom();
        parentNode.focusFirstItem();
    }

    public RecentSearches getDescriptor() {
        return RecentSearches.getOrCreate("queryMemory");
    }

    public boolean isOptionEnabled(int index) {
        return false;
    }

    public Command2 getLeftCommand() {
        return Settings.SELECT;
    }

    public Command2 getRightCommand() {
        return Settings.BACK;
    }

    /** True when there is no query to search for (back, or nothing typed). */
    public boolean isComplete() {
        return query == null;
    }

    public String getUrlText() {
        return query;
    }

    /** The index of the recent query chosen, -1 for a typed one. */
    public int getCount() {
        return chosen;
    }
}
