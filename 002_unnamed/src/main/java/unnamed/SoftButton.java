package unnamed;

/** A touch soft key drawn on the map: an arrow shown as an icon glyph, or a bar with a text label. */
public class SoftButton extends Widget {

    public final char icon;
    public final char pressedIcon;
    public final String label;
    private boolean held;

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

    /** The key as the app's own soft-key bar is drawn: dark, its icon or label light, grey when not enabled. */
    public void paint(GraphicsContext g, int left, int top) {
        g.setPaintColor(enabled ? 0x303030 : 0x808080);
        g.fillRect(left, top, width, height);
        if (label != null) {
            TextFont font = Formatter.getInstance().bodyFont;
            g.setPaintColor(enabled ? 0xffffff : 0xc0c0c0);
            g.setStyle(font);
            g.drawText(label, left + (width - font.stringWidth(label)) / 2, top + (height - font.getHeight()) / 2);
        } else {
            TextItem2.drawCenteredGlyph(g, left + width / 2, top + height / 2, held && enabled ? pressedIcon : icon);
        }
    }

    /** A press holds the key (-2); its release is a tap (3), unless the key is not enabled. */
    public int findCellAt(InputEvent event, int localX, int localY) {
        boolean tap = event.isUp() && held && enabled;
        held = !event.isUp();
        invalidateAll();
        return tap ? 3 : -2;
    }
}
