package unnamed;

/** Message types of StampRecord, as named there. */
public final class RecordType {

    public static final ProtoType HEADER = ProtoTypes.CELL_HEADER;
    public static final ProtoType DETAIL = ProtoTypes.CELL_DETAIL;
    public static final ProtoType ENTRY = ProtoTypes.CELL_ENTRY;
}
