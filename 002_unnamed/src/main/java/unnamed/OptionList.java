package unnamed;

import java.util.Vector;

/** A box of tabs: each tab is a GraphicsContext naming its page, and the chosen tab's page fills the box. */
public final class OptionList extends OutlinedBox {

    private final TextFont font;
    private Vector tabs = new Vector();
    public int selectedIndex;

    public OptionList(int x, int y, int width, int height, TextFont font, boolean flag) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setTabs(Vector tabs) {
        this.tabs = tabs;
    }

    public Vector getItems() {
        return tabs;
    }

    public void setFlagIndex(int index) {
        selectedIndex = index;
        removeAll();
        addChild(getView());
    }

    /** The page of the chosen tab. */
    public Widget getView() {
        return ((GraphicsContext) tabs.elementAt(selectedIndex)).parent;
    }

    public Widget getContent() {
        return getView();
    }

    public int getKeyAction(CharRange key) {
        // gap: move selectedIndex on the left and right keys (not -3); other keys go to the page
        return super.getKeyAction(key);
    }

    public void paint(GraphicsContext g, int x, int y) {
        // gap: draw the row of tab names in font, the chosen one marked, above the page
        super.paint(g, x, y);
    }

    public int getSegmentCount() {
        // gap: return the height left for the page under the row of tab names drawn in font
        return height;
    }
}
