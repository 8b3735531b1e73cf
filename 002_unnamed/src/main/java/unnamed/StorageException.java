package unnamed;

/** A storage failure; code is -1 for an error, -2 when the storage is full. */
public class StorageException extends RuntimeException {

    public final int code;

    public StorageException(String message, int code) {
        super(message);
        this.code = code;
    }
}
