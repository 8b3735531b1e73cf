package unnamed;

/** The message types of the protocol and of saved data. */
public final class ProtoTypes {

    public static final ProtoType CELL_DETAIL = new ProtoType("CELL_DETAIL");
    public static final ProtoType CELL_ENTRY = new ProtoType("CELL_ENTRY");
    public static final ProtoType CELL_HEADER = new ProtoType("CELL_HEADER");
    public static final ProtoType CLIENT_CAPABILITIES = new ProtoType("CLIENT_CAPABILITIES");
    public static final ProtoType CLIENT_INFO = new ProtoType("CLIENT_INFO");
    public static final ProtoType DIRECTIONS = new ProtoType("DIRECTIONS");
    public static final ProtoType DIRECTIONS_RESPONSE = new ProtoType("DIRECTIONS_RESPONSE");
    public static final ProtoType GEOMETRY = new ProtoType("GEOMETRY");
    public static final ProtoType ICON_CACHE = new ProtoType("ICON_CACHE");
    public static final ProtoType LAT_LNG = new ProtoType("LAT_LNG");
    public static final ProtoType LIST = new ProtoType("LIST");
    public static final ProtoType LOCATION = new ProtoType("LOCATION");
    public static final ProtoType LOCATION_REQUEST = new ProtoType("LOCATION_REQUEST");
    public static final ProtoType LOCATION_RESPONSE = new ProtoType("LOCATION_RESPONSE");
    public static final ProtoType MAP_VIEW = new ProtoType("MAP_VIEW");
    public static final ProtoType PAYLOAD = new ProtoType("PAYLOAD");
    public static final ProtoType PLACEMARK = new ProtoType("PLACEMARK");
    public static final ProtoType POINT = new ProtoType("POINT");
    public static final ProtoType QUERY = new ProtoType("QUERY");
    public static final ProtoType QUERY_SUMMARY = new ProtoType("QUERY_SUMMARY");
    public static final ProtoType REQUEST = new ProtoType("REQUEST");
    public static final ProtoType REQUEST_BODY = new ProtoType("REQUEST_BODY");
    public static final ProtoType REQUEST_FRAME = new ProtoType("REQUEST_FRAME");
    public static final ProtoType RESPONSE = new ProtoType("RESPONSE");
    public static final ProtoType ROUTE = new ProtoType("ROUTE");
    public static final ProtoType SEARCH_REQUEST = new ProtoType("SEARCH_REQUEST");
    public static final ProtoType SESSION = new ProtoType("SESSION");
    public static final ProtoType SESSION_DETAIL = new ProtoType("SESSION_DETAIL");
    public static final ProtoType SESSION_PARTIAL = new ProtoType("SESSION_PARTIAL");
    public static final ProtoType STATE = new ProtoType("STATE");
    public static final ProtoType STATUS = new ProtoType("STATUS");
    public static final ProtoType STEP = new ProtoType("STEP");
    public static final ProtoType TIME_RECORD = new ProtoType("TIME_RECORD");
    public static final ProtoType TRIP = new ProtoType("TRIP");
}
