package unnamed;

/** The session cookie that the server hands out and that requests send back. */
public final class Settings3 {

    private static String cookie;

    public static String getCookie() {
        // gap: load the cookie that an earlier session stored
        return cookie;
    }

    public static void setCookie(String value) {
        // gap: store the cookie for later sessions too
        cookie = value;
    }
}
