package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/** A directions request and its result: the base of the driving, transit and walking directions. */
public abstract class Directions extends ScreenListener implements ItemSource, ScreenHost {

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
    }

    public abstract void writeTo(DataOutput out) throws IOException;

    // ----- the request

    public ScreenHost getScreen() {
        return query;
    }

    public CheckGroup toState() {
        return new CheckGroup(origin, destination, options);
    }

    public RecordStream newRecord(int mode) {
        // gap: build the directions request message for the travel mode (0 drive, 1 transit, 2 walk) from origin, destination and options
        return new RecordStream(null);
    }

    public static boolean isSupported() {
        // gap: tell whether a transit departure or arrival time may be chosen
        return true;
    }

    public void saveState() {
        savedOrigin = origin;
        savedDestination = destination;
    }

    public void restoreState() {
        origin = savedOrigin;
        destination = savedDestination;
    }

    public void update() {
        // gap: ask again for these directions with the end points chosen from the candidates
    }

    public void close() {
        // gap: drop the candidate lists once the end points are chosen or the choice is given up
    }

    public boolean hasOriginProblem() {
        // gap: true when the server could not resolve the origin (its waypoint status is not 0)
        return false;
    }

    public boolean hasDestinationProblem() {
        // gap: true when the server could not resolve the destination (its waypoint status is not 0)
        return false;
    }

    // ----- the response

    public boolean readFrom(RecordStream response) {
        // gap: read a DIRECTIONS_RESPONSE: status, end points and candidates, trips (new Route(this, trip)), notices, agencies
        return false;
    }

    public static Directions read(DataInput in, RemoteIconCache cache) throws IOException {
        // gap: read the directions that writeState saved, of the subclass it names
        return null;
    }

    public void writeState(DataOutputStream out) throws IOException {
        // gap: save these directions, the chosen trip and step and the answers so read can restore them
    }

    public void save() {
        // gap: keep routeEntries, the answers to the transit questions, for the next requests
    }

    public void refreshAll() {
        // gap: bring a restored route up to date (ETA, traffic)
    }

    public boolean isLoaded() {
        // gap: true when a route is loaded whose ETA can follow the current location
        return false;
    }

    public void refreshRoute() {
        // gap: ask again for the route from the current location
    }

    public void requestRefresh() {
        // gap: ask for a fresh ETA of the route
    }

    public boolean isSubRoute() {
        // gap: true when these transit directions are one page of earlier or later trips
        return false;
    }

    public void attach(Directions previous) {
        // gap: merge a reply that has no earlier or later trips (kind 6) into the previous directions
    }

    public boolean isAlternate() {
        // gap: true when the directions were found for an alternative of the asked end points
        return false;
    }

    public boolean hasFixedOrigin() {
        // gap: true when the server fixed the origin and the list starts with a row about it
        return false;
    }

    public Directions getHeader() {
        // gap: return where the ETA clock of the route is kept (frameCount, seconds of the day, -1 unknown)
        return this;
    }

    public int getX() {
        // gap: return the value the route overlay reads as its model x
        return 0;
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

    public HttpJob getJob(int i) {
        return jobs[i];
    }

    public int getEntryCount() {
        return getSize();
    }

    public boolean isEditable() {
        return this instanceof IconListRecord;
    }

    public boolean supportsStreetView() {
        // gap: true when Street View can be shown for the steps of this route
        return false;
    }

    public void setHighlight(int leg) {
        // gap: draw the leg at this index highlighted on the map, -1 for none
    }

    // ----- the trips

    public void setIndex(int i) {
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

    public String describe(int step, RemoteIconCache icons) {
        // gap: return the marker text of the step (start, turn or end glyph) for driving and walking
        return "";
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

    public static String getOriginLabel() {
        // gap: return the name of the arrival step when the destination is the current location
        return "";
    }

    public static String getDestinationLabel() {
        // gap: return the name of the arrival step when the destination has no name
        return "";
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
        // gap: take route as the destination of the next request
    }

    public void clearTarget(RouteOptions route) {
        // gap: drop route when it is an end point of the next request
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

    public Projection findView(ViewHost view) {
        // gap: return the zoom level at which the chosen trip fits the view
        return null;
    }

    public LatLng[] getChildren() {
        Route route = getRoute();
        return route == null ? null : route.points;
    }

    // role: the path of some legs, as a transit leg overlay (Widget) draws it
    public LatLng[] getCells(int fromLeg, int toLeg) {
        // gap: return the route points from the start of leg fromLeg to the start of leg toLeg
        return null;
    }

    // role: the transit request and step icons, as IconListRecord writes and draws them
    /** The server's token for the next page of trips, sent in place of the time, and its level. */
    public byte[] payload;
    public int payloadLevel;
    public int extra;
    public int flags;

    public byte[] getPayload() {
        // gap: return the bytes sent in field 6 of the transit request
        return new byte[0];
    }

    /** The id of the server icon of the step at offset. */
    public long getIndex(int offset) {
        // gap: return the icon id of the step
        return 0;
    }
}
