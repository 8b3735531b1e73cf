package unnamed;

/** A touch soft key drawn on the map: an arrow shown as an icon glyph, or a bar with a text label. */
public class SoftButton extends Widget {

    public final char icon;
    public final char pressedIcon;
    public final String label;

    public SoftButton(int x, int y, char icon, char pressedIcon) {
        super(x, y, 0, 0);
        this.icon = icon;
        this.pressedIcon = pressedIcon;
        this.label = null;
    }

    public SoftButton(int x, int y, int width, int height, String label) {
        super(x, y, width, height);
        this.icon = 0;
        this.pressedIcon = 0;
        this.label = label;
    }

    public void hide() {
        setVisible(false);
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void resize(int width, int height) {
        setSize(width, height);
    }

    public void paintAt(GraphicsContext g, int left, int top) {
        paintIfOverlaps(g, left, top);
    }

    public void paint(GraphicsContext g, int left, int top) {
        // gap: draw the key: its icon (the pressed icon while held, dimmed when not enabled) or its label
    }

    public int findCellAt(InputEvent event, int localX, int localY) {
        // gap: return -2 while the key is held and 3 when a tap on it is released
        return -1;
    }
}
