package unnamed;

/** Shared by several roles; each group of members is marked with its role. */
public class ViewHost {
    // role: request dispatcher singleton, as dialogs and menus reach it
    private static ViewHost instance;

    public static ViewHost getInstance() {
        if (instance == null) {
            instance = new ViewHost();
        }
        return instance;
    }

    public static ViewHost getHost() {
        return getInstance();
    }

    public static ViewHost getStore() {
        return getInstance();
    }

    public void put(String key, String value) {
        // gap: keep the property and send it with every request
    }

    // role: map view and status bar, as dialogs and menus call them
    public LatLng getCenterCell() {
        // gap: return the geographic point at the centre of the map
        return null;
    }

    public void onResize(int spanX, int spanY) {
        // gap: zoom the map so that a span of spanX by spanY fits on screen
    }

    public void setStatus(String text) {
        // gap: show text in the status bar, or clear it when null
    }

    // role: map view and status bar, as navigation calls them
    public void showStatus(String text, int mode) {
        // gap: show text in the status bar in the given mode
    }

    public void panTo(int dx, int dy) {
        // gap: move the map by dx, dy pixels
    }

    public void setCell(LatLng cell) {
        // gap: centre the map on the geographic point
    }

    // role: request dispatcher, as the data files reach it
    public void enqueue(Persistent request) {
        // gap: queue the request for the next batch sent to the server
    }

    public void submit(HttpJob job) {
        enqueue(job);
    }

    // role: tile manager, as TileRequest calls it
    private final java.util.Hashtable tileCache = new java.util.Hashtable();

    public int resourceFor() {
        // gap: return the request type of tile requests
        return 0;
    }

    public ViewHost getCallback() {
        // gap: return the view to tell when tiles arrive, or null
        return null;
    }

    public void notifyChanged() {
        // gap: repaint the map with the tiles that arrived
    }

    public void updateProgress(int tiles) {
        // gap: show how many tiles of the request have arrived
    }

    public java.util.Hashtable getTileCache() {
        return tileCache;
    }

    // role: map view, as the map layers call it
    public long[] projectPolygon(Polygon polygon, Projection projection) {
        // gap: the polygon's outline in screen pixels at this projection, cached per polygon
        return null;
    }

    public long[] projectRegion(Region region, Projection projection) {
        // gap: the region's outline in screen pixels at this projection, cached per region
        return null;
    }

    public Projection getProjection() {
        // gap: the map's current projection (zoom and origin)
        return null;
    }

    public void projectCell(LatLng cell, ScreenPoint point) {
        // gap: put the screen position of the geographic point into point
    }

    // role: map view, status bar and request dispatcher, as the directions files and Route call them
    public long seed;

    public ScreenPoint project(LatLng cell) {
        ScreenPoint point = new ScreenPoint();
        projectCell(cell, point);
        return point;
    }

    public String getFocusedKey() {
        // gap: return the key of the map item in focus, or null
        return null;
    }

    public void setProjection(Projection projection) {
        // gap: zoom the map to the projection
    }

    public int getWidth() {
        // gap: return the width of the map view in pixels
        return 0;
    }

    public int getHeight() {
        // gap: return the height of the map view in pixels
        return 0;
    }

    public void paint(GraphicsContext g) {
        // gap: draw the status bar over the page
    }

    public void write(int type, byte[] data, boolean flag, boolean flag2) {
        // gap: send data as a request of the type with the next batch
    }
}
