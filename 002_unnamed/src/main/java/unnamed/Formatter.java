package unnamed;

/** Shared by several roles; each group of members is marked with its role. */
public class Formatter implements Persistent {
    // role: page metrics, page boxes and text helpers as dialogs and menus call them
    private static Formatter instance;
    public static int margin;
    public int displayHeight;
    public int headerHeight;
    public int sideMargin;
    public TextFont bodyFont;
    public final Strings stationNames = new Strings();

    public static Formatter getInstance() {
        if (instance == null) {
            instance = new Formatter();
        }
        return instance;
    }

    public static Formatter current() {
        return getInstance();
    }

    /** Returns a full-screen outlined box whose content is a ScrollableContainer (see getContent). */
    public static Slider createBox(boolean titled, boolean scrolling) {
        // gap: build the page box sized to the screen, its content a ScrollableContainer
        return null;
    }

    public static ScrollableContainer createPage(Slider box) {
        // gap: build the scrolling content that fills box
        return null;
    }

    public static int getBarHeight() {
        // gap: return the height of the map screen's status bar
        return 0;
    }

    public static int getSideWidth() {
        // gap: return the width of the map screen's side panel
        return 0;
    }

    /** Text that draws c as a key-cap or icon glyph. */
    public static String format(char c) {
        return String.valueOf((char) 1) + c;
    }

    public static String format(String name) {
        // gap: return name in the form it is shown on screen
        return name;
    }

    public static char glyphFor(ViewHost view) {
        // gap: return the crosshair glyph that suits the view's map type
        return '\ued1a';
    }

    public static void drawDot(GraphicsContext g, int x, int y, int radius) {
        g.fillArc(x - radius, y - radius, radius * 2, radius * 2, 0, 360);
    }

    public static void requestUpdate(Dialog provider) {
        requestUpdate(provider, false);
    }

    public static void requestUpdate(Dialog provider, boolean force) {
        // gap: send the provider's best location to the server, at once when force is set
    }

    /** Index of item among the container's interactive children, or -1. */
    public static int indexOf(Container container, Widget item) {
        int index = 0;
        for (int i = 0; i < container.getColumnCount(); i++) {
            Widget child = container.getChild(i);
            if (child == item) {
                return index;
            }
            if (child.isInteractive()) {
                index++;
            }
        }
        return -1;
    }

    /** The index-th interactive child of the container, or null. */
    public static Widget itemAt(Container container, int index) {
        for (int i = 0; i < container.getColumnCount(); i++) {
            Widget child = container.getChild(i);
            if (child.isInteractive() && index-- == 0) {
                return child;
            }
        }
        return null;
    }

    // role: app state, as navigation calls it
    public void resetFormat() {
        // gap: drop the state kept for the place just chosen
    }

    // role: placemark zoom limits and the image cache, as the data files call them
    public int getMinZoom(byte placemarkType) {
        // gap: return the lowest zoom level at which placemarks of the type are shown
        return 0;
    }

    public int getMaxZoom(byte placemarkType) {
        // gap: return the highest zoom level at which placemarks of the type are shown
        return 22;
    }

    public void clearCache(String path) {
        // gap: drop the cached image loaded from path, so that it is loaded again
    }

    // role: the request that reports a location to the server (built by Polygon.run)
    public Formatter() {
    }

    public Formatter(LatLng location, int accuracy, int level, StampRecord cell, SessionRecord network,
            Dialog source, String name, int serial, boolean enabled, Object extra) {
        // gap: keep the location report for write
    }

    public void write(java.io.DataOutput out) throws java.io.IOException {
        // gap: write the location report
    }

    public boolean read(java.io.DataInput in) throws java.io.IOException {
        // gap: read the server's answer to the location report
        return true;
    }

    public boolean isPressed() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getEventCode() {
        // gap: return the request type of location reports
        return 0;
    }

    // role: a marker drawn on the map tiles (Polygon.draw)
    public int getIconId() {
        // gap: return the marker's icon, or -1
        return -1;
    }

    public int getBadgeId() {
        // gap: return the marker's badge, or -1
        return -1;
    }

    public LatLng getPosition() {
        // gap: return where the marker stands
        return null;
    }

    public int getWidth() {
        // gap: return the marker's width in pixels
        return 0;
    }

    public int getHeight() {
        // gap: return the marker's height in pixels
        return 0;
    }

    public int getStyle(Projection projection) {
        // gap: return the marker's style at the zoom level
        return 0;
    }
    // role: page boxes of the map layers (SelectionEditor)
    public Slider createScrollView(boolean titled, boolean scrolling, boolean keys) {
        // gap: build the layer's popup box; its content a ScrollableContainer
        return createBox(titled, scrolling);
    }

    public Slider createPanel(String[] lines, TextFont[] fonts, int focus) {
        // gap: build the bubble that shows each line in its font
        return null;
    }

    // role: screen and marker metrics of the map layers (ScreenBase.metrics), and the canvas's app
    public int screenWidth;
    public int screenHeight;
    public int softKeyMargin;
    public GlyphProvider glyphProvider;

    public int getSoftKeyWidth() {
        // gap: the width of a soft key button
        return 0;
    }

    public int getSoftKeyHeight() {
        // gap: the height of a soft key button
        return 0;
    }

    public int getViewHeight(boolean titled) {
        // gap: the height left for a page, less the title bar when titled
        return screenHeight;
    }

    public int getMetric(byte id) {
        // gap: the size metric id of the marker images
        return 0;
    }

    public int getLabelWidth(byte type) {
        // gap: the width of the marker of this placemark type
        return 0;
    }

    public int getLabelHeight(byte type) {
        // gap: the height of the marker of this placemark type
        return 0;
    }

    public void paintLabel(GraphicsContext g, byte type, int x, int y, int index) {
        // gap: draw the marker of this placemark type at x, y, numbered by index
    }

    public void paintLabelBase(GraphicsContext g, byte type, int x, int y) {
        // gap: draw the base (shadow) of the marker of this placemark type at x, y
    }

    public Formatter(GameCanvas canvas) {
        // gap: keep the canvas the app draws on
    }

    public void start() {
        // gap: start the app on the canvas
    }

    public void paint(GraphicsContext g) {
        // gap: draw the app's current screen
    }

    public void reportError(Exception e) {
        // gap: show and log an error the canvas caught
    }

    // role: the tab boxes, bubbles and icon cache of the directions screens
    public static int originX;
    public static int originY;
    public RemoteIconCache markerStyle;

    public static ScrollableContainer createContainer(OutlinedBox box) {
        // gap: build the scrolling page that fills the box under its tab row
        return null;
    }

    public static boolean needsSwitcher(OptionList tabs) {
        // gap: true when the tab names do not all fit in the tab row
        return false;
    }

    public Slider createPanel(String[] lines, TextFont[] fonts, int x, int y) {
        // gap: build the bubble that shows each line in its font, pointing at x, y
        return null;
    }

    public Slider createSlider(Widget content) {
        // gap: build the bubble that shows content over the map
        return null;
    }
}
