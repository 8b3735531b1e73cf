package unnamed;

/** A cell tower's location as the server reported it, or the fact that it has none. */
public final class CacheEntry {

    public final int cellId;
    public final int lac;
    public final LatLng location;
    public final int precision;
    public final long time;

    public CacheEntry(int cellId, int lac, LatLng location, int precision, long time) {
        this.cellId = cellId;
        this.lac = lac;
        this.location = location;
        this.precision = precision;
        this.time = time;
    }

    /** An entry recording that the server knows no location for the cell. */
    public static CacheEntry missing(int cellId, int lac) {
        return new CacheEntry(cellId, lac, null, -1, System.currentTimeMillis());
    }

    public boolean hasLocation() {
        return location != null;
    }

    /** True once the entry is older than a fix stays current (720000 ms, as the providers count). */
    public boolean isStale() {
        return System.currentTimeMillis() - time > 720000L;
    }
}
