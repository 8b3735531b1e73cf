/*
 * Builds trips out of RecordStream messages over the four fixed POINTS and checks three rules.
 * Route must encode and decode the polyline alike, walks after a ride must group into one row that
 * opens and closes, and Directions must keep its state through writeState and read. trip() adds
 * one field-7 chunk per point, then one field-10 record per step. step() puts the style in field 1
 * and the point index in field 5. owner gives each Directions an origin and destination text
 * before a Route is built on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The rules of the directions' trip model: the polyline codec, opening and closing walks, the saved state. */
public class TripModelTest {

    /**
     * Between points the deltas are at most 2800, except from the second to the third point, where
     * the first number drops by 55000. That is beyond a signed 16-bit delta (-32768 to 32767),
     * which is why encoding gives two chunks.
     */
    private static final LatLng[] POINTS = { new LatLng(36154000, -95992800), new LatLng(36155000, -95990000),
            new LatLng(36100000, -95990000), new LatLng(36100500, -95989000) };

    private static RecordStream step(int style, int point) {
        RecordStream step = new RecordStream(ProtoTypes.STEP);
        step.putInt(1, style);
        step.putInt(5, point);
        return step;
    }

    /** A trip whose polyline has a chunk for each point, with the given steps. */
    private static RecordStream trip(int mode, RecordStream... steps) {
        RecordStream trip = new RecordStream(ProtoTypes.TRIP);
        for (int i = 0; i < POINTS.length; i++) {
            // Each point goes in its own chunk, so the Route's decoding must join separate chunks
            // into one polyline.
            trip.addRecord(7, Directions.startRecord(POINTS[i], mode));
        }
        for (int i = 0; i < steps.length; i++) {
            trip.addRecord(10, steps[i]);
        }
        return trip;
    }

    private static <T extends Directions> T owner(T directions) {
        directions.origin = RouteOptions.fromText("Brookside");
        directions.destination = RouteOptions.fromText("Route 66");
        return directions;
    }

    @Test
    public void polylineEncodedAndDecodedAlike() {
        // Modes 1 and 5 both go through encoding and decoding.
        for (int mode : new int[] { 1, 5 }) {
            Directions owner = owner(new RouteResponse((RemoteIconCache) null));
            Route first = new Route(owner, trip(mode, step(0, 0), step(0, 2)));
            RecordStream encoded = new RecordStream(ProtoTypes.TRIP);
            first.encodePoints(encoded);
            // deltas that fit 16 bits share a chunk; the long jump south starts a new one
            assertEquals(2, encoded.count(7));
            Route second = new Route(owner, encoded);
            assertEquals(POINTS.length, second.points.length);
            for (int i = 0; i < POINTS.length; i++) {
                assertEquals(POINTS[i], second.points[i]);
            }
            // The second chunk begins at POINTS[2], so segmentPoints[1] is that point, and end is
            // the last point decoded.
            assertEquals(POINTS[2], second.segmentPoints[1]);
            assertEquals(POINTS[3], second.end);
        }
    }

    @Test
    public void stepsAfterARideOpenAndClose() {
        Directions transit = owner(new IconListRecord((RemoteIconCache) null));
        // a ride, two walks, getting off: the walks are one closed row
        Route route = new Route(transit, trip(1, step(0, 0), step(2, 1), step(2, 2), step(0, 3)));
        assertEquals(6, route.getItemCount());
        RouteItem walks = route.getItem(2);
        assertTrue(walks.compact);
        assertEquals(2, walks.platform.getStyle());
        // removeItem(0) and expandItem(0) on the ride's row open it. Its two walks are then listed
        // one by one under it at depth 2, giving 8 items, and the second shown walk is at
        // POINTS[2].
        route.removeItem(0);
        assertTrue(route.getItem(0).compact);
        route.expandItem(0);
        // the walks after the ride are shown one by one under it, and go again when it closes
        assertEquals(8, route.getItemCount());
        assertEquals(2, route.getItem(1).depth);
        assertEquals(POINTS[2], route.getItem(2).getGeometry());
        // Closing the ride's row again gives 6 items, with the same grouped row object back at
        // index 2.
        route.removeItem(0);
        assertEquals(6, route.getItemCount());
        assertTrue(route.getItem(2) == walks);
        // driving steps are never grouped
        Route driving = new Route(owner(new RouteResponse((RemoteIconCache) null)), trip(1, step(0, 0), step(2, 1), step(2, 2)));
        assertEquals(4, driving.getItemCount());
    }

    @Test
    public void savedStateKeepsTheTripAndStep() throws Exception {
        Directions directions = owner(new RouteResponse((RemoteIconCache) null));
        RecordStream d = new RecordStream(ProtoTypes.DIRECTIONS);
        for (int i = 0; i < 2; i++) {
            RecordStream alternative = new RecordStream(null);
            // The second step of alternative i points at point 1 + i, so alternative 1 ends its
            // steps at POINTS[2].
            alternative.addRecord(9, trip(1, step(0, 0), step(0, 1 + i)));
            d.addRecord(8, alternative);
        }
        RecordStream answer = new RecordStream(ProtoTypes.DIRECTIONS_RESPONSE);
        answer.putString(1, "Brookside - Route 66");
        answer.putRecord(2, d);
        assertTrue(directions.readFrom(answer));
        directions.setIndex(1);
        directions.setCount(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        directions.writeState(new DataOutputStream(bytes));

        // Reading back returns a RouteResponse like the one written, here with no icon cache.
        Directions read = Directions.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        assertTrue(read instanceof RouteResponse);
        assertEquals("Route 66", read.destination.text);
        assertEquals(2, read.stepCount);
        assertEquals(1, read.currentStep);
        // the step in focus opens again
        assertEquals(1, read.selectedIndex);
        // Entry 1 lying at POINTS[2] shows that the second alternative is the one restored.
        assertEquals(POINTS[2], read.getEntry(1).getGeometry());
        assertEquals(POINTS.length, read.getRoute().points.length);
    }
}
