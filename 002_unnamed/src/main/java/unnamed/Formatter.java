package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class Formatter implements Persistent {
    // page metrics, page boxes and text helpers as dialogs and menus call them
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
        Formatter f = getInstance();
        int top = titled ? f.bodyFont.getHeight() + 4 : 0;
        Slider box = new Slider(0, top, f.screenWidth, f.getViewHeight(titled), false);
        box.setContent(createPage(box));
        return box;
    }

    /** The scrolling content that fills box inside its outline. */
    public static ScrollableContainer createPage(Slider box) {
        return new ScrollableContainer(box.getInsetLeft(), box.getInsetTop(), box.getAvailableWidth(), box.getSegmentCount(), Platform.isTouch());
    }

    /** The height of the soft-key bar at the bottom of the map screen. */
    public static int getBarHeight() {
        return getInstance().headerHeight;
    }

    /** The map screen has no side panel. */
    public static int getSideWidth() {
        return 0;
    }

    /** Text that draws c as a key-cap or icon glyph. */
    public static String format(char c) {
        return String.valueOf((char) 1) + c;
    }

    /** name as one unbroken piece of a line (its spaces made non-breaking); null gives "". */
    public static String format(String name) {
        return name == null ? "" : name.replace(' ', '\u00a0');
    }

    /** The crosshair glyph drawn at the centre of the map. */
    public static char glyphFor(ViewHost view) {
        return '\ued1a';
    }

    public static void drawDot(GraphicsContext g, int x, int y, int radius) {
        g.fillArc(x - radius, y - radius, radius * 2, radius * 2, 0, 360);
    }

    public static void requestUpdate(Dialog provider) {
        requestUpdate(provider, false);
    }

    // nothing registers the listener that calls it (Dialog.createListener has no caller), and no report is built (see below)
    public static void requestUpdate(Dialog provider, boolean force) {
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

    // app state, as navigation calls it
    /** A favourite place was chosen: the map view keeps its centre itself, and nothing else is kept for it. */
    public void resetFormat() {
    }

    // placemark zoom limits and the image cache, as the data files call them
    // Placemark.getMinZoom and getMaxZoom have no caller: placemarks of every type show at every zoom level
    public int getMinZoom(byte placemarkType) {
        return 0;
    }

    public int getMaxZoom(byte placemarkType) {
        return 22;
    }

    // its caller HttpJob.cacheFile runs only from Route.prefetch, which nothing calls, and no image is cached here
    public void clearCache(String path) {
    }

    // the request that reports a location to the server (built by Polygon.run)
    // Plain: nothing reaches it (see requestUpdate), and the code holds no request type or layout for the report.
    public Formatter() {
    }

    public Formatter(LatLng location, int accuracy, int level, StampRecord cell, SessionRecord network,
            Dialog source, String name, int serial, boolean enabled, Object extra) {
    }

    public void write(java.io.DataOutput out) throws java.io.IOException {
    }

    public boolean read(java.io.DataInput in) throws java.io.IOException {
        return true;
    }

    public boolean isPressed() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getEventCode() {
        return 0;
    }

    // a marker drawn on the map tiles (Polygon.draw)
    // Plain: a Formatter is no Scrollable, so it is never among the overlays; as a marker it has no icon nor badge, and is skipped.
    public int getIconId() {
        return -1;
    }

    public int getBadgeId() {
        return -1;
    }

    public LatLng getPosition() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getStyle(Projection projection) {
        return 0;
    }
    // page boxes of the map layers (SelectionEditor)
    /** The layer's box over the map, its content a ScrollableContainer; with keys, the soft-key row fits below it. */
    public Slider createScrollView(boolean titled, boolean scrolling, boolean keys) {
        Slider box = createBox(titled, scrolling);
        if (keys) {
            box.setHeight(box.height - getSoftKeyHeight());
            box.setContent(createPage(box));
        }
        return box;
    }

    /** The bubble that shows each line in its font; the layer points it at its entry. */
    public Slider createPanel(String[] lines, TextFont[] fonts, int focus) {
        return createPanel(lines, fonts, -1, -1);
    }

    // screen and marker metrics of the map layers (ScreenBase.metrics), and the canvas's app
    public int screenWidth;
    public int screenHeight;
    public int softKeyMargin;
    public GlyphProvider glyphProvider;

    /** Sets the metrics for a screen of this size: the soft-key bar, the fonts, the page sizes. */
    public void layout(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        displayHeight = height;
        sideMargin = width;
        TextItem2.SCREEN_WIDTH = width;
        bodyFont = StyleFactory.createPlainStyle(true);
        headerHeight = bodyFont.getHeight() + 4;
        // the map (and its crosshair's centre) is the screen above the soft-key bar
        TextItem2.SCREEN_HEIGHT = height - headerHeight;
        // a layer's touch arrows sit on the row above the soft-key bar, which is painted over the layers
        softKeyMargin = headerHeight;
        margin = 4;
    }

    public int getSoftKeyWidth() {
        return screenWidth / 4;
    }

    public int getSoftKeyHeight() {
        return headerHeight;
    }

    /** The height left for a page above the soft-key bar, less the title bar when titled. */
    public int getViewHeight(boolean titled) {
        return displayHeight - headerHeight - (titled ? bodyFont.getHeight() + 4 : 0);
    }

    /** The size of the marker images (every metric id: the markers are one size). */
    public int getMetric(byte id) {
        return MARKER;
    }

    public int getLabelWidth(byte type) {
        return MARKER;
    }

    public int getLabelHeight(byte type) {
        return MARKER + MARKER / 2;
    }

    /** A pin whose tip is at x, y: a disc in the colour of the type, numbered by index when it is above 0. */
    public void paintLabel(GraphicsContext g, byte type, int x, int y, int index) {
        int top = y - getLabelHeight(type);
        g.setPaintColor(0x404040);
        g.fillTriangle(x - MARKER / 4, top + MARKER / 2, x + MARKER / 4, top + MARKER / 2, x, y);
        g.setPaintColor(ScreenBase.OUTLINE_COLORS[type & 3]);
        g.fillArc(x - MARKER / 2, top, MARKER, MARKER, 0, 360);
        g.setPaintColor(0x404040);
        g.drawArc(x - MARKER / 2, top, MARKER - 1, MARKER - 1, 0, 360);
        if (index > 0) {
            String number = String.valueOf(index);
            g.setPaintColor(0xffffff);
            g.setStyle(bodyFont);
            g.drawText(number, x - bodyFont.stringWidth(number) / 2, top + (MARKER - bodyFont.getHeight()) / 2);
        }
    }

    /** The pin's shadow on the map at x, y. */
    public void paintLabelBase(GraphicsContext g, byte type, int x, int y) {
        g.setPaintColor(0x808080);
        g.fillArc(x - MARKER / 3, y - 2, MARKER * 2 / 3, 5, 0, 360);
    }

    private static final int MARKER = 14;

    /** The main controller that the canvas hands its start, painting, keys and errors to. */
    public static AppController app;

    public Formatter(GameCanvas canvas) {
        // the main controller keeps the canvas
    }

    public void start() {
        app.start();
    }

    public void paint(GraphicsContext g) {
        app.paint(g);
    }

    public void reportError(Exception e) {
        app.reportError(e);
    }

    public void keyPressed(int keyCode, boolean repeated) {
        app.keyPressed(keyCode, repeated);
    }

    public void pointer(int kind, int x, int y) {
        app.pointer(kind, x, y);
    }

    // the tab boxes, bubbles and icon cache of the directions screens
    public static int originX;
    public static int originY;
    public RemoteIconCache markerStyle;

    /** The scrolling page that fills the box under its tab row. */
    public static ScrollableContainer createContainer(OutlinedBox box) {
        return new ScrollableContainer(box.getInsetLeft(), box.getInsetTop(), box.getAvailableWidth(), box.getSegmentCount(), Platform.isTouch());
    }

    /** The tab names do not all fit in the tab row. */
    public static boolean needsSwitcher(OptionList tabs) {
        int width = 0;
        for (int i = 0; i < tabs.getItems().size(); i++) {
            width += ((GraphicsContext) tabs.getItems().elementAt(i)).getTextWidth() + 4;
        }
        return width > tabs.getAvailableWidth();
    }

    /** The bubble that shows each line in its font, pointing at x, y. */
    public Slider createPanel(String[] lines, TextFont[] fonts, int x, int y) {
        int width = 0;
        GridLayout column = GridLayout.ofSpacing(0);
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fonts[i].stringWidth(lines[i]));
        }
        for (int i = 0; i < lines.length; i++) {
            column.addChild(new TextItem2(0, 0, width + 1, fonts[i], lines[i]));
        }
        Slider bubble = new Slider(0, 0, width + 1 + OutlinedBox.LAST_COLOR_INDEX * 2, screenHeight / 2, false);
        bubble.setContent(column);
        bubble.setMarkerRange(x, y);
        return bubble;
    }

    /** The bubble that shows content over the map, at most half the screen high. */
    public Slider createSlider(Widget content) {
        Slider bubble = new Slider(0, 0, content.width + OutlinedBox.LAST_COLOR_INDEX * 2, screenHeight / 2, false);
        bubble.setContent(content);
        return bubble;
    }
}
