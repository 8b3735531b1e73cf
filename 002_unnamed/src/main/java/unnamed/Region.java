/*
 * Holds a polygon ring with optional inner rings as holes, an index, and a centroid computed once
 * at construction. Instances come from a binary stream or from a keyed record, and write stores
 * them back under the same record keys fromRecord reads. A static ray-crossing test decides
 * whether a projected position lies inside a packed point array.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class Region extends Polygon {

    /**
     * -1 means the region has no index, as hasIndex checks.
     */
    private final int index;
    /**
     * Null when the source held no holes, never an empty array.
     */
    private final LatLng[][] holes;

    private final LatLng centroid;

    private Region(LatLng[] points, int min_zoom, int max_zoom, int index, LatLng[][] holes) {
        super(points, min_zoom, max_zoom);
        this.index = index;

        this.holes = holes;

        LatLng[] cells = this.points;
        long sum_x = 0L;
        long sum_y = 0L;

        // the last point closes the ring and is left out of the average
        int count = 0;
        while (count < cells.length - 1) {
            sum_x += cells[count].x;
            sum_y += cells[count].y;
            count++;
        }

        // The sums are kept as long so that many large coordinates add up without overflowing int
        // before the division.
        int avg_x = (int) (sum_x / count);
        int avg_y = (int) (sum_y / count);
        centroid = new LatLng(avg_x, avg_y);
    }

    public static boolean isInside(long[] bytes, LatLng position, Projection projection) {
        if (bytes == null) {
            return false;
        }
        int x = position.projectX(projection);
        int y = position.projectY(projection);
        boolean inside = false;
        int index = 0;
        int next = 1;
        // Each pair of neighbouring points is an edge; a horizontal ray to the right of the
        // position flips inside once per edge it crosses, so an odd count means inside.
        while (index < bytes.length - 1) {
            int point_x1 = Polygon.getHighInt(bytes[index]);
            int point_y1 = Polygon.getLowInt(bytes[index]);
            int point_x2 = Polygon.getHighInt(bytes[next]);
            int point_y2 = Polygon.getLowInt(bytes[next]);
            // The crossing x is only computed when y lies between the two edge ends, which rules
            // out equal y values and keeps the divisor from being zero.
            if ((point_y1 <= y && y < point_y2
                    || point_y2 <= y && y < point_y1)
                    && x < (point_x2 - point_x1) * (y - point_y1) / (point_y2 - point_y1) + point_x1) {
                inside = !inside;
            }
            index++;
            next++;
        }
        return inside;
    }

    public static Region fromStream(DataInput stream) throws IOException {
        int min_zoom = stream.readInt();
        // Only one byte is read for the max zoom, unlike the int fields around it.
        int max_zoom = stream.readByte();
        int index = stream.readInt();

        // A min zoom of -1 in the data means the index is used instead.
        min_zoom = min_zoom != -1 ? min_zoom : index;

        LatLng[][] holes = null;
        LatLng[] points = Polygon.readPointArray(stream);
        int hole_count = stream.readShort();
        if (hole_count > 0) {
            holes = new LatLng[hole_count][];
            int i = 0;
            while (i < hole_count) {
                holes[i] = Polygon.readPointArray(stream);
                i++;
            }
        }
        return new Region(points, min_zoom, max_zoom, index, holes);
    }

    public static Region fromRecord(RecordStream record) {
        int min_zoom = record.getInt(9);
        int max_zoom = record.getInt(8);
        int index = record.getInt(11);

        min_zoom = min_zoom != -1 ? min_zoom : index;

        LatLng[] points = bytesToPoints(record.getBytes(10));
        // Key 12 holds one byte array per hole.
        int hole_count = record.countOf(12);

        LatLng[][] holes = null;

        if (hole_count > 0) {
            holes = new LatLng[hole_count][];
            for (int i = 0; i < hole_count; i++) {
                holes[i] = bytesToPoints(record.getBytesAt(12, i));
            }
        }

        return new Region(points, min_zoom, max_zoom, index, holes);
    }

    public final LatLng[][] getHoles() {
        return holes;
    }

    public final LatLng getCentroid() {
        return centroid;
    }

    public final RecordStream write() throws IOException {
        final RecordStream record = new RecordStream(null);

        // The inherited currentIndex and anchorIndex go to keys 9 and 8, the keys fromRecord reads
        // as min and max zoom.
        record.putInt(9, currentIndex);
        record.putInt(8, anchorIndex);
        record.putInt(11, index);
        record.putBytes(10, pointsToBytes(points));

        if (holes != null) {
            int index = 0;
            while (index < holes.length) {
                record.addBytes(12, pointsToBytes(holes[index]));
                index++;
            }
        }

        return record;
    }

    public final int getGeometryType() {
        return 3;
    }

    public final boolean hasIndex() {
        return index != -1;
    }

    public final int getIndex() {
        return index;
    }

}
