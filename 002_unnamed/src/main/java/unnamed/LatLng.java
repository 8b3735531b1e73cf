/*
 * Converts geographic points in microdegrees to and from Mercator world pixels at a zoom level,
 * and to and from a binary form and a decimal-degree text form. The method of inverts the
 * projection by a binary search over latitude using pixelY, which clamps the latitude and computes
 * its logarithm with its own series. toPixelX wraps the longitude into the world width. Points
 * made by of, and so by offsetBy, carry geometry type 4, while points from the public constructor
 * carry type 1. Equality and hashing look only at lat and lng.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A geographic point in microdegrees, projected to world pixels with the Mercator projection. */
public class LatLng implements Overlay {

    private static final int MAX_LAT = 85051128;

    public final int lat;
    public final int lng;

    /** The same as lat and lng, under the names the point's other callers use. */
    public final int x;
    public final int y;

    /** 1 for a point, 4 for a point given in pixels at a zoom level. */
    private final int geometryType;

    public LatLng(int lat, int lng) {
        this(lat, lng, 1);
    }

    private LatLng(int lat, int lng, int geometryType) {
        this.lat = lat;
        this.lng = lng;
        this.x = lat;
        this.y = lng;
        this.geometryType = geometryType;
    }

    /** The point at world pixel (pixelX, pixelY) at the given zoom level. */
    public static LatLng of(int pixelX, int pixelY, int zoomLevel) {
        Projection projection = Projection.forZoom(zoomLevel);
        long size = projection.size;
        // Uses long arithmetic because pixelX times 360000000 overflows an int. For example, with
        // size 256, pixelX 128 gives 128*360000000/256 - 180000000 = 0.
        int lng = (int) ((long) pixelX * 360000000L / size - 180000000L);
        // Mercator y falls as the latitude rises: search the latitude whose y is pixelY.
        int low = -MAX_LAT;
        int high = MAX_LAT;
        while (low < high) {
            // Rounds mid up so that low = mid always moves the range; with low 0 and high 1,
            // rounding down would repeat forever. Since pixelY falls as latitude rises, the loop
            // ends on the largest latitude whose row is at or below pixelY, or on -MAX_LAT when no
            // latitude reaches it.
            int mid = (int) (((long) low + high + 1) / 2);
            if (pixelY(mid, size) >= pixelY) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return new LatLng(low, lng, 4);
    }

    public LatLng offsetBy(int dx, int dy, Projection projection) {
        // The round trip through pixels can move the latitude by the rounding of the search, and
        // the result is always of type 4.
        return of(toPixelX(projection) + dx, toPixelY(projection) + dy, projection.zoomLevel);
    }

    public int toPixelX(Projection projection) {
        long size = projection.size;
        long px = ((long) lng + 180000000L) * size / 360000000L;
        // The double modulo keeps the result in [0, size) even for negative px. For example, lng
        // 180000000 gives px = size, which wraps to 0.
        return (int) (((px % size) + size) % size);
    }

    public int toPixelY(Projection projection) {
        return pixelY(lat, projection.size);
    }

    public int toScreenX(Projection projection) {
        return toPixelX(projection);
    }

    public int toScreenY(Projection projection) {
        return toPixelY(projection);
    }

    public int projectX(Projection projection) {
        return toPixelX(projection);
    }

    public int projectY(Projection projection) {
        return toPixelY(projection);
    }

    /** The distance to other in metres (flat-earth approximation, good for short distances). */
    public long distanceTo(LatLng other) {
        double metresPerMicrodegree = 0.111319;
        // Latitude is scaled by a fixed metres-per-microdegree factor, and longitude is further
        // scaled by the cosine of the mean latitude, converted to degrees by dividing by 2e6.
        double dy = (other.lat - lat) * metresPerMicrodegree;
        double dx = (other.lng - lng) * metresPerMicrodegree * Math.cos(Math.toRadians((lat + other.lat) / 2e6));
        return (long) Math.sqrt(dx * dx + dy * dy);
    }

    private static int pixelY(int lat, long size) {
        // Clamping keeps s away from ±1, so the argument of ln stays finite and positive.
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double s = Math.sin(Math.toRadians(lat / 1e6));
        double y = 0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI);
        return (int) Math.floor(y * size);
    }

    /** The natural logarithm of a positive number (CLDC has no Math.log). */
    private static double ln(double v) {
        // Scales v into [1, 2] by powers of two, counting them in exponent. For example, v = 8
        // halves twice to 2, with exponent 2.
        int exponent = 0;
        while (v > 2) {
            v /= 2;
            exponent++;
        }
        while (v < 1) {
            v *= 2;
            exponent--;
        }
        // Sums the series ln v = 2(t + t^3/3 + ...) with t = (v-1)/(v+1), which is at most 1/3
        // here; k runs over the odd numbers up to 59, then exponent times ln 2 is added back.
        double t = (v - 1) / (v + 1);
        double t2 = t * t;
        double sum = 0;
        double term = t;
        for (int k = 1; k < 60; k += 2) {
            sum += term / k;
            term *= t2;
        }
        return 2 * sum + exponent * 0.6931471805599453;
    }

    // ----- Overlay

    public int getGeometryType() {
        return geometryType;
    }

    public int getKind() {
        return geometryType;
    }

    public LatLng getCell() {
        return this;
    }

    // ----- binary and text forms

    public static LatLng read(DataInput in) throws IOException {
        // Reads lat before lng, the order write uses.
        return new LatLng(in.readInt(), in.readInt());
    }

    public static LatLng readFrom(DataInput in) throws IOException {
        return read(in);
    }

    public static void write(LatLng point, DataOutput out) throws IOException {
        out.writeInt(point.lat);
        out.writeInt(point.lng);
    }

    public static void writeTo(LatLng point, DataOutput out) throws IOException {
        write(point, out);
    }

    /** Parses the form toString gives: "lat,lng" in degrees. */
    public static LatLng parse(String text) {
        int comma = text.indexOf(',');
        if (comma < 0) {
            throw new IllegalArgumentException(text);
        }
        return new LatLng(parseDegrees(text.substring(0, comma).trim()),
                parseDegrees(text.substring(comma + 1).trim()));
    }

    private static int parseDegrees(String text) {
        boolean negative = text.startsWith("-");
        String digits = negative ? text.substring(1) : text;
        int dot = digits.indexOf('.');
        String whole = dot < 0 ? digits : digits.substring(0, dot);
        String fraction = dot < 0 ? "" : digits.substring(dot + 1);
        // Pads or cuts the fraction to six digits: "12.5" becomes 12 and "500000", so 12500000;
        // digits past the sixth are dropped, not rounded.
        fraction = (fraction + "000000").substring(0, 6);
        int value = Integer.parseInt(whole.length() == 0 ? "0" : whole) * 1000000 + Integer.parseInt(fraction);
        return negative ? -value : value;
    }

    private static String formatDegrees(int micro) {
        // Adding 1000000 and dropping the leading 1 zero-pads the fraction. For example, -1500
        // gives "001500" and so "-0.001500"; the sign is written separately because -1500 /
        // 1000000 is 0.
        String fraction = String.valueOf(1000000 + Math.abs(micro) % 1000000).substring(1);
        return (micro < 0 ? "-" : "") + Math.abs(micro) / 1000000 + "." + fraction;
    }

    public String toString() {
        return formatDegrees(lat) + "," + formatDegrees(lng);
    }

    public boolean equals(Object other) {
        return other instanceof LatLng && ((LatLng) other).lat == lat && ((LatLng) other).lng == lng;
    }

    public int hashCode() {
        return lat * 31 + lng;
    }
}
