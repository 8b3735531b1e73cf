/*
 * Part of the replacement for 002_unnamed's map server (a small local stand-in, not the real
 * server): type 32, the directions of Directions.write / Directions.read, computed between the two
 * end points sent. Driving and walking follow a grid (along the meridian, then along the
 * parallel); transit walks to a stop, rides a line on a timetable and walks on.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Request: int32 len + {1 mode (0 driving, 1 transit, 2 walking), 2 origin, 5 destination, 7
 * options; transit: 3 time {1 epoch s, 2 zone offset min}, 4 time type (0 depart at, 1 arrive by,
 * 2 last trips), 6 bytes {1 repeated answer {1 question id, 2 value}}}; an end point is {1 kind,
 * 2 location {1 title, 2 point {1 encoding 1: 2 {1 lat, 2 lng}; 5: 14 {1 lat, 2 lng}}, 3
 * description}, 3 typed text}.
 * <p>
 * Answer: int32 len + {1 title, 2 directions {1 mode, 2 status (0 ok, 3 an end point not found or
 * ambiguous, 6 no trip at that time), 4 units (0 metric), 5 origin and destination {6 status (0
 * found, 1 none, 2 several), 7 repeated location}, 8 repeated {9 trip}, 10 summary, 12 repeated
 * notice {1 title, 2 text, 3 link}, 13 repeated agency {1 name, 2 link, 3 phone}, 14 repeated
 * question key, 15 repeated question {1 id, 2 prompt, 3 type (0 check box, 1 choice), 4 repeated
 * {6 answer}, 7 default, 8 key}, 17 earlier trips and 18 later trips {3 time, 4 time type}, 19
 * vehicle type names and 20 stop names {1 id, 2 name}}}.
 * A trip is {1 metres, 2 seconds, 3 -1, 7 repeated polyline chunk {8 point {1: 1, 2 {1 lat, 2
 * lng}}, 9 bytes: int16 pairs of lat, lng deltas}, 10 repeated step}; a step is {1 style (2 a
 * walk of a transit trip), 2 name, 3 instruction, 5 point index, 6 description, 7 metres, 8
 * seconds, 9 departure epoch ms, 10 the stop boarded at, 16 icon id, 17 repeated notice index,
 * 18 agency index, 19 vehicle type, 20 stop id}.
 * <p>
 * A typed end point is looked up among the places (every word starting a word of the name, or
 * else of the name and address). Transit lines leave their first stop every 15 minutes from
 * 05:00 to 23:45 local time (the request's zone offset); each answer has up to 4 trips.
 */
final class Directions {

    private static final int DRIVING = 0;
    private static final int TRANSIT = 1;
    private static final double DRIVE_SPEED = 50 / 3.6;
    private static final double WALK_SPEED = 5 / 3.6;
    private static final int HEADWAY = 15 * 60;
    private static final int FIRST = 5 * 3600;
    private static final int LAST = 23 * 3600 + 45 * 60;
    private static final int TRIPS = 4;
    /** Per vehicle answer: its name, GTFS route type and speed in km/h. */
    private static final String[] VEHICLES = { "Bus", "Tram", "Train" };
    private static final int[] VEHICLE_TYPES = { 3, 0, 2 };
    private static final int[] VEHICLE_SPEEDS = { 25, 20, 60 };

    private static final class End {
        String name;
        String address = "";
        /** The name it is listed under among candidates, as a search names a locality: "name, first address line". */
        String listed;
        int lat;
        int lng;
        boolean found;
        List<End> candidates = new ArrayList<End>();
    }

    private final List<End> places = new ArrayList<End>();

    Directions(File list) throws IOException {
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 8) {
                continue;
            }
            End p = new End();
            p.name = f[1].trim();
            p.address = f[2].trim().replaceAll("\\s*;\\s*", ", ");
            p.listed = f[0].trim().equals("locality") && !f[2].trim().isEmpty() ? p.name + ", " + f[2].split(";")[0].trim() : p.name;
            p.lat = Integer.parseInt(f[4].trim());
            p.lng = Integer.parseInt(f[5].trim());
            p.found = true;
            places.add(p);
        }
    }

    byte[] answer(byte[] body) throws IOException {
        Proto request = ReplacementServer.unframe(body);
        int mode = request.getInt(1);
        End from = resolve(request.getMessage(2));
        End to = resolve(request.getMessage(5));
        Proto directions = new Proto().add(1, mode).add(4, 0).add(5, waypoint(from)).add(5, waypoint(to));
        String title = null;
        if (!from.found || !to.found) {
            directions.add(2, 3);
        } else {
            title = from.name + " - " + to.name;
            if (mode == TRANSIT) {
                transit(request, from, to, directions);
            } else {
                directions.add(2, 0).add(8, new Proto().add(9, gridTrip(from, to, mode == DRIVING ? DRIVE_SPEED : WALK_SPEED)));
            }
        }
        return ReplacementServer.frame(new Proto().add(1, title).add(2, directions));
    }

    // ----- end points

    private End resolve(Proto end) throws IOException {
        End e = new End();
        Proto location = end == null ? null : end.getMessage(2);
        String text = end == null || end.getString(3) == null ? "" : end.getString(3).trim();
        Proto point = location == null ? null : location.getMessage(2);
        Proto latLng = point == null ? null : point.getMessage(point.getInt(1) == 5 ? 14 : 2);
        if (latLng != null) {
            e.lat = latLng.getInt(1);
            e.lng = latLng.getInt(2);
            e.found = true;
            e.name = location.getString(1) != null ? location.getString(1)
                    : !text.isEmpty() ? text : String.format("%.5f, %.5f", e.lat / 1e6, e.lng / 1e6);
            e.address = location.getString(3) == null ? "" : location.getString(3);
            return e;
        }
        e.name = text;
        List<End> byName = new ArrayList<End>();
        for (End p : places) {
            if (!words(text).isEmpty() && startsWords(text, p.name + " " + p.address)) {
                e.candidates.add(p);
                if (startsWords(text, p.name)) {
                    byName.add(p);
                }
            }
        }
        if (!byName.isEmpty()) {
            e.candidates = byName;
        }
        if (e.candidates.size() == 1) {
            e = e.candidates.get(0);
        }
        return e;
    }

    private static List<String> words(String s) {
        List<String> w = new ArrayList<String>(Arrays.asList(s.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        w.remove("");
        return w;
    }

    /** Every word of the query starts a word of the text. */
    private static boolean startsWords(String query, String text) {
        for (String q : words(query)) {
            boolean found = false;
            for (String t : words(text)) {
                found |= t.startsWith(q);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static Proto location(End e) {
        return location(e, e.name);
    }

    private static Proto location(End e, String name) {
        return new Proto().add(1, name).add(2, point(e.lat, e.lng)).add(3, e.address.isEmpty() ? null : e.address);
    }

    private static Proto point(int lat, int lng) {
        return new Proto().add(1, 1).add(2, new Proto().add(1, lat).add(2, lng));
    }

    private static Proto waypoint(End e) {
        Proto w = new Proto().add(6, e.found ? 0 : e.candidates.isEmpty() ? 1 : 2);
        if (e.found) {
            w.add(7, location(e));
        }
        for (End c : e.candidates) {
            w.add(7, location(c, c.listed));
        }
        return w;
    }

    // ----- geometry

    /** The distance in metres (flat earth, good for short distances). */
    private static int metres(int[] a, int[] b) {
        double dy = (b[0] - a[0]) * 0.111319;
        double dx = (b[1] - a[1]) * 0.111319 * Math.cos(Math.toRadians((a[0] + b[0]) / 2e6));
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    /** The points as chunks: a start point and int16 delta pairs, a new chunk where a delta does not fit. */
    static List<Proto> polyline(List<int[]> points) {
        List<Proto> chunks = new ArrayList<Proto>();
        int[] start = points.get(0);
        ByteArrayOutputStream deltas = new ByteArrayOutputStream();
        for (int i = 1; i < points.size(); i++) {
            int dLat = points.get(i)[0] - points.get(i - 1)[0];
            int dLng = points.get(i)[1] - points.get(i - 1)[1];
            if (dLat == (short) dLat && dLng == (short) dLng) {
                deltas.write(dLat >> 8);
                deltas.write(dLat);
                deltas.write(dLng >> 8);
                deltas.write(dLng);
            } else {
                chunks.add(new Proto().add(8, point(start[0], start[1])).add(9, deltas.toByteArray()));
                start = points.get(i);
                deltas = new ByteArrayOutputStream();
            }
        }
        chunks.add(new Proto().add(8, point(start[0], start[1])).add(9, deltas.toByteArray()));
        return chunks;
    }

    private static Proto trip(List<int[]> points, List<Proto> steps, int metres, int seconds) {
        Proto trip = new Proto().add(1, metres).add(2, seconds).add(3, -1);
        for (Proto chunk : polyline(points)) {
            trip.add(7, chunk);
        }
        for (Proto step : steps) {
            trip.add(10, step);
        }
        return trip;
    }

    private static String road(int microdegrees, boolean meridian) {
        String hemisphere = meridian ? (microdegrees < 0 ? "W" : "E") : (microdegrees < 0 ? "S" : "N");
        return String.format("%s %.3f %s", meridian ? "Meridian Road" : "Parallel Road", Math.abs(microdegrees) / 1e6, hemisphere);
    }

    /** North or south along the origin's meridian, then east or west along the destination's parallel. */
    private static Proto gridTrip(End from, End to, double speed) {
        int[] a = { from.lat, from.lng };
        int[] corner = { to.lat, from.lng };
        int[] b = { to.lat, to.lng };
        List<int[]> points = new ArrayList<int[]>();
        List<Proto> steps = new ArrayList<Proto>();
        points.add(a);
        boolean north = to.lat > from.lat;
        boolean east = to.lng > from.lng;
        int total = 0;
        long now = System.currentTimeMillis();
        if (to.lat != from.lat) {
            String name = road(from.lng, true);
            int m = metres(a, corner);
            steps.add(step(0, name, "Head " + (north ? "north" : "south") + " on " + name, 0, m, (int) (m / speed)).add(9, now));
            points.add(corner);
            total += m;
        }
        if (to.lng != from.lng || steps.isEmpty()) {
            String name = road(to.lat, false);
            int m = metres(corner, b);
            String turn = steps.isEmpty() ? "Head " + (east ? "east" : "west") : "Turn " + (north == east ? "right" : "left");
            steps.add(step(0, name, turn + " onto " + name, points.size() - 1, m, (int) (m / speed)).add(9, now + (long) (total / speed) * 1000));
            points.add(b);
            total += m;
        }
        return trip(points, steps, total, (int) (total / speed));
    }

    private static Proto step(int style, String name, String instruction, int point, int metres, int seconds) {
        return new Proto().add(1, style).add(2, name).add(3, instruction).add(5, point).add(7, metres).add(8, seconds);
    }

    // ----- transit

    private void transit(Proto request, End from, End to, Proto directions) throws IOException {
        Proto time = request.getMessage(3);
        long now = System.currentTimeMillis() / 1000;
        long base = time != null && time.has(1) ? time.getLong(1) : now;
        int zone = time != null && time.has(2) ? time.getInt(2) * 60 : TimeZone.getDefault().getOffset(now * 1000) / 1000;
        int timeType = request.getInt(4);
        boolean lessWalking = false;
        int vehicle = 0;
        Proto answers = request.has(6) ? request.getMessage(6) : null;
        for (int i = 0; answers != null && i < answers.count(1); i++) {
            Proto answer = answers.getMessage(1, i);
            if (answer.getInt(1) == 1) {
                lessWalking = answer.getInt(2) != 0;
            } else if (answer.getInt(1) == 2 && answer.getInt(2) >= 0 && answer.getInt(2) < VEHICLES.length) {
                vehicle = answer.getInt(2);
            }
        }
        double share = lessWalking ? 0.05 : 0.1;
        int[] a = { from.lat, from.lng };
        int[] b = { to.lat, to.lng };
        int[] stopA = { (int) (a[0] + (b[0] - a[0]) * share), (int) (a[1] + (b[1] - a[1]) * share) };
        int[] stopB = { (int) (b[0] - (b[0] - a[0]) * share), (int) (b[1] - (b[1] - a[1]) * share) };
        int walk1 = (int) (metres(a, stopA) / WALK_SPEED);
        int ride = (int) (metres(stopA, stopB) / (VEHICLE_SPEEDS[vehicle] / 3.6));
        int walk2 = (int) (metres(stopB, b) / WALK_SPEED);
        int line = 1 + Math.abs(from.lat / 1000 + to.lng / 1000) % 90;
        String lineName = VEHICLES[vehicle] + " " + line;
        String stopNameA = from.name + " stop";
        String stopNameB = to.name + " stop";

        // the departures from the first stop (local seconds) on the day of the asked time
        long local = base + zone;
        long day = local - Math.floorMod(local, 86400L);
        List<Long> departures = new ArrayList<Long>();
        for (long d = day + FIRST; d <= day + LAST; d += HEADWAY) {
            boolean fits = timeType == 0 ? d - walk1 >= local : timeType == 1 ? d + ride + walk2 <= local : true;
            if (fits) {
                departures.add(d);
            }
        }
        if (timeType == 0) {
            departures = departures.subList(0, Math.min(TRIPS, departures.size()));
        } else {
            departures = departures.subList(Math.max(0, departures.size() - TRIPS), departures.size());
        }
        if (departures.isEmpty()) {
            directions.add(2, 6).add(3, "No " + lineName + " at that time");
            return;
        }
        directions.add(2, 0);
        for (long d : departures) {
            long utc = d - zone;
            List<int[]> points = Arrays.asList(a, stopA, stopB, b);
            List<Proto> steps = new ArrayList<Proto>();
            steps.add(step(2, "Walk", "Walk to " + stopNameA, 0, metres(a, stopA), walk1).add(6, stopNameA).add(9, (utc - walk1) * 1000));
            steps.add(step(0, lineName, lineName + " towards " + stopNameB, 1, metres(stopA, stopB), ride).add(6, lineName).add(10, stopNameA)
                    .add(9, utc * 1000).add(16, 1000 + VEHICLE_TYPES[vehicle]).add(17, 0).add(18, 0).add(19, VEHICLE_TYPES[vehicle])
                    .add(20, 1));
            steps.add(step(0, stopNameB, "Get off at " + stopNameB, 2, 0, 0).add(6, stopNameB).add(9, (utc + ride) * 1000).add(20, 2));
            steps.add(step(2, "Walk", "Walk to " + to.name, 2, metres(stopB, b), walk2).add(6, to.name).add(9, (utc + ride) * 1000));
            int m = metres(a, stopA) + metres(stopA, stopB) + metres(stopB, b);
            directions.add(8, new Proto().add(9, trip(points, steps, m, walk1 + ride + walk2)));
        }
        long first = departures.get(0);
        long last = departures.get(departures.size() - 1);
        directions.add(10, lineName + " every " + HEADWAY / 60 + " min, " + (walk1 + ride + walk2 + 59) / 60 + " min");
        directions.add(12, new Proto().add(1, lineName).add(2, stopNameA + ": boarding on the far side of the road")
                .add(3, "http://transit.example.com/line" + line));
        directions.add(13, new Proto().add(1, from.name + " Transit").add(2, "transit.example.com/line" + line)
                .add(3, String.format("+1 555 01%02d", line)));
        directions.add(19, new Proto().add(1, VEHICLE_TYPES[vehicle]).add(2, VEHICLES[vehicle]));
        directions.add(20, new Proto().add(1, 1).add(2, stopNameA)).add(20, new Proto().add(1, 2).add(2, stopNameB));
        directions.add(14, "transit.less_walking").add(14, "transit.vehicle");
        directions.add(15, new Proto().add(1, 1).add(2, "Less walking").add(3, 0).add(7, 0).add(8, "transit.less_walking"));
        Proto choice = new Proto().add(1, 2).add(2, "Travel by").add(3, 1).add(7, 0).add(8, "transit.vehicle");
        for (String v : VEHICLES) {
            choice.add(4, new Proto().add(6, v));
        }
        directions.add(15, choice);
        // earlier: the trips that arrive before the first one; later: those leaving after the last one
        directions.add(17, new Proto().add(3, new Proto().add(1, first - zone + ride + walk2 - 60).add(2, zone / 60)).add(4, 1));
        directions.add(18, new Proto().add(3, new Proto().add(1, last - zone - walk1 + 60).add(2, zone / 60)).add(4, 0));
    }
}
