package unnamed;

/** Page that takes a search query (the "search" page the host opens with a message code). */
public final class NavigationRequest extends AbstractPage {

    public String message;

    public NavigationRequest(NavigationController host, MenuListener menu, boolean flag, ChoiceMenu places, CommandBar commands) {
        super(host, menu);
    }

    public void paint(GraphicsContext graphics) {
        // gap: paint this page
    }

    public int handleInput(InputEvent event) {
        // gap: handle a pointer event; return a page result code
        return 3;
    }

    public boolean canHandle(boolean flag) {
        // gap: advance animation; true when a repaint is needed
        return false;
    }

    public void onShow() {
        // gap: build the page's view
    }

    public int handleEvent(CharRange key) {
        // gap: handle a key; return a page result code
        return 3;
    }

    public void onHide() {
        // gap: drop the page's view
    }

    public void refresh() {
        // gap: lay the view out again
    }

    public boolean isComplete() {
        // gap: true when the query needs no search (empty, or handled on the page)
        return true;
    }

    public String getUrlText() {
        // gap: the query text to search for
        return null;
    }

    public int getCount() {
        // gap: the index of the chosen suggestion, -1 for none
        return -1;
    }
}
