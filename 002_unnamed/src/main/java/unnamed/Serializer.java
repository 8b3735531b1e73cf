package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class Serializer {
    // storage reads, the low-memory registry and numeric system properties (data files)
    private static final java.util.Vector saveables = new java.util.Vector();

    /** The named record of the app's storage as a stream, or null when there is none. */
    public static java.io.DataInputStream read(String key) {
        return open(Platform.current().storage().readRecord(key));
    }

    /** The named file of the storage as a stream, or null when there is none. */
    public static Object contains(StorageAccess storage, String name) {
        return open(storage.readFile(name));
    }

    private static java.io.DataInputStream open(byte[] data) {
        return data == null ? null : new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
    }

    /** The system property key as a number in the radix, or -1 when it is missing or bad. */
    public static int getInt(String key, int radix) {
        try {
            return Integer.parseInt(System.getProperty(key), radix);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static void register(Saveable saveable) {
        saveables.addElement(saveable);
    }

    /** Has every registered object drop the data it can load again. */
    public static void clear() {
        for (int i = 0; i < saveables.size(); i++) {
            ((Saveable) saveables.elementAt(i)).reset();
        }
    }

    // small records of the app's storage, as the directions files and Route read them
    /** The named file of storage as a stream, or null when there is none. */
    public static java.io.DataInputStream openInput(StorageAccess storage, String key) {
        return open(storage.readFile(key));
    }

    /** The named record of storage as a stream, or null when there is none. */
    public static java.io.DataInputStream openRecord(StorageAccess storage, String key) {
        return open(storage.readRecord(key));
    }

    /** The int kept under key, or defaultValue when there is none. */
    public static int load(String key, int defaultValue) {
        java.io.DataInputStream in = read(key);
        if (in != null) {
            try {
                return in.readInt();
            } catch (java.io.IOException e) {
                Log.error("Serializer", e);
            }
        }
        return defaultValue;
    }

    public static void store(String key, int value) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            new java.io.DataOutputStream(bytes).writeInt(value);
        } catch (java.io.IOException e) {
            Log.error("Serializer", e);
        }
        Platform.current().storage().updateRecord(bytes.toByteArray(), key);
    }
}
