package unnamed;

/** Rules for places chosen as a route's start or end. */
public final class Places {

    /** A place is remembered in location memory unless it is a bare map point or the current location. */
    public static boolean isStorable(RouteOptions options) {
        return options != null && options.kind != 1 && options.kind != 2;
    }
}
