package unnamed;

/** Names the message type of a RecordStream; messages are read and written without a schema. */
public final class ProtoType {

    public final String name;

    public ProtoType(String name) {
        this.name = name;
    }
}
