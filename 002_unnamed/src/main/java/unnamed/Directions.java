package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/** A directions request and its result: the base of the driving, transit and walking directions. */
public abstract class Directions extends ScreenListener implements ItemSource, ScreenHost, Persistent {

    public RemoteIconCache cache;
    private ScreenHost query;
    public RouteOptions origin;
    public RouteOptions destination;
    public RecordStream options;
    public RouteOptions[] fromOptions;
    public RouteOptions[] toOptions;
    private RouteOptions savedOrigin;
    private RouteOptions savedDestination;
    public Date timestamp;
    public int level;
    public int kind;
    public String statusText;
    public boolean fixed;
    public boolean ready;
    public boolean active;
    public int units;
    public String name;
    public String summary;
    public RecordStream notice;
    public RecordStream[] records = new RecordStream[0];
    public HttpJob[] jobs = new HttpJob[0];
    private Route[] routes = new Route[0];
    public int stepCount;
    public int currentStep = -1;
    public int selectedIndex = -1;
    public int routeState;
    public Object pointA;
    public Object pointB;
    public Object startInfo;
    public Object endInfo;
    public String[] stepKeys = new String[0];
    public RecordStream[] routeEntries = new RecordStream[0];
    public int frameCount = -1;
    private int pointMode = -1;
    private byte viewFlag;
    private int focusIndex = -1;
    /** The answer read last, kept so that writeState can save it. */
    private RecordStream response;
    /** The status of the origin and destination waypoints of the answer (0 found). */
    private int[] endStatus = new int[2];
    /** Grows each time the answer or the chosen trip changes, for the overlays that draw it. */
    private int serial;
    /** Where the answer of a sent request goes; null until the request is sent. */
    public Listener3 listener;

    /** The request type of directions in the envelope (PROTOCOL.md). */
    public static final int EVENT_CODE = 32;
    private static final String ANSWERS_STORE = "TRANSIT_OPTIONS";

    public Directions(RemoteIconCache cache) {
        this.cache = cache;
    }

    public Directions(ScreenHost query, RemoteIconCache cache) {
        this(cache);
        this.query = query;
        if (query != null) {
            origin = query.getPrimary();
            destination = query.getSecondary();
            options = query.getLayout();
        }
        if (this instanceof IconListRecord) {
            routeEntries = loadAnswers();
        }
    }

    public abstract void writeTo(DataOutput out) throws IOException;

    // ----- the request

    public ScreenHost getScreen() {
        return query;
    }

    public CheckGroup toState() {
        return new CheckGroup(origin, destination, options);
    }

    /** The request: 1 mode (0 drive, 1 transit, 2 walk), 2 origin, 5 destination, 7 options. */
    public RecordStream newRecord(int mode) {
        RecordStream request = new RecordStream(null);
        request.putInt(1, mode);
        request.putRecord(2, endRecord(origin));
        request.putRecord(5, endRecord(destination));
        if (options != null) {
            request.putRecord(7, options);
        }
        // a page of earlier or later trips is asked for with the server's token in place of the time
        RecordStream token = (RecordStream) (routeState < 0 ? pointA : routeState > 0 ? pointB : null);
        if (mode == 1 && token != null) {
            payload = token.getBytes(3);
            payloadLevel = token.getInt(4);
        }
        return request;
    }

    /** An end point: 1 kind, 2 LOCATION, 3 the typed text. */
    private static RecordStream endRecord(RouteOptions end) {
        if (end == null) {
            return null;
        }
        RecordStream record = new RecordStream(null);
        record.putInt(1, end.kind);
        record.putRecord(2, Route.buildRequestFromOptions(end));
        if (end.hasText()) {
            record.putString(3, end.text);
        }
        return record;
    }

    private static RouteOptions readEnd(RecordStream record) {
        if (record == null) {
            return null;
        }
        RecordStream location = record.getRecord(2);
        return new RouteOptions(record.getInt(1), record.has(3) ? record.getString(3) : null, Route.parseSegment(location.getRecord(2)),
                location.has(1) ? location.getString(1) : null, location.has(3) ? location.getString(3) : null);
    }

    /** A transit departure, arrival or last-trip time may be asked for. */
    public static boolean isSupported() {
        return true;
    }

    // ----- Persistent: the request in the envelope and its answer

    public void write(DataOutput out) throws IOException {
        writeTo(out);
    }

    /** Reads the answer; with a listener, on its UI thread, where the directions are then shown. */
    public boolean read(DataInput in) throws IOException {
        final RecordStream answer = Placemark.readProto(ProtoTypes.DIRECTIONS_RESPONSE, in);
        if (listener == null) {
            return readFrom(answer);
        }
        listener.schedule(new Runnable() {
            public void run() {
                if (readFrom(answer)) {
                    listener.showDirections(Directions.this, false);
                }
            }
        });
        return true;
    }

    public boolean isPressed() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getEventCode() {
        return EVENT_CODE;
    }

    public void saveState() {
        savedOrigin = origin;
        savedDestination = destination;
    }

    public void restoreState() {
        origin = savedOrigin;
        destination = savedDestination;
    }

    /** An end point chosen from its candidates is no longer a problem of the answer. */
    public void update() {
        if (fromOptions != null && contains(fromOptions, origin)) {
            endStatus[0] = 0;
        }
        if (toOptions != null && contains(toOptions, destination)) {
            endStatus[1] = 0;
        }
    }

    private static boolean contains(RouteOptions[] candidates, RouteOptions end) {
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] == end) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        fromOptions = null;
        toOptions = null;
    }

    public boolean hasOriginProblem() {
        return endStatus[0] != 0;
    }

    public boolean hasDestinationProblem() {
        return endStatus[1] != 0;
    }

    // ----- the response

    /**
     * Reads a DIRECTIONS_RESPONSE {1 title, 2 DIRECTIONS {1 mode, 2 status, 3 status text, 4 units,
     * 5 origin and destination WAYPOINT {6 status, 7 LOCATIONs}, 8 alternatives {9 TRIP}, 10
     * summary, 11 notice, 12 notices, 13 agencies {1 name, 2 link, 3 phone}, 14 question keys, 15
     * questions {8 key}, 16 fixed origin, 17 and 18 the tokens of earlier and later trips, 19
     * vehicle type names and 20 stop names {1 id, 2 name}}}.
     */
    public boolean readFrom(RecordStream response) {
        RecordStream d = response.getRecord(2);
        if (d == null) {
            return false;
        }
        this.response = response;
        name = Placemark.readString(response, 1);
        kind = d.getInt(2);
        statusText = Placemark.readString(d, 3);
        units = d.getInt(4);
        fromOptions = null;
        toOptions = null;
        for (int w = 0; w < 2 && w < d.count(5); w++) {
            RecordStream waypoint = d.getRecordAt(5, w);
            endStatus[w] = waypoint.getInt(6);
            RouteOptions end = w == 0 ? origin : destination;
            RouteOptions[] found = new RouteOptions[waypoint.count(7)];
            for (int i = 0; i < found.length; i++) {
                RecordStream location = waypoint.getRecordAt(7, i);
                found[i] = new RouteOptions(3, end == null ? null : end.text, Route.parseSegment(location.getRecord(2)),
                        Placemark.readString(location, 1), Placemark.readString(location, 3));
            }
            if (found.length == 1 && endStatus[w] == 0 && end != null && end.position == null) {
                // a typed end point takes the place the server found for it
                end.position = found[0].position;
                end.label = found[0].label;
                end.description = found[0].description;
            } else if (found.length > 1 && w == 0) {
                fromOptions = found;
            } else if (found.length > 1) {
                toOptions = found;
            }
        }
        stepCount = d.count(8);
        routes = new Route[stepCount];
        for (int i = 0; i < stepCount; i++) {
            routes[i] = new Route(this, d.getRecordAt(8, i).getRecord(9));
        }
        summary = Placemark.readString(d, 10);
        notice = d.getRecord(11);
        records = new RecordStream[d.count(12)];
        for (int i = 0; i < records.length; i++) {
            records[i] = d.getRecordAt(12, i);
        }
        jobs = new HttpJob[d.count(13)];
        for (int i = 0; i < jobs.length; i++) {
            RecordStream agency = d.getRecordAt(13, i);
            jobs[i] = new HttpJob(this, Placemark.readString(agency, 1), Placemark.readString(agency, 2), Placemark.readString(agency, 3));
        }
        stepKeys = new String[d.count(14)];
        for (int i = 0; i < stepKeys.length; i++) {
            stepKeys[i] = d.getStringAt(14, i);
        }
        for (int i = 0; i < d.count(15); i++) {
            RecordStream question = d.getRecordAt(15, i);
            Platform.putResource(question.getString(8), question);
        }
        for (int i = 0; i < d.count(19); i++) {
            TextItem2.typeNames.put(d.getRecordAt(19, i).getInt(1), d.getRecordAt(19, i).getString(2));
        }
        for (int i = 0; i < d.count(20); i++) {
            Formatter.getInstance().stationNames.put(d.getRecordAt(20, i).getInt(1), d.getRecordAt(20, i).getString(2));
        }
        fixed = d.getBool(16);
        pointA = d.getRecord(17);
        pointB = d.getRecord(18);
        currentStep = -1;
        focusIndex = -1;
        ready = stepCount > 0;
        active = ready;
        frameCount = clock();
        serial++;
        return true;
    }

    /** The local time of day now, in seconds, to the minute. */
    private static int clock() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60;
    }

    /**
     * The type (0 driving, 1 transit, 2 walking), the request, the answer with its trips written
     * again from the trip model (the chosen trip with the step in focus), and the chosen trip.
     */
    public void writeState(DataOutputStream out) throws IOException {
        out.writeByte(this instanceof RouteResponse ? 0 : this instanceof IconListRecord ? 1 : 2);
        writeTo(out);
        RecordStream d = response.getRecord(2);
        d.setRecord(8, null);
        for (int i = 0; i < routes.length; i++) {
            routes[i].selectedIndex = i == currentStep ? focusIndex : -1;
            RecordStream trip = new RecordStream(ProtoTypes.TRIP);
            routes[i].encodePoints(trip);
            RecordStream alternative = new RecordStream(null);
            alternative.addRecord(9, trip);
            d.addRecord(8, alternative);
        }
        out.writeInt(response.getLength());
        response.writeTo(out);
        out.writeInt(currentStep);
    }

    public static Directions read(DataInput in, RemoteIconCache cache) throws IOException {
        int type = in.readByte();
        RecordStream request = Placemark.readProto(null, in);
        RecordStream answer = Placemark.readProto(ProtoTypes.DIRECTIONS_RESPONSE, in);
        Directions directions = type == 0 ? (Directions) new RouteResponse(cache) : type == 1 ? new IconListRecord(cache) : new ResponseWriter(cache);
        directions.origin = readEnd(request.getRecord(2));
        directions.destination = readEnd(request.getRecord(5));
        directions.options = request.getRecord(7);
        if (request.has(3) && type == 1) {
            directions.timestamp = new Date(request.getRecord(3).getLong(1) * 1000);
            directions.level = request.getInt(4);
        }
        if (type == 1) {
            directions.routeEntries = loadAnswers();
        }
        if (!directions.readFrom(answer)) {
            throw new IOException("Malformed directions");
        }
        directions.setIndex(in.readInt());
        directions.selectedIndex = directions.getRoute() == null ? -1 : directions.getRoute().selectedIndex;
        return directions;
    }

    /** Keeps the answers to the transit questions for the next requests. */
    public void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            answersRecord().writeTo(bytes);
        } catch (IOException e) {
            return;
        }
        Platform.getInstance().getStorage().updateRecord(bytes.toByteArray(), ANSWERS_STORE);
    }

    private RecordStream answersRecord() {
        RecordStream answers = new RecordStream(null);
        for (int i = 0; i < routeEntries.length; i++) {
            answers.addRecord(1, routeEntries[i]);
        }
        return answers;
    }

    private static RecordStream[] loadAnswers() {
        RecordStream answers = new RecordStream(null);
        try {
            byte[] data = Platform.getInstance().getStorage().readRecord(ANSWERS_STORE);
            if (data != null) {
                answers.readFrom(data);
            }
        } catch (IOException e) {
            Log.error("UI-TDO", e);
        }
        RecordStream[] entries = new RecordStream[answers.count(1)];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = answers.getRecordAt(1, i);
        }
        return entries;
    }

    /** A restored route shows the time of day from now on. */
    public void refreshAll() {
        frameCount = clock();
    }

    public boolean isLoaded() {
        return this instanceof RouteResponse && ready && origin != null && origin.kind == 1;
    }

    /** The route is asked for again (by the caller) and opens at its first step. */
    public void refreshRoute() {
        currentStep = -1;
        selectedIndex = -1;
        frameCount = -1;
    }

    /** The ETA is unknown until the route is answered again. */
    public void requestRefresh() {
        frameCount = -1;
    }

    public boolean isSubRoute() {
        return routeState != 0;
    }

    /** A page without earlier or later trips keeps the trips shown, and says why. */
    public void attach(Directions previous) {
        previous.statusText = statusText;
    }

    public boolean isAlternate() {
        return fromOptions != null || toOptions != null;
    }

    public boolean hasFixedOrigin() {
        return fixed;
    }

    /** The clock of the ETA line: the time of day the route starts, to the minute, -1 unknown. */
    public Directions getHeader() {
        if (frameCount != -1) {
            frameCount = clock();
        }
        return this;
    }

    public int getX() {
        return serial;
    }

    public boolean isEmpty() {
        return stepCount == 0;
    }

    public boolean hasName() {
        return !Strings.isEmpty(name);
    }

    public String getName() {
        return name;
    }

    /** A saved route's name in the favourites: the one given, else its title. */
    public String getLabel() {
        return isActive() && Strings.isEmpty(label) ? name : super.getLabel();
    }

    public String getSummary() {
        return summary;
    }

    public RecordStream getNotice() {
        return notice;
    }

    public RecordStream getRecord(int i) {
        return records[i];
    }

    public boolean hasAlternatives() {
        return jobs.length > 0;
    }

    public int getStepCount() {
        return jobs.length;
    }

    /** The transit agency at index i, null for none. */
    public HttpJob getJob(int i) {
        return i >= 0 && i < jobs.length ? jobs[i] : null;
    }

    public int getEntryCount() {
        return getSize();
    }

    public boolean isEditable() {
        return this instanceof IconListRecord;
    }

    public boolean supportsStreetView() {
        return Platform.canOpenStreetView() && !(this instanceof IconListRecord);
    }

    public void setHighlight(int leg) {
        serial++;
    }

    // ----- the trips

    public void setIndex(int i) {
        if (currentStep != i) {
            serial++;
        }
        currentStep = i;
        focusIndex = -1;
    }

    public Route getRoute() {
        if (currentStep < 0 || currentStep >= routes.length) {
            return null;
        }
        return routes[currentStep];
    }

    public boolean hasDistance() {
        return getRoute().headerReady;
    }

    public int getDistance() {
        return getRoute().width;
    }

    public boolean hasDuration() {
        return getRoute().needsUpgrade;
    }

    public int getDuration() {
        return getRoute().stepLimit;
    }

    public int getLegCount() {
        return getRoute().getSegmentCount();
    }

    public Platform getLeg(int i) {
        return getRoute().getSegment(i);
    }

    public void expand(int i) {
        getRoute().expandItem(i);
    }

    public void collapse(int i) {
        getRoute().removeItem(i);
    }

    /** The marker of the step: the start, the end or the step's number. */
    public String describe(int step, RemoteIconCache icons) {
        RouteItem item = (RouteItem) getEntry(step);
        if (item.isFinal()) {
            return Formatter.format('e');
        }
        return step == 0 ? Formatter.format('s') : String.valueOf(step);
    }

    public LatLng[] getLeftItems() {
        Route route = getRoute();
        return route == null ? null : route.points;
    }

    public LatLng[] getRightItems() {
        Route route = getRoute();
        return route == null ? null : route.segmentPoints;
    }

    public static int getMode(Directions directions) {
        return directions.pointMode;
    }

    public static void setMode(Directions directions, int mode) {
        directions.pointMode = mode;
    }

    public static int readMode(RecordStream point) {
        return Placemark.readIntAt(point, 1);
    }

    /** A polyline chunk whose first point is written in the given POINT encoding. */
    public static RecordStream startRecord(LatLng point, int mode) {
        RecordStream pt;
        if (mode == 4) {
            pt = new RecordStream(ProtoTypes.POINT);
            pt.putInt(1, 4);
            pt.putRecord(13, Route.buildLatLngRequest(point));
        } else if (mode == 5) {
            pt = Route.buildPointRequest(point);
        } else {
            pt = new RecordStream(ProtoTypes.POINT);
            pt.putInt(1, 1);
            pt.putRecord(2, Route.toLatLngMessage(point));
        }
        RecordStream chunk = new RecordStream(null);
        chunk.putRecord(8, pt);
        return chunk;
    }

    public static RecordStream attachPoints(RecordStream chunk, byte[] deltas) {
        chunk.putBytes(9, deltas);
        return chunk;
    }

    /** The start point and one point per pair of 16-bit deltas. */
    public static int countPoints(RecordStream chunk) {
        byte[] deltas = chunk.getBytes(9);
        return 1 + (deltas == null ? 0 : deltas.length / 4);
    }

    public static RouteOptions getLeg(Directions directions) {
        return directions.destination;
    }

    public static void selectLeg(Directions directions, int i) {
        directions.setCount(i);
    }

    /** The arrival's name when the destination is a location without a name: as the form calls it. */
    public static String getOriginLabel() {
        return Platform.getString(297);
    }

    /** The arrival's name when the destination is not set: as the form calls a point on the map. */
    public static String getDestinationLabel() {
        return Platform.getString(188);
    }

    // ----- ItemSource: the items of the chosen trip

    public void setFlag(byte flag) {
        viewFlag = flag;
    }

    public byte getFlag() {
        return viewFlag;
    }

    public void setCount(int i) {
        focusIndex = i;
    }

    public Tagged getEntry(int i) {
        Route route = getRoute();
        if (route == null || i < 0 || i >= route.getItemCount()) {
            return null;
        }
        return route.getItem(i);
    }

    public int getSize() {
        Route route = getRoute();
        return route == null ? 0 : route.getItemCount();
    }

    public Tagged getCurrent() {
        return getEntry(focusIndex);
    }

    public int indexOf(int value) {
        return value;
    }

    public int getIndex() {
        return focusIndex;
    }

    // ----- ScreenHost

    /** The index in getChildren of the point where the item at index starts. */
    public int getValue(int index) {
        return ((RouteItem) getEntry(index)).pointIndex;
    }

    public void setTarget(RouteOptions route) {
        destination = route;
    }

    public void clearTarget(RouteOptions route) {
        if (origin == route) {
            origin = null;
        }
        if (destination == route) {
            destination = null;
        }
    }

    public RouteOptions getPrimary() {
        return origin;
    }

    public RouteOptions getSecondary() {
        return destination;
    }

    public RecordStream getLayout() {
        return options;
    }

    /**
     * Centres the view on the chosen trip; gives the closest zoom level at which every point of it fits the view,
     * centred there or on the trip's start (where a new route's first step is focused).
     */
    public Projection findView(ViewHost view) {
        LatLng[] points = getChildren();
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
        for (int i = 0; points != null && i < points.length; i++) {
            minLat = Math.min(minLat, points[i].lat);
            maxLat = Math.max(maxLat, points[i].lat);
            minLng = Math.min(minLng, points[i].lng);
            maxLng = Math.max(maxLng, points[i].lng);
        }
        Projection p = Projection.forZoom(22);
        if (points == null || points.length == 0) {
            return view.getProjection();
        }
        LatLng low = new LatLng(minLat, minLng);
        LatLng high = new LatLng(maxLat, maxLng);
        LatLng start = points[0];
        view.setCell(new LatLng(minLat + (maxLat - minLat) / 2, minLng + (maxLng - minLng) / 2));
        while (p.next() != null && (2 * Math.max(high.toPixelX(p) - start.toPixelX(p), start.toPixelX(p) - low.toPixelX(p)) > view.getWidth()
                || 2 * Math.max(start.toPixelY(p) - high.toPixelY(p), low.toPixelY(p) - start.toPixelY(p)) > view.getHeight())) {
            p = p.next();
        }
        return p;
    }

    public LatLng[] getChildren() {
        Route route = getRoute();
        return route == null ? null : route.points;
    }

    // the path of some legs, as a transit leg overlay (Widget) draws it
    public LatLng[] getCells(int fromLeg, int toLeg) {
        Route route = getRoute();
        if (route == null) {
            return null;
        }
        int from = route.getSegmentValue(fromLeg);
        LatLng[] cells = new LatLng[route.getSegmentValue(toLeg) - from + 1];
        System.arraycopy(route.points, from, cells, 0, cells.length);
        return cells;
    }

    // the transit request and step icons, as IconListRecord writes and draws them
    /** The server's token for the next page of trips, sent in place of the time, and its level. */
    public byte[] payload;
    public int payloadLevel;
    public int extra;
    public int flags;

    /** The answers to the transit questions: {1 repeated {1 question id, 2 value}}. */
    public byte[] getPayload() {
        return answersRecord().toBytes();
    }

    /** The id of the server icon of the step at offset. */
    public long getIndex(int offset) {
        RouteItem item = (RouteItem) getEntry(offset);
        return item.platform == null ? 0 : Placemark.readLong(item.platform.record, 16);
    }
}
