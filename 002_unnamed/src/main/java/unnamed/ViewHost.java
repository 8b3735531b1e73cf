package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Serves several uses; a comment heads each group of members. */
public class ViewHost implements Runnable, MapCanvas {
    // request dispatcher singleton, as dialogs and menus reach it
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

    private final Hashtable properties = new Hashtable();

    public void put(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    // map view and status bar, as dialogs and menus call them
    private Listener3 display;
    private LatLng center;
    private Projection projection;
    private int width;
    private int height;
    private String status;

    /** Sets the view going: the controller to repaint, the screen size, the first centre and zoom. */
    public void start(Listener3 display, int width, int height, LatLng center, Projection projection) {
        this.display = display;
        this.width = width;
        this.height = height;
        this.center = center;
        this.projection = projection;
        loadTiles();
        requestTiles();
    }

    public LatLng getCenterCell() {
        return center;
    }

    /** Zooms in as far as the span (microdegrees) still fits on the screen. */
    public void onResize(int spanX, int spanY) {
        Projection p = Projection.forZoom(22);
        while (p.next() != null && ((long) spanX * p.size / 360000000L > width || (long) spanY * p.size / 180000000L > height)) {
            p = p.next();
        }
        setProjection(p);
    }

    /** A page's prompt; clearing it leaves a message shown since (showStatus) in place. */
    public void setStatus(String text) {
        if (text != null || prompt) {
            showStatus(text, 0);
            prompt = text != null;
        }
    }

    private boolean prompt;

    // map view and status bar, as navigation calls them
    public void showStatus(String text, int mode) {
        status = text;
        prompt = false;
        message = mode == 2;
        repaint();
    }

    /** A message (mode 2) is shown until the next key or tap. */
    private boolean message;

    public void clearMessage() {
        if (message) {
            showStatus(null, 0);
        }
    }

    public void panTo(int dx, int dy) {
        setCell(center.offsetBy(dx, dy, projection));
    }

    public void setCell(LatLng cell) {
        if (cell != null) {
            center = cell;
            requestTiles();
        }
    }

    // request dispatcher, as the data files reach it
    private final Vector queue = new Vector();
    private Thread sender;
    private final HttpJob connections = new HttpJob();
    /** The controller's event queue; a failed request is shown through its error dialogs. */
    public GraphicsContext events;

    /** Queues the request; the sender thread posts what is queued in one envelope. */
    public void enqueue(Persistent request) {
        synchronized (queue) {
            queue.addElement(request);
            if (sender == null) {
                sender = new Thread(this);
                sender.start();
            }
            queue.notifyAll();
        }
    }

    public void submit(HttpJob job) {
        enqueue(job);
    }

    /** Drops the requests not sent yet (the app ends). */
    public void cancel() {
        synchronized (queue) {
            queue.removeAllElements();
        }
    }

    public void run() {
        while (true) {
            Persistent[] batch;
            try {
                synchronized (queue) {
                    while (queue.isEmpty()) {
                        queue.wait();
                    }
                }
                // the requests made in the same moment go together
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (queue) {
                batch = new Persistent[queue.size()];
                queue.copyInto(batch);
                queue.removeAllElements();
            }
            try {
                send(batch);
            } catch (Exception e) {
                fail(batch, e);
            }
        }
    }

    /** Posts the envelope (PROTOCOL.md) and hands each answer to its request, in the order sent. */
    private void send(Persistent[] batch) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        for (int i = 0; i < batch.length; i++) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            batch[i].write(new DataOutputStream(body));
            out.writeByte(batch[i].getEventCode());
            out.writeInt(body.size());
            body.writeTo(out);
        }
        HttpJob http;
        try {
            http = connections.open(Route.getInstance().getServerAddress(), true);
        } catch (IOException e) {
            // the next envelope tries the other way (direct or gateway) where the device has both
            connections.toggleMode();
            throw e;
        }
        try {
            http.setHeader("Content-Type", "application/binary");
            DataOutputStream post = http.openOutput();
            bytes.writeTo(post);
            post.close();
            if (http.getResponseCode() != 200) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            DataInputStream in = http.openInput();
            if (in.readUnsignedShort() != 1) {
                throw new IOException("protocol version");
            }
            for (int i = 0; i < batch.length; i++) {
                if (in.readUnsignedByte() != batch[i].getEventCode()) {
                    throw new IOException("answer out of order");
                }
                byte[] answer = new byte[in.readInt()];
                in.readFully(answer);
                if (answer.length > 0) {
                    try {
                        batch[i].read(new DataInputStream(new ByteArrayInputStream(answer)));
                    } catch (Exception e) {
                        Log.error("Request", e);
                    }
                }
            }
            in.close();
            // the NetWorks flag: the network works, so the way that worked stays (toggleMode no longer switches) and is remembered
            connections.setNetworks(false);
        } finally {
            http.close();
        }
    }

    /** A failed envelope fails each of its requests: tiles are asked for again later, a file's callback, a page and a cell lookup's listener are told, and the error is shown (not for a cell lookup). */
    private void fail(Persistent[] batch, Exception e) {
        Log.error("Request", e);
        boolean shown = false;
        for (int i = 0; i < batch.length; i++) {
            if (batch[i] instanceof TileRequest) {
                forget((TileRequest) batch[i]);
            } else if (batch[i] instanceof HttpJob) {
                ((HttpJob) batch[i]).fail();
            } else if (batch[i] instanceof Polygon) {
                // a cell lookup: its listener is told (no result); it asks again every 5 s, with no alert each time
                ((Polygon) batch[i]).fail();
                continue;
            }
            shown |= batch[i].isEnabled();
        }
        if (shown && events != null) {
            events.showDialog(3, false);
        }
    }

    // tile manager, as TileRequest calls it
    private final java.util.Hashtable tileCache = new java.util.Hashtable();
    private static final int CACHE_SIZE = 64;

    public int resourceFor() {
        return 26;
    }

    public ViewHost getCallback() {
        return display != null ? this : null;
    }

    public void notifyChanged() {
        repaint();
    }

    public void updateProgress(int tiles) {
        repaint();
    }

    public java.util.Hashtable getTileCache() {
        return tileCache;
    }

    /** Keeps the tiles that arrived in the record "TileCache": int count, then a FlashRecord and the image bytes each. */
    public void flush() {
        try {
            Vector kept = new Vector();
            for (Enumeration e = tileCache.elements(); e.hasMoreElements();) {
                Tile tile = (Tile) e.nextElement();
                if (tile.getSize() > 0) {
                    kept.addElement(tile);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(kept.size());
            for (int i = 0; i < kept.size(); i++) {
                Tile tile = (Tile) kept.elementAt(i);
                new FlashRecord(tile).write(out);
                out.write(tile.getData());
            }
            Platform.current().storage().updateRecord(bytes.toByteArray(), "TileCache");
        } catch (IOException e) {
            Log.error("Tiles", e);
        }
    }

    /** Puts the tiles kept by flush back in the cache. */
    private void loadTiles() {
        byte[] bytes = Platform.current().storage().readFile("TileCache");
        if (bytes != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                for (int n = in.readInt(); n > 0; n--) {
                    FlashRecord record = FlashRecord.read(in);
                    byte[] data = new byte[record.getSize() - 12];
                    in.readFully(data);
                    Tile tile = new Tile(record.body);
                    tile.setData(data);
                    tile.timeMillis = record.getTimeMillis();
                    tileCache.put(tile.key, tile);
                }
            } catch (IOException e) {
                Log.error("Tiles", e);
            }
        }
    }

    /** The tile of the key, from the cache, or new and put in the request when it is not there. */
    private Tile getTile(TileKey key, TileRequest request, int priority) {
        Tile tile = (Tile) tileCache.get(key);
        if (tile == null) {
            tile = new Tile(key);
            tileCache.put(key, tile);
            request.addTile(tile, priority);
        }
        tile.timeMillis = System.currentTimeMillis();
        return tile;
    }

    /** Asks the server for the tiles of the view that are not in the cache, the nearest first. */
    private void requestTiles() {
        TileRequest request = new TileRequest(this);
        int left = originX();
        int top = originY();
        int cx = (left + width / 2) >> 7;
        int cy = (top + height / 2) >> 7;
        for (int y = top >> 7; y <= (top + height - 1) >> 7; y++) {
            for (int x = left >> 7; x <= (left + width - 1) >> 7; x++) {
                TileKey key = new TileKey(TileKey.defaultZoom(), x, y, projection);
                if (!key.isOutOfBounds()) {
                    getTile(key, request, Math.abs(x - cx) + Math.abs(y - cy));
                }
            }
        }
        trimCache();
        if (!request.getTiles().isEmpty()) {
            enqueue(request);
        }
        repaint();
    }

    private void forget(TileRequest request) {
        for (Enumeration e = request.getTiles().elements(); e.hasMoreElements();) {
            Tile tile = (Tile) e.nextElement();
            if (tileCache.get(tile.key) == tile) {
                tileCache.remove(tile.key);
            }
        }
    }

    /** Drops the tiles used longest ago while the cache holds more than it may. */
    private void trimCache() {
        while (tileCache.size() > CACHE_SIZE) {
            Tile oldest = null;
            for (Enumeration e = tileCache.elements(); e.hasMoreElements();) {
                Tile t = (Tile) e.nextElement();
                if (oldest == null || t.timeMillis < oldest.timeMillis) {
                    oldest = t;
                }
            }
            tileCache.remove(oldest.key);
        }
    }

    // map view, as the map layers call it
    private final Hashtable projected = new Hashtable();

    /** The polygon's points in world pixels at this projection, cached per polygon. */
    public long[] projectPolygon(Polygon polygon, Projection projection) {
        Polygon renderer = (Polygon) projected.get(polygon);
        if (renderer == null) {
            renderer = new Polygon(new Scrollable[] {polygon});
            projected.put(polygon, renderer);
        }
        return renderer.getCoordsFor(polygon, projection);
    }

    /** The region's outline in world pixels at this projection, cached per region. */
    public long[] projectRegion(Region region, Projection projection) {
        return projectPolygon(region, projection);
    }

    /** The route overlays drawn on the tiles (Polygon's tile overlay renderer), or null. */
    private Polygon overlays;

    public void setOverlays(Scrollable[] overlays) {
        this.overlays = overlays == null || overlays.length == 0 ? null : new Polygon(overlays);
        repaint();
    }

    public Projection getProjection() {
        return projection;
    }

    public void projectCell(LatLng cell, ScreenPoint point) {
        point.x = cell.toPixelX(projection) - originX();
        point.y = cell.toPixelY(projection) - originY();
    }

    /** The world pixel at the left and the top edge of the view. */
    private int originX() {
        return center.toPixelX(projection) - width / 2;
    }

    private int originY() {
        return center.toPixelY(projection) - height / 2;
    }

    /** Draws the tiles of the view; a tile still on its way is left blank. */
    public void drawMap(GraphicsContext g) {
        g.setPaintColor(0xe8e8e8);
        g.fillRect(0, 0, width, height);
        int left = originX();
        int top = originY();
        for (int y = top >> 7; y <= (top + height - 1) >> 7; y++) {
            for (int x = left >> 7; x <= (left + width - 1) >> 7; x++) {
                Tile tile = (Tile) tileCache.get(new TileKey(TileKey.defaultZoom(), x, y, projection));
                BitmapImage image = tile != null ? tile.getImage() : null;
                if (image != null) {
                    g.drawImageAt(image, (x << 7) - left, (y << 7) - top);
                }
                if (overlays != null) {
                    drawOverlays(g, x, y, (x << 7) - left, (y << 7) - top);
                }
            }
        }
    }

    // the surface Polygon draws the overlays of one tile on (MapCanvas)
    private GraphicsContext surface;
    private int surfaceX;
    private int surfaceY;
    private int lineWidth;

    private void drawOverlays(GraphicsContext g, int tileX, int tileY, int screenX, int screenY) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipTo(screenX, screenY, 128, 128);
        surface = g;
        surfaceX = screenX;
        surfaceY = screenY;
        overlays.draw(this, tileX << 7, tileY << 7, 128, 128, projection);
        g.setClip(cx, cy, cw, ch);
    }

    public void drawIcon(int x, int y, int width, int height, int style, int iconId, int badgeId) {
        Formatter.getInstance().paintLabel(surface, (byte) style, surfaceX + x, surfaceY + y, 0);
    }

    /** Fills the area of the paths (the first the outline, the others holes: even-odd) in the colour. */
    public void drawPaths(long[][] paths, int color, int width, int group) {
        surface.setPaintColor(color);
        for (int y = 0; y < 128; y++) {
            int[] cuts = new int[16];
            int n = 0;
            for (int p = 0; p < paths.length; p++) {
                long[] path = paths[p];
                for (int i = 0, j = path.length - 1; i < path.length; j = i++) {
                    int y1 = Polygon.getLowInt(path[i]);
                    int y2 = Polygon.getLowInt(path[j]);
                    if ((y1 <= y) != (y2 <= y)) {
                        int x1 = Polygon.getHighInt(path[i]);
                        int x2 = Polygon.getHighInt(path[j]);
                        if (n == cuts.length) {
                            int[] more = new int[n * 2];
                            System.arraycopy(cuts, 0, more, 0, n);
                            cuts = more;
                        }
                        cuts[n++] = x1 + (int) ((long) (y - y1) * (x2 - x1) / (y2 - y1));
                    }
                }
            }
            for (int i = 1; i < n; i++) {
                for (int k = i; k > 0 && cuts[k - 1] > cuts[k]; k--) {
                    int t = cuts[k];
                    cuts[k] = cuts[k - 1];
                    cuts[k - 1] = t;
                }
            }
            for (int i = 0; i + 1 < n; i += 2) {
                surface.fillRect(surfaceX + cuts[i], surfaceY + y, cuts[i + 1] - cuts[i], 1);
            }
        }
    }

    public void beginLine(int color, int width, int style) {
        surface.setPaintColor(color);
        surface.graphics.setStrokeStyle(style == 1 ? javax.microedition.lcdui.Graphics.DOTTED : javax.microedition.lcdui.Graphics.SOLID);
        lineWidth = Math.max(1, width);
    }

    /** A segment lineWidth pixels wide, from previous to current. */
    public void drawSegment(int[] current, int[] previous, boolean first) {
        boolean steep = Math.abs(current[1] - previous[1]) > Math.abs(current[0] - previous[0]);
        for (int d = -lineWidth / 2; d < lineWidth - lineWidth / 2; d++) {
            int dx = steep ? d : 0;
            int dy = steep ? 0 : d;
            surface.drawLine(surfaceX + previous[0] + dx, surfaceY + previous[1] + dy, surfaceX + current[0] + dx, surfaceY + current[1] + dy);
        }
    }

    public void endLine() {
        surface.graphics.setStrokeStyle(javax.microedition.lcdui.Graphics.SOLID);
    }

    /** A dot at x, y filled with color and ringed with outline. */
    public void drawPoint(int x, int y, int color, int outline) {
        surface.setPaintColor(outline);
        surface.fillArc(surfaceX + x - 4, surfaceY + y - 4, 9, 9, 0, 360);
        surface.setPaintColor(color);
        surface.fillArc(surfaceX + x - 3, surfaceY + y - 3, 7, 7, 0, 360);
    }

    private void repaint() {
        if (display != null) {
            display.refresh();
        }
    }

    // map view, status bar and request dispatcher, as the directions files and Route call them
    public long seed;

    public ScreenPoint project(LatLng cell) {
        ScreenPoint point = new ScreenPoint();
        projectCell(cell, point);
        return point;
    }

    /** The key of the map item in focus: none, as the items drawn on the tiles take no focus here (the layers keep their own). */
    public String getFocusedKey() {
        return null;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
        requestTiles();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws the status text in a bar at the top of the screen. */
    public void paint(GraphicsContext g) {
        if (status != null) {
            TextFont font = Formatter.getInstance().bodyFont;
            int h = font.getHeight() + 4;
            g.setPaintColor(0xffffe0);
            g.fillRect(0, 0, width, h);
            g.setPaintColor(0x808080);
            g.drawLine(0, h, width, h);
            g.setPaintColor(0);
            g.setStyle(font);
            g.drawText(status, 2, 2);
        }
    }

    /** Sends the bytes as a request of the type with the next envelope; its answer is not read. */
    public void write(final int type, final byte[] data, boolean flag, boolean flag2) {
        enqueue(new Persistent() {
            public void write(DataOutput out) throws IOException {
                out.write(data);
            }

            public boolean read(DataInput in) {
                return true;
            }

            public boolean isPressed() {
                return false;
            }

            public boolean isEnabled() {
                return false;
            }

            public int getEventCode() {
                return type;
            }
        });
    }
}
