package unnamed;

/** Message types of SessionRecord, as named there. */
public final class RecordTypes {

    public static final ProtoType ROOT = ProtoTypes.SESSION;
    public static final ProtoType DETAIL = ProtoTypes.SESSION_DETAIL;
    public static final ProtoType PARTIAL = ProtoTypes.SESSION_PARTIAL;
}
