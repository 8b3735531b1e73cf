package unnamed;

/** The message types of the protocol and of saved data, with the fields (number, type) their callers use; ints are varints. */
public final class ProtoTypes {

    /** 1 CELL_ENTRY, 2 int64 time ms */
    public static final ProtoType CELL_DETAIL = new ProtoType("CELL_DETAIL");
    /** 1 lac, 2 cell id, 3 mnc, 4 mcc, 5 flags */
    public static final ProtoType CELL_ENTRY = new ProtoType("CELL_ENTRY");
    /** 1 radio type, 2 string, 4 home mnc, 5 home mcc */
    public static final ProtoType CELL_HEADER = new ProtoType("CELL_HEADER");
    public static final ProtoType CLIENT_CAPABILITIES = new ProtoType("CLIENT_CAPABILITIES");
    /** 3 string cookie, 6 CELL_HEADER or CELL_DETAIL */
    public static final ProtoType CLIENT_INFO = new ProtoType("CLIENT_INFO");
    public static final ProtoType DIRECTIONS = new ProtoType("DIRECTIONS");
    public static final ProtoType DIRECTIONS_RESPONSE = new ProtoType("DIRECTIONS_RESPONSE");
    /** 1 type; 2 LAT_LNG (1); 3 {4 width, 5 colour, 6 bytes points} (2); 7 {8 width, 9 colour, 10 bytes ring, 11 fill, 12 repeated bytes holes} (3); 13 {1 x, 2 y, 3 zoom} (4); 14 LAT_LNG (5) */
    public static final ProtoType GEOMETRY = new ProtoType("GEOMETRY");
    /** 1 repeated {2 int64 icon id, 3 bytes png}, 17 version */
    public static final ProtoType ICON_CACHE = new ProtoType("ICON_CACHE");
    /** 1 lat, 2 lng (microdegrees) */
    public static final ProtoType LAT_LNG = new ProtoType("LAT_LNG");
    /** 1 repeated {2 LOCATION, 3 string query, 4 kind} */
    public static final ProtoType LIST = new ProtoType("LIST");
    /** 1 string title, 2 POINT, 3 string description */
    public static final ProtoType LOCATION = new ProtoType("LOCATION");
    /** 1 int 0, 2 REQUEST_BODY */
    public static final ProtoType LOCATION_REQUEST = new ProtoType("LOCATION_REQUEST");
    /** 1 status (0 ok), 2 {3 string cookie, 2 repeated {1 int 0 found, 2 {1 {1 lat e7, 2 lng e7}, 3 accuracy m, 4 confidence}}} */
    public static final ProtoType LOCATION_RESPONSE = new ProtoType("LOCATION_RESPONSE");
    /** 1 LAT_LNG, 2 width, 3 height, 4 zoom */
    public static final ProtoType MAP_VIEW = new ProtoType("MAP_VIEW");
    public static final ProtoType PAYLOAD = new ProtoType("PAYLOAD");
    /** 1 kind, 2 string label, 3 GEOMETRY, 4 repeated string address, 11 string phone, 12 repeated link, 18 repeated {19 string url}, 23 string icon url, 24 string photo url, 100 repeated {1 type, 2 bytes}, 118 rating */
    public static final ProtoType PLACEMARK = new ProtoType("PLACEMARK");
    /** a GEOMETRY of type 5 */
    public static final ProtoType POINT = new ProtoType("POINT");
    /** 1 CELL_DETAIL or CELL_HEADER */
    public static final ProtoType QUERY = new ProtoType("QUERY");
    public static final ProtoType QUERY_SUMMARY = new ProtoType("QUERY_SUMMARY");
    /** 1 string title, 2 string url, 3 string path */
    public static final ProtoType REQUEST = new ProtoType("REQUEST");
    /** 1 CLIENT_INFO, 4 QUERY */
    public static final ProtoType REQUEST_BODY = new ProtoType("REQUEST_BODY");
    /** 4 string path */
    public static final ProtoType REQUEST_FRAME = new ProtoType("REQUEST_FRAME");
    /** 1 repeated {2 string name, 3 status, 6 bytes data, 7 string content type} */
    public static final ProtoType RESPONSE = new ProtoType("RESPONSE");
    public static final ProtoType ROUTE = new ProtoType("ROUTE");
    public static final ProtoType SEARCH_REQUEST = new ProtoType("SEARCH_REQUEST");
    /** 1 int64 time, 2 SESSION_DETAIL */
    public static final ProtoType SESSION = new ProtoType("SESSION");
    /** 1 string id, 2 string name, 4 count */
    public static final ProtoType SESSION_DETAIL = new ProtoType("SESSION_DETAIL");
    /** 1 string title, 2 string detail, 3 limit */
    public static final ProtoType SESSION_PARTIAL = new ProtoType("SESSION_PARTIAL");
    public static final ProtoType STATE = new ProtoType("STATE");
    /** 1 colour, 2 status */
    public static final ProtoType STATUS = new ProtoType("STATUS");
    public static final ProtoType STEP = new ProtoType("STEP");
    /** 1 int64 epoch seconds, 2 time zone minutes */
    public static final ProtoType TIME_RECORD = new ProtoType("TIME_RECORD");
    public static final ProtoType TRIP = new ProtoType("TRIP");
}
