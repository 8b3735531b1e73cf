/*
 * Serves several roles chosen by constructor. It is an animated path, where interpolatePoint eases
 * between stored points over a duration. It is a composite overlay that caches projected, thinned
 * screen coordinates of its Scrollable overlays and draws them clipped to the view. It is a lookup
 * request that writes a length-prefixed nested RecordStream and parses the reply into a one-slot
 * results array for its listener, and a small origin, projection and visibility state with read
 * and write helpers. Drawing and getCoordsFor share cachedCoords, which is rebuilt only when the
 * Projection passed in differs from zoom. Static helpers give table-based integer sine and cosine,
 * an integer square root, two ints packed into a long, and point serialization.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Only the constructor taking overlays sets overlays, which computeHash, getCoordsFor and draw
 * need non-null; the other constructors leave it null.
 */
public class Polygon implements ContentHolder, Runnable, Persistent, Sizeable, TileSource, Overlay {
    /**
     * Indexed by degrees 0 through 90 in sinDegrees and cosDegrees, whose & 255 reads each byte as
     * an unsigned magnitude.
     */
    private static final byte[] lookupTable;
    /**
     * Guards counter so that concurrent constructions through the three-argument path constructor
     * each take a distinct serial.
     */
    private static final Object lock = new Object();

    private StampRecord[] labels;
    private Dialog iconSource;
    private Scrollable[] overlays;
    private SessionRecord[] styles;
    private CellLookupListener listener;
    private String name;
    /**
     * One-slot array, allocated only by the listener constructor, which read fills and hands to
     * the listener.
     */
    private Polygon[] results;
    private int serial;

    public LatLng[] points;
    public LatLng origin;
    /**
     * Target index into points for interpolatePoint; when this object is drawn as a layer, it is
     * also the first argument of drawPaths and beginLine through getCurrentIndex.
     */
    public int currentIndex;
    /**
     * Start index of the animation and the value getLineWidth clamps at high zoom; read gives a
     * parsed result 0 and createEmpty gives 1, which isUnset tells apart.
     */
    public int anchorIndex;
    public boolean visible;
    /**
     * Next serial handed out, starting at 1; a Polygon whose serial is 1 interpolates linearly
     * instead of eased.
     */
    private static int counter = 1;
    public static long updateIntervalMs = 1000;

    /**
     * Screen positions per overlay, per sub-path and per kept point, each packed by packCoords;
     * entries for overlays that are not TileSource stay null.
     */
    private long[][][] cachedCoords;
    /**
     * Set by the timed constructor; interpolatePoint measures elapsed time against startTime and
     * duration.
     */
    private long startTime;
    private long duration;

    public boolean finished;
    /**
     * Projection the cache was last built for, compared by reference in buildCache; in the origin
     * constructors it is the stored projection.
     */
    public Projection zoom;

    public LatLng[][] getGrid() {
        return null;
    }

    /**
     * buildCache takes this as sub-path 0 of a layer, and any getGrid rows follow it.
     */
    public final LatLng[] getLeftItems() {
        return points;
    }

    public final LatLng[] getRightItems() {
        return null;
    }

    public final int getColumnCount() {
        return 0;
    }

    public boolean isClosed() {
        return false;
    }

    public final boolean isReady() {
        return true;
    }

    public final int getRowCount() {
        return -1;
    }

    public final int getSerial() {
        return serial;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPressed() {
        return finished;
    }

    /**
     * Rejects an empty array with IllegalArgumentException; a null array fails on the length read
     * with NullPointerException.
     */
    public Polygon(Scrollable[] overlays) {
        if (overlays.length == 0) {
            throw new IllegalArgumentException();
        } else {
            this.overlays = overlays;
        }
    }

    /**
     * Writes currentIndex to field 5, anchorIndex to field 4 and the points as bytes to field 6,
     * the layout fromPacket reads back; serial and timing are not written, so fromPacket takes a
     * fresh serial.
     */
    public RecordStream encode() throws IOException {
        RecordStream stream = new RecordStream(null);
        stream.setInt(5, this.currentIndex);
        stream.setInt(4, this.anchorIndex);
        stream.put(6, pointsToBytes(this.points));
        return stream;
    }

    /**
     * Requires a non-empty points array.
     */
    public LatLng getFirstPoint() {
        return this.points[0];
    }

    public int getGeometryType() {
        return 2;
    }

    public int getKind() {
        return getGeometryType();
    }

    public LatLng getCell() {
        return getFirstPoint();
    }

    public void register() {
        ViewHost.getInstance().enqueue((Persistent) this);
    }

    /**
     * Two-point animation from point1 at index 0 to point2 at index 1 over duration milliseconds.
     */
    public Polygon(LatLng point1, LatLng point2, int duration, int serial) {
        this(new LatLng[]{point1, point2}, 0, 1, (long) duration, serial);
    }

    public final int getSpan(int index) {
        return -1;
    }

    public Polygon() {
    }

    /**
     * Used by read and createEmpty for lookup results, which carry only origin, indices and
     * serial.
     */
    private Polygon(int anchorIndex, LatLng origin, int currentIndex, int serial) {
        this.anchorIndex = anchorIndex;
        this.origin = origin;
        this.currentIndex = currentIndex;
        this.serial = serial;
    }

    public Polygon(LatLng origin, Projection projection, boolean visible) {
        this.origin = origin;
        this.zoom = projection;
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.visible;
    }

    /** The lookup's envelope failed: the listener is told, with no results. */
    public void fail() {
        if (listener != null) {
            listener.onResult(null);
        }
    }

    public Polygon(StampRecord[] styleGroups, SessionRecord[] layouts, boolean visible, boolean finished, CellLookupListener listener) {
        this.labels = styleGroups;
        this.styles = layouts;
        this.listener = listener;
        this.visible = visible;
        this.finished = finished;
        results = new Polygon[1];
    }

    /**
     * Starts the animation clock now, so interpolatePoint measures elapsed time from construction.
     */
    public Polygon(LatLng[] points, int anchorIndex, int currentIndex, long duration, int serial) {
        this.points = points;
        this.anchorIndex = anchorIndex;
        this.currentIndex = currentIndex;
        this.serial = serial;
        this.duration = duration;
        startTime = System.currentTimeMillis();
        this.finished = false;
    }

    public Polygon(Dialog iconSource, LatLng origin, int anchorIndex, int currentIndex, String name, int serial, boolean visible) {
        this.iconSource = iconSource;
        this.origin = origin;
        this.anchorIndex = anchorIndex;
        this.currentIndex = currentIndex;
        this.name = name;
        this.serial = serial;
        this.visible = visible;
    }

    /**
     * The counter increment sits under lock, so two threads never take the same value.
     */
    public Polygon(LatLng[] points, int currentIndex, int anchorIndex) {
        synchronized (lock) {
            this.serial = counter++;
        }
        this.points = points;
        this.currentIndex = currentIndex;
        this.anchorIndex = anchorIndex;
    }

    static {
        // sin 0..90 degrees times 255: the first char holds the table length; values above 127
        // are stored as negatives
        char length = "\133\000\004\011\015\022\026\033\037\043\050\054\061\065\071\076\102\106\113\117\123\127\133\140\144\150\154\160\164\170\174\177\374\370\364\360\355\351\346\342\337\333\330\324\321\316\313\310\305\301\277\274\271\266\263\261\256\254\251\247\244\242\240\236\234\232\230\226\224\223\221\217\216\214\213\212\211\210\207\206\205\204\203\202\202\201\201\201\200\200\200\200"
                .charAt(0);
        byte[] table = new byte[length];
        int pos = 1;
        // Entry j is read from char j + 1, since char 0 holds the length.
        for (int j = 0; j < length; j++) {
            int value = "\133\000\004\011\015\022\026\033\037\043\050\054\061\065\071\076\102\106\113\117\123\127\133\140\144\150\154\160\164\170\174\177\374\370\364\360\355\351\346\342\337\333\330\324\321\316\313\310\305\301\277\274\271\266\263\261\256\254\251\247\244\242\240\236\234\232\230\226\224\223\221\217\216\214\213\212\211\210\207\206\205\204\203\202\202\201\201\201\200\200\200\200"
                    .charAt(pos++);
            if (value > 127) {
                value = 127 - value;
            }
            table[j] = (byte) value;
        }
        lookupTable = table;
    }

    /**
     * Folds the angle into 0..359, then maps each quadrant onto an index 0..90 with the matching
     * sign: 100 degrees returns minus entry 10, and -30, folded to 330, returns entry 60.
     */
    public static int cosDegrees(int degrees) {
        int angle = floorMod(degrees, 360);
        if (angle >= 90) {
            if (angle < 180) {
                return -(lookupTable[angle - 90] & 255);
            }
            if (angle < 270) {
                return -(lookupTable[270 - angle] & 255);
            }
            return lookupTable[angle - 270] & 255;
        }
        return lookupTable[90 - angle] & 255;
    }

    /**
     * Uses the same folding as cosDegrees: 200 degrees lies in 180..269 and returns minus entry
     * 20, while 135 returns entry 45.
     */
    public static int sinDegrees(int degrees) {
        int angle = floorMod(degrees, 360);
        if (angle >= 90) {
            if (angle < 180) {
                return lookupTable[180 - angle] & 255;
            }
            if (angle >= 270) {
                return -(lookupTable[360 - angle] & 255);
            }
            return -(lookupTable[angle - 180] & 255);
        }
        return lookupTable[angle] & 255;
    }

    // Moves (x1, y1) along the segment towards (x2, y2) until it lies within +-4000.
    private static int[] clipSegment(int x1, int y1, int x2, int y2) {
        int deltaX = x1 - x2;
        int deltaY = y1 - y2;

        // Clips x first, to the side x1 lies on, and moves y1 proportionally: (5000, 1000) towards
        // (0, 0) becomes (4000, 800).
        if (x1 > 4000 || x1 < -4000) {
            if (x1 <= 0) {
                x1 = -4000;
            } else {
                x1 = 4000;
            }
            y1 = y2 + (int) ((long) (x1 - x2) * deltaY / deltaX);
        }

        if (y1 > 4000 || y1 < -4000) {
            // y2 + deltaY is the y1 passed in, so the side is chosen from the original point even
            // after the x step changed y1.
            if (y2 + deltaY <= 0) {
                y1 = -4000;
            } else {
                y1 = 4000;
            }
            x1 = x2 + (int) ((long) (y1 - y2) * deltaX / deltaY);
        }

        return new int[]{x1, y1};
    }

    public int getGroupId() {
        return -1;
    }

    public int getDrawOrder() {
        return 2;
    }

    public int getEventCode() {
        return 41;
    }

    /**
     * Combines overlay serials as h * 29 + serial, so serials 3 and 5 give 92; it returns 0 as
     * soon as one overlay is not ready, which draw takes as nothing to draw.
     */
    public int computeHash() {
        int h = 0;
        for (int i = 0; i < overlays.length; i++) {
            if (!overlays[i].isReady()) {
                return 0;
            }
            h = h * 29 + overlays[i].getSerial();
        }
        return h;
    }

    /**
     * Rebuilds the cache for projection if needed, then returns sub-path 0 of the overlay matched
     * by identity, or null when overlay is not among this object's overlays.
     */
    public long[] getCoordsFor(Scrollable overlay, Projection projection) {
        buildCache(projection);

        for (int i = 0; i < overlays.length; i++) {
            if (overlays[i] == overlay) {
                return cachedCoords[i][0];
            }
        }

        return null;
    }

    /**
     * Writes each point as two big-endian ints, x then y, 8 bytes per point, the layout
     * bytesToPoints reads.
     */
    public static byte[] pointsToBytes(LatLng[] points) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(points.length * 8);
        DataOutputStream dos = new DataOutputStream(bos);

        for (int i = 0; i < points.length; i++) {
            dos.writeInt(points[i].x);
            dos.writeInt(points[i].y);
        }

        return bos.toByteArray();
    }

    /**
     * Reads data.length / 8 points and ignores any trailing bytes; if a read throws, the array
     * comes back with the unread entries null.
     */
    public static LatLng[] bytesToPoints(byte[] data) {
        LatLng[] points = new LatLng[data.length / 8];

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            for (int i = 0; i < points.length; i++) {
                int x = dis.readInt();
                int y = dis.readInt();
                points[i] = new LatLng(x, y);
            }
        } catch (IOException e) {
            return points;
        }

        return points;
    }

    /**
     * Past the end time, or when currentIndex is beyond the last point, marks finished and returns
     * the target point clamped to the array. Otherwise interpolate first picks a point index
     * between anchorIndex and currentIndex, then eases between that point and its neighbour one
     * step towards currentIndex. With two points, anchor 0, current 1 and eased timing, the index
     * stays 0 until the end, currentDelta equals the elapsed time and totalDelta the duration, so
     * the result moves from points[0] to points[1].
     */
    public LatLng interpolatePoint() {
        long currentTime = System.currentTimeMillis();

        if (currentTime >= startTime + duration || currentIndex > points.length - 1) {
            finished = true;
            return points[Math.min(currentIndex, points.length - 1)];
        } else {
            int currentPoint = interpolate(anchorIndex, currentIndex, currentTime - startTime, duration);
            // Clamped to 0..points.length - 1 so that the neighbour exists at either end.
            int adjacentPoint = Math.max(Math.min(currentPoint + (currentIndex <= anchorIndex ? -1 : 1), points.length - 1), 0);

            // currentDelta / totalDelta equals elapsed / duration minus (currentPoint -
            // anchorIndex) / (currentIndex - anchorIndex), the overall progress left over after
            // reaching currentPoint.
            long totalDelta = duration * (currentIndex - anchorIndex);
            long currentDelta = (currentTime - startTime) * (currentIndex - anchorIndex) - duration * (currentPoint - anchorIndex);

            int newX = interpolate(points[currentPoint].x, points[adjacentPoint].x, currentDelta, totalDelta);
            int newY = interpolate(points[currentPoint].y, points[adjacentPoint].y, currentDelta, totalDelta);

            return new LatLng(newX, newY);
        }
    }

    /**
     * Enqueues a Formatter built from this object's fields and the current StampRecord and
     * SessionRecord. It does so only when the style group is valid, the layout is empty or an
     * iconSource is set.
     */
    public void run() {
        StampRecord styleGroup = StampRecord.current();
        SessionRecord layout = SessionRecord.getInstance();

        if (styleGroup.isValid() || layout.isEmpty() || iconSource != null) {
            Formatter formatter = new Formatter(origin, anchorIndex, currentIndex, styleGroup, layout, iconSource, name, serial, visible, null);

            ViewHost.getInstance().enqueue(formatter);
        }
    }

    /**
     * Keeps origin and projection with visibility inverted; points, overlays and listener are not
     * carried over.
     */
    public Polygon copyFlipped() {
        return new Polygon(origin, zoom, !visible);
    }

    /**
     * Builds a nested request: root field 1 is 0 and field 2 is the body, which holds the query
     * under field 4 and client info under field 1. Client info carries the stored cookie in field
     * 3 when non-empty and, when labels are set, the first label's header in field 6, while its
     * detail goes into query field 1. The frame is the encoded size as an int followed by the
     * bytes, the framing read expects on the reply.
     */
    public void write(DataOutput dataOutput) throws IOException {
        RecordStream rootStream = new RecordStream(PacketType.REQUEST);
        rootStream.setInt(1, 0);

        RecordStream responseStream = new RecordStream(PacketTypes.REQUEST_BODY);
        rootStream.put(2, responseStream);

        RecordStream locationStream = new RecordStream(PacketTypes.QUERY);
        responseStream.add(4, locationStream);

        RecordStream dataStream = new RecordStream(PacketTypes.CLIENT_INFO);
        String address = Cookie.getCookie();
        if (!Strings.isEmpty(address)) {
            dataStream.put(3, address);
        }

        if (labels != null) {
            dataStream.put(6, labels[0].toHeaderMessage());
            locationStream.put(1, labels[0].toDetailMessage());
        }

        SessionRecord[] storage = styles;

        responseStream.put(1, dataStream);

        dataOutput.writeInt(rootStream.getEncodedSize());
        dataOutput.write(rootStream.toBytes());
    }

    /**
     * The cast needs dataInput to also be an InputStream, such as DataInputStream, or it throws
     * ClassCastException. Status 0 stores any returned cookie and takes entry 0 of repeated field
     * 2; if that entry's field 1 is 0, its point, index and serial become the result, and
     * otherwise the result is createEmpty. Requires the listener constructor, which allocates
     * results; always returns true.
     */
    public boolean read(DataInput dataInput) throws IOException {
        RecordStream packet = new RecordStream(PacketType.RESPONSE);

        int length = dataInput.readInt();
        packet.readFrom((InputStream) dataInput, length);

        switch (packet.getInt(1)) {
            case 0:
                RecordStream responseStream = packet.getMessage(2);
                if (responseStream.has(3)) {
                    Cookie.setCookie(responseStream.getString(3));
                }
                RecordStream linkStream = responseStream.getMessageAt(2, 0);

                Polygon polygon;

                if (linkStream.getInt(1) == 0) {
                    RecordStream lineStream = linkStream.getMessage(2);
                    RecordStream pointStream = lineStream.getMessage(1);
                    // Integer division truncates towards zero: 1234567 becomes 123456 and -15
                    // becomes -1.
                    int x = pointStream.getInt(1) / 10;
                    int y = pointStream.getInt(2) / 10;

                    LatLng point = new LatLng(x, y);
                    int currentIndex = lineStream.getInt(3);
                    int serial = lineStream.getInt(4);
                    // anchorIndex 0 marks a found result, so isUnset returns true for it, while
                    // createEmpty uses 1.
                    polygon = new Polygon(0, point, currentIndex, serial);

                } else {
                    polygon = createEmpty();
                }

                results[0] = polygon;
                break;

            default:
                results[0] = createEmpty();
                break;
        }

        if (listener != null) {
            listener.onResult(results);
        }

        return true;
    }

    // x in the high 32 bits, y in the low 32 bits
    private static long packCoords(int x, int y) {
        // Shifting y up and then back unsigned keeps only its low 32 bits, so a negative y does
        // not fill the high half: packCoords(1, -1) gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (((long) y << 32) >>> 32);
    }

    public Polygon withZoom(Projection zoom) {
        return new Polygon(this.origin, zoom, this.visible);
    }

    public Polygon withPoint(LatLng point) {
        return new Polygon(point, this.zoom, this.visible);
    }

    /**
     * Reads the layout writeNode writes: origin, zoom level as an int, then visibility.
     */
    public static Polygon readState(DataInput dataInput) throws IOException {
        return new Polygon(LatLng.read(dataInput), Projection.forZoom(dataInput.readInt()), dataInput.readBoolean());
    }

    /**
     * Reads currentIndex as an int and anchorIndex as a signed byte, which limits the anchor to
     * -128..127, then a counted point array; the constructor assigns a new serial.
     */
    public static Polygon readPath(DataInput dataInput) throws IOException {
        int currentIndex = dataInput.readInt();
        int anchorIdx = dataInput.readByte();
        LatLng[] points = readPointArray(dataInput);

        return new Polygon(points, currentIndex, anchorIdx);
    }

    /**
     * Inverse of encode's field layout, with a fresh serial from counter.
     */
    public static Polygon fromPacket(RecordStream stream) {
        int currentIndex = stream.getInt(5);
        int anchorIndex = stream.getInt(4);
        LatLng[] points = bytesToPoints(stream.getBytes(6));

        return new Polygon(points, currentIndex, anchorIndex);
    }

    public static Polygon createEmpty() {
        return new Polygon(1, null, 0, 0);
    }

    /**
     * Masks to the low 32 bits and casts, so the sign of the packed y comes back; getHighInt uses
     * an arithmetic shift, so a negative x comes back too.
     */
    public static int getLowInt(long packed) {
        return (int) (packed & 4294967295L);
    }

    public static int getHighInt(long packed) {
        return (int) (packed >> 32);
    }

    /**
     * Rounds away from zero for positive y: 7 and 3 give 3, and -7 and 3 give -3.
     */
    public static int divideRoundUp(int x, int y) {
        return x >= 0 ? (x + (y - 1)) / y : (x - (y - 1)) / y;
    }

    /**
     * Java's % keeps the dividend's sign, so a negative remainder is lifted by divisor: -30 mod
     * 360 gives 330.
     */
    private static int floorMod(int dividend, int divisor) {
        int r = dividend % divisor;
        return r >= 0 ? r : r + divisor;
    }

    /**
     * The four reads use identical arguments, so the values come from call order: type, then
     * width, height and bitmap id. A type of -1 disables StampRecord and returns its blank record
     * without further reads.
     */
    public StampRecord getContent() {
        int type = Serializer.getInt("", 10);

        if (type != -1) {
            int width = Serializer.getInt("", 10);
            int height = Serializer.getInt("", 10);
            int bitmapId = Serializer.getInt("", 10);
            return StampRecord.create(null, -1, type, width, -1, bitmapId, height, -1, -1, -1);
        } else {
            StampRecord.disable();
            return StampRecord.blank();
        }
    }

    /**
     * Writes nothing for a null node; otherwise it needs a non-null zoom.
     */
    public static void writeNode(Polygon node, DataOutput dataOutput) throws IOException {
        if (node != null) {
            LatLng.write(node.origin, dataOutput);
            dataOutput.writeInt(node.zoom.zoomLevel);
            dataOutput.writeBoolean(node.visible);
        }
    }

    /**
     * The count is an unsigned short, so at most 65535 points are read.
     */
    public static LatLng[] readPointArray(DataInput dataInput) throws IOException {
        int length = dataInput.readUnsignedShort();
        LatLng[] points = new LatLng[length];

        for (int i = 0; i < length; i++) {
            points[i] = LatLng.read(dataInput);
        }

        return points;
    }

    /**
     * Subtracts the scroll offset from every packed point into a new array, leaving the cache
     * untouched.
     */
    private static long[] shiftCoords(int dx, int dy, long[] original) {
        long[] coords = new long[original.length];

        for (int i = 0; i < original.length; i++) {
            coords[i] = packCoords(getHighInt(original[i]) - dx, getLowInt(original[i]) - dy);
        }

        return coords;
    }

    /**
     * At zoom 11 or above, anchorIndex is clamped to 2..10, so 15 gives 10 and 0 gives 2; below
     * zoom 11 the width is always 2.
     */
    public final int getLineWidth(Projection projection) {
        return projection.zoomLevel >= 11 ? Math.min(10, Math.max(2, anchorIndex)) : 2;
    }

    public boolean isUnset() {
        return anchorIndex == 0;
    }

    /**
     * Sub-path 0 is getLeftItems, followed by one sub-path per grid row.
     */
    private static int countSubPaths(TileSource source) {
        return source.getGrid() != null ? 1 + source.getGrid().length : 1;
    }

    /**
     * Uses the same ±4000 box that clipSegment pulls points into.
     */
    private static boolean isInRange(int[] point) {
        return point[0] <= 4000 && point[0] >= -4000 && point[1] <= 4000 && point[1] >= -4000;
    }

    /**
     * Newton's method starts from the guess (value >> 15) + 2 and stops when an iteration repeats.
     * The two loops then settle the floor root: the first tests x1 > value / x1 to avoid
     * overflowing x1 * x1, and the second raises x1 while (x1 + 1)² <= value. For 10, the guess 2
     * becomes 3 and repeats, giving 3; zero and negatives give 0.
     */
    public static int isqrt(int value) {
        if (value > 0) {
            int x1 = (value >> 15) + 2;

            for (int i = 0; i < 32; i++) {
                int x2 = (x1 + value / x1) >> 1;

                if (x1 == x2) {
                    return x1;
                }

                x1 = x2;
            }

            while (x1 > value / x1) {
                x1--;
            }

            while (x1 * x1 <= value - (x1 << 1) - 1) {
                x1++;
            }

            return x1;
        } else {
            return 0;
        }
    }

    // Region code of a point relative to the box (0, 0)-(maxX, maxY): 8 left, 4 right, 2 above, 1 below.
    private static int computeOutcode(int maxX, int maxY, int x, int y) {
        int code = 0;

        // A point on an edge counts as inside; two points whose codes share a bit both lie beyond
        // the same side.
        if (x >= 0) {
            if (x > maxX) {
                code |= 4;
            }
        } else {
            code |= 8;
        }

        if (y >= 0) {
            if (y > maxY) {
                code |= 1;
            }
        } else {
            code |= 2;
        }

        return code;
    }

    /**
     * For serial 1 this is linear; otherwise it is the smoothstep curve (3t²d - 2t³) / d³, and d
     * of zero returns end. From 0 to 100 with d 1000 and t 500, the curve gives 0.5, so 50.
     * deltaTime is long, so the products are computed in long arithmetic.
     */
    private int interpolate(int start, int end, long deltaTime, long duration) {
        return serial != 1 ? (duration != 0L ? (int) (start + (end - start) * (3L * deltaTime * deltaTime * duration - 2L * deltaTime * deltaTime * deltaTime) / (duration * duration * duration)) : end) : (int) (start + (end - start) * deltaTime / duration);
    }

    /**
     * Tests the point's screen position against each consecutive pair. A segment is skipped when
     * the point lies more than 4 pixels outside its box on either axis; otherwise the cross
     * product divided by the segment length gives the perpendicular distance. For segment
     * (0,0)-(10,0) and point (5,3), the cross product is -30 and the length 10, so the distance 3
     * is within 4.
     */
    public static boolean isNearPath(long[] coords, LatLng point, Projection projection) {
        if (coords != null) {
            int x = point.toScreenX(projection);
            int y = point.toScreenY(projection);

            for (int i = 0, j = 1; i < coords.length - 1; i++, j++) {
                int pos1X = getHighInt(coords[i]);
                int pos1Y = getLowInt(coords[i]);
                int pos2X = getHighInt(coords[j]);
                int pos2Y = getLowInt(coords[j]);

                if ((pos1Y <= pos2Y || pos2Y - 4 > y || y > pos1Y + 4) && (pos1Y > pos2Y || pos1Y - 4 > y || y > pos2Y + 4) || (pos1X <= pos2X || pos2X - 4 > x || x > pos1X + 4) && (pos1X > pos2X || pos1X - 4 > x || x > pos2X + 4)) {
                    continue;
                }

                int som = (pos2Y - pos1Y) * (x - pos1X) - (pos2X - pos1X) * (y - pos1Y);
                int som2 = (pos2Y - pos1Y) * (pos2Y - pos1Y) + (pos2X - pos1X) * (pos2X - pos1X);
                int som3 = isqrt(som2);

                // The length is clamped to 1..80; the lower bound keeps a zero-length segment from
                // dividing by zero.
                som3 = Math.max(1, Math.min(80, som3));

                if (Math.abs(som) / som3 <= 4) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds only when projection differs by reference from zoom, so a new Projection object
     * with the same zoom still rebuilds. Each sub-path keeps its first point, its last point and
     * any point more than 2 pixels from the last kept one on either axis, so x positions 0, 1, 5,
     * 6 keep 0, 5 and 6. Reads pathPoints[0], so each sub-path needs at least one point.
     */
    private void buildCache(Projection projection) {
        if (projection != zoom) {
            cachedCoords = new long[overlays.length][][];

            for (int i = 0; i < overlays.length; i++) {
                if (overlays[i] instanceof TileSource) {
                    TileSource source = (TileSource) overlays[i];
                    int subPaths = countSubPaths(source);
                    cachedCoords[i] = new long[subPaths][];
                    LatLng[][] points;

                    if (source.getGrid() != null) {
                        points = new LatLng[countSubPaths(source)][];
                        points[0] = source.getLeftItems();

                        for (int k = 1; k < points.length; k++) {
                            points[k] = source.getGrid()[k - 1];
                        }
                    } else {
                        points = new LatLng[1][];
                        points[0] = source.getLeftItems();
                    }

                    for (int l = 0; l < subPaths; l++) {
                        LatLng[] pathPoints = points[l];
                        long[] coordCache = new long[pathPoints.length];
                        // Assigned here, so zoom takes the new projection only when at least one
                        // overlay is a TileSource.
                        zoom = projection;
                        coordCache[0] = packCoords(pathPoints[0].toScreenX(zoom), pathPoints[0].toScreenY(zoom));
                        int m = 1;
                        int n = 1;

                        // keep only points that move more than 2 pixels, plus the last one
                        for (; m < pathPoints.length; m++) {
                            int x = pathPoints[m].toScreenX(zoom);
                            int y = pathPoints[m].toScreenY(zoom);

                            if (Math.abs(x - getHighInt(coordCache[n - 1])) > 2 || Math.abs(y - getLowInt(coordCache[n - 1])) > 2 || m == pathPoints.length - 1) {
                                coordCache[n] = packCoords(x, y);
                                n++;
                            }
                        }

                        // Trims the array to the n points kept.
                        cachedCoords[i][l] = new long[n];
                        System.arraycopy(coordCache, 0, cachedCoords[i][l], 0, n);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while computeHash is 0. Formatter overlays are drawn as icons, and every other
     * overlay must be a TileSource: it is drawn as a filled shape when isClosed and otherwise as
     * clipped line segments, then its right items are drawn as points.
     */
    public void draw(MapCanvas graphics, int scrollX, int scrollY, int viewWidth, int viewHeight, Projection projection) {
        if (computeHash() != 0) {
            buildCache(projection);

            for (int i = 0; i < overlays.length; i++) {
                LatLng[] rightPoints;

                if (overlays[i] instanceof Formatter) {
                    Formatter settings = (Formatter) overlays[i];

                    if (settings.getIconId() != -1 || settings.getBadgeId() != -1) {
                        LatLng point = settings.getPosition();
                        int markerWidth = projection.scale(settings.getWidth());
                        int markerHeight = projection.scale(settings.getHeight());
                        int markerX = point.toScreenX(projection) - scrollX;
                        int markerY = point.toScreenY(projection) - scrollY;

                        // Skips the marker only when both corners lie beyond the same side of the
                        // view, which the AND of their outcodes detects.
                        if ((computeOutcode(viewWidth, viewHeight, markerX - markerWidth / 2, markerY - markerHeight / 2) & computeOutcode(viewWidth, viewHeight, markerX + markerWidth / 2, markerY + markerHeight / 2)) == 0) {
                            graphics.drawIcon(markerX, markerY, markerWidth, markerHeight, settings.getStyle(projection), settings.getIconId(), settings.getBadgeId());
                        }
                    }
                } else {
                    TileSource layer = (TileSource) overlays[i];

                    if (overlays[i].isClosed()) {
                        long[][] layerCache = cachedCoords[i];
                        int subPaths = countSubPaths(layer);
                        long[][] shiftedCache = new long[subPaths][];
                        shiftedCache[0] = shiftCoords(scrollX, scrollY, layerCache[0]);
                        // Collects which sides the outline passes; a segment whose endpoints share
                        // no side may cross the view and makes the shape visible.
                        int rejectFlags = computeOutcode(viewWidth, viewHeight, getHighInt(shiftedCache[0][0]), getLowInt(shiftedCache[0][0]));
                        boolean isVisible = false;

                        for (int m = 1, rejectRejectFlags = rejectFlags; m < shiftedCache[0].length; m++) {
                            int visibilityFlags = computeOutcode(viewWidth, viewHeight, getHighInt(shiftedCache[0][m]), getLowInt(shiftedCache[0][m]));

                            if ((rejectRejectFlags & visibilityFlags) == 0) {
                                isVisible = true;
                                break;
                            }

                            rejectFlags |= visibilityFlags;
                            rejectRejectFlags = visibilityFlags;
                        }

                        // With all four side bits seen, the outline may surround the view, so it
                        // is drawn.
                        if (rejectFlags == 15) {
                            isVisible = true;
                        }

                        if (isVisible) {
                            // The remaining sub-paths are shifted only once the shape is known to
                            // be drawn.
                            for (int m = 1; m < subPaths; m++) {
                                shiftedCache[m] = shiftCoords(scrollX, scrollY, layerCache[m]);
                            }

                            graphics.drawPaths(shiftedCache, layer.getCurrentIndex(), layer.getLineWidth(projection), layer.getGroupId());
                        }
                    } else {
                        for (int m = 0; m < cachedCoords[i].length; m++) {
                            boolean isFirst = true;
                            long[] subPathCache = cachedCoords[i][m];
                            int[] currentCoords = new int[2];
                            int[] prevCoords = new int[2];
                            prevCoords[0] = getHighInt(subPathCache[0]) - scrollX;
                            prevCoords[1] = getLowInt(subPathCache[0]) - scrollY;
                            byte resetAttributes = 0;
                            int currentVisibilityFlags = computeOutcode(viewWidth, viewHeight, prevCoords[0], prevCoords[1]);

                            // Walks consecutive points; after each step, prevVisibilityFlags and
                            // prevCoords take the current values.
                            for (int n = 1, prevVisibilityFlags = currentVisibilityFlags; n < subPathCache.length; n++, prevVisibilityFlags = currentVisibilityFlags, prevCoords[0] = currentCoords[0], prevCoords[1] = currentCoords[1]) {
                                currentCoords[0] = getHighInt(subPathCache[n]) - scrollX;
                                currentCoords[1] = getLowInt(subPathCache[n]) - scrollY;
                                currentVisibilityFlags = computeOutcode(viewWidth, viewHeight, currentCoords[0], currentCoords[1]);

                                // Both ends are beyond the same side, so the segment is skipped
                                // and the next drawn one starts a new stroke.
                                if ((prevVisibilityFlags & currentVisibilityFlags) != 0) {
                                    isFirst = true;
                                } else {
                                    // beginLine runs once per sub-path, on its first drawn
                                    // segment, and endLine closes it below.
                                    if (resetAttributes == 0) {
                                        resetAttributes = 1;
                                        graphics.beginLine(layer.getCurrentIndex(), layer.getLineWidth(projection), layer.getColumnCount());
                                    }

                                    int[] inTileCoords = null;
                                    boolean isInTile = isInRange(currentCoords);

                                    // Endpoints beyond ±4000 are pulled back along the segment
                                    // before drawing; the current point is clipped into a new
                                    // array, so currentCoords keeps its real value for the next
                                    // step.
                                    if (!isInTile) {
                                        inTileCoords = clipSegment(currentCoords[0], currentCoords[1], prevCoords[0], prevCoords[1]);
                                    }

                                    if (!isInRange(prevCoords)) {
                                        prevCoords = clipSegment(prevCoords[0], prevCoords[1], currentCoords[0], currentCoords[1]);
                                    }

                                    if (isInTile) {
                                        graphics.drawSegment(currentCoords, prevCoords, isFirst);
                                    } else {
                                        graphics.drawSegment(inTileCoords, prevCoords, isFirst);
                                    }

                                    // A clipped end point breaks the stroke, so the next drawn
                                    // segment starts fresh.
                                    isFirst = !isInTile;
                                }
                            }

                            if (resetAttributes != 0) {
                                graphics.endLine();
                            }
                        }
                    }

                    rightPoints = layer.getRightItems();

                    if (rightPoints != null) {
                        // Walks from the last entry backwards and stops at the first null, so
                        // entries before a null are never drawn. After scrolling, points are drawn
                        // only inside the fixed window -5 < x, y < 133, each with its span for
                        // index m.
                        for (int m = rightPoints.length - 1; m >= 0; m--) {
                            LatLng rightPoint = rightPoints[m];

                            if (rightPoint == null) {
                                break;
                            }

                            int rightX = rightPoint.toScreenX(projection) - scrollX;
                            int rightY = rightPoint.toScreenY(projection) - scrollY;

                            if (rightX > -5 && rightX < 133 && rightY > -5 && rightY < 133) {
                                graphics.drawPoint(rightX, rightY, layer.getSpan(m), layer.getRowCount());
                            }
                        }
                    }
                }
            }
        }
    }

    // the map request as Dialog centres it on a chosen place
    public Polygon withCenter(LatLng center) {
        return new Polygon(center, zoom, visible);
    }
}
