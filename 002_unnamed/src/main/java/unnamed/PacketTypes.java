package unnamed;

/** Message types of the cell location lookup, as named there. */
public final class PacketTypes {

    public static final ProtoType REQUEST_BODY = ProtoTypes.REQUEST_BODY;
    public static final ProtoType QUERY = ProtoTypes.QUERY;
    public static final ProtoType CLIENT_INFO = ProtoTypes.CLIENT_INFO;
}
