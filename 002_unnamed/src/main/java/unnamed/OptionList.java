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

    /** The row of tab names above the page. */
    private int tabHeight() {
        return font.getHeight() + 4;
    }

    public int getInsetTop() {
        return LAST_COLOR_INDEX + tabHeight();
    }

    /** Left and right choose the tab before or after the chosen one; the other keys go to the page. */
    public int getKeyAction(CharRange key) {
        if ((key.lastCode == 3 || key.lastCode == 4) && tabs.size() > 1) {
            selectedIndex = (selectedIndex + (key.lastCode == 4 ? 1 : tabs.size() - 1)) % tabs.size();
            return 0;
        }
        return super.getKeyAction(key);
    }

    /** The box, the page, and above it the row of tab names in font, the chosen one marked. */
    public void paint(GraphicsContext g, int x, int y) {
        g.setPaintColor(outlineColors[LAST_COLOR_INDEX]);
        g.fillRect(x, y, width, height);
        super.paint(g, x, y);
        int tabWidth = getAvailableWidth() / Math.max(1, tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            int left = x + getInsetLeft() + i * tabWidth;
            g.setPaintColor(i == selectedIndex ? outlineColors[1] : outlineColors[2]);
            g.fillRect(left, y + LAST_COLOR_INDEX, tabWidth - 1, tabHeight());
            ((GraphicsContext) tabs.elementAt(i)).drawLabelOn(g, left + 2, y + LAST_COLOR_INDEX + 2);
        }
        for (int i = 0; i < LAST_COLOR_INDEX; i++) {
            g.setPaintColor(outlineColors[i]);
            g.drawRect(x + i, y + i, width - i * 2, height - i * 2);
        }
    }

    /** The height left for the page under the row of tab names. */
    public int getSegmentCount() {
        return height - LAST_COLOR_INDEX * 2 - tabHeight();
    }
}
