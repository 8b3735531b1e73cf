package unnamed;

/** Message types of the cell location lookup, as named there. */
public final class PacketType {

    public static final ProtoType REQUEST = ProtoTypes.LOCATION_REQUEST;
    public static final ProtoType RESPONSE = ProtoTypes.LOCATION_RESPONSE;
}
