package unnamed;

/** A zoom level of the map: one shared instance per level, the world being size pixels wide. */
public final class Projection {

    private static final Projection[] LEVELS = new Projection[23];

    static {
        for (int i = 0; i < LEVELS.length; i++) {
            LEVELS[i] = new Projection(i);
        }
    }

    /** The zoom level. */
    public final int zoomLevel;

    /** The width and height of the world in pixels: 128-pixel tiles, 2^zoomLevel of them a side. */
    public final int size;

    private Projection(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        this.size = 128 << zoomLevel;
    }

    public static Projection forZoom(int zoomLevel) {
        if (zoomLevel < 0 || zoomLevel >= LEVELS.length) {
            throw new IllegalArgumentException("Bad zoom level " + zoomLevel);
        }
        return LEVELS[zoomLevel];
    }

    /** The next level out (half the size), or null at level 0. */
    public Projection next() {
        return zoomLevel > 0 ? LEVELS[zoomLevel - 1] : null;
    }

    /** A marker size in pixels as drawn at this zoom level: markers keep their size at every level. */
    public int scale(int pixels) {
        return pixels;
    }

    public boolean differsFrom(Projection other) {
        return other != this;
    }

    public String toString() {
        return String.valueOf(zoomLevel);
    }
}
