package unnamed;

/** The key of the screen part that is being built, set around the building of a step's bubble. */
public final class KeyContext {

    private static String current;

    public static String get() {
        return current;
    }

    public static void set(String key) {
        current = key;
    }
}
