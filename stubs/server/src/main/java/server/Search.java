/*
 * Part of the replacement for 002_unnamed's map server (a small local stand-in, not the real
 * server): type 30, the search of Route.write / Route.read, over a small list of places.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request (Route.write): int32 len + {1 request type, 2 query, 3 view {1 {1 lat, 2 lng}, 2 width,
 * 3 height, 4 zoom}, 4 offset, 5 count, 12 client capabilities, 16 sequence id, flags}.
 * Answer (Route.read): int32 len + {1 state, 3 the "what" part (state 3), 4 the "where" text
 * (state 3), 7 view {1 {1 lat, 2 lng}, 2 width, 3 height}, 8 placemarks, 9 summary {2 what,
 * 7 place found for "where", 8 its address}, 11 offset, 13 total}.
 * <p>
 * A query "what loc: where" (the form SelectionEditor.getLabel builds) or "what near where" looks
 * for "where" among the localities: none gives no results, several give state 3 with the
 * candidates ("did you mean"; choosing one sends "what loc: name, region"), one centres the
 * search there. Without "where" the search centres on the request's view, and a query all of
 * whose words fit localities is answered with those localities (several: state 3, no label).
 * Matches have every word of the query as the start of a word of their name, address or
 * keywords, and places (not localities) lie within about 111 km of the centre; they come nearest
 * first, count (field 5) from offset (field 4).
 * <p>
 * List (places.txt): one place a line, "kind|name|address lines split by ;|phone|latitude|
 * longitude|web link|keywords", kind "place" or "locality", latitude and longitude in
 * micro-degrees; '#' starts a comment line.
 */
final class Search {

    private static final class Place {
        boolean locality;
        String name;
        String[] address;
        String phone;
        String url;
        int lat;
        int lng;
        List<String> words;
    }

    /** How near a place must be to the centre: one degree of latitude (about 111 km), in micro-degrees. */
    private static final double NEAR = 1e6;

    private final List<Place> places = new ArrayList<Place>();

    Search(File list) throws IOException {
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 8) {
                continue;
            }
            Place p = new Place();
            p.locality = f[0].trim().equals("locality");
            p.name = f[1].trim();
            p.address = f[2].trim().isEmpty() ? new String[0] : f[2].trim().split("\\s*;\\s*");
            p.phone = f[3].trim();
            p.lat = Integer.parseInt(f[4].trim());
            p.lng = Integer.parseInt(f[5].trim());
            p.url = f[6].trim();
            p.words = words(f[1] + " " + f[2] + " " + f[7]);
            places.add(p);
        }
    }

    private static List<String> words(String s) {
        return Arrays.asList(s.toLowerCase().split("[^\\p{L}\\p{N}]+"));
    }

    /** Every word of the query (at least one) starts a word of the place. */
    private static boolean matches(Place p, String query) {
        boolean any = false;
        for (String w : words(query)) {
            boolean found = w.isEmpty();
            for (String pw : p.words) {
                found |= pw.startsWith(w);
            }
            if (!found) {
                return false;
            }
            any |= !w.isEmpty();
        }
        return any;
    }

    private List<Place> find(String query, boolean locality, final int lat, final int lng) {
        final double cos = Math.cos(Math.toRadians(lat / 1e6));
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (p.locality == locality && matches(p, query) && (locality || distance(p, lat, lng, cos) <= NEAR * NEAR)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lng, cos), distance(b, lat, lng, cos)));
        return found;
    }

    private static double distance(Place p, int lat, int lng, double cos) {
        double dy = p.lat - lat;
        double dx = (p.lng - lng) * cos;
        return dx * dx + dy * dy;
    }

    byte[] answer(byte[] body) throws IOException {
        Proto request = ReplacementServer.unframe(body);
        String query = request.getString(2) == null ? "" : request.getString(2).trim();
        Proto view = request.getMessage(3);
        Proto center = view == null ? null : view.getMessage(1);
        int lat = center == null ? 0 : center.getInt(1);
        int lng = center == null ? 0 : center.getInt(2);
        int offset = Math.max(0, request.getInt(4));
        int count = request.getInt(5) <= 0 ? 10 : Math.min(request.getInt(5), 50);

        String[] parts = query.split("(?i)\\s+(?:loc:|near)\\s+", 2);
        String what = parts[0];
        String where = parts.length > 1 ? parts[1] : null;
        Proto route = new Proto();
        Proto summary = new Proto();
        List<Place> found;
        int state = 0;
        if (where != null && !what.isEmpty()) {
            found = find(where, true, lat, lng);
            if (found.size() > 1) {
                state = 3;
                route.add(3, what).add(4, where);
            } else if (found.size() == 1) {
                Place at = found.get(0);
                lat = at.lat;
                lng = at.lng;
                summary.add(7, at.name).add(8, String.join(", ", at.address));
                found = find(what, false, lat, lng);
            }
        } else {
            what = where != null ? where : what;
            found = find(what, true, lat, lng);
            if (found.size() > 1) {
                state = 3;
            } else if (found.isEmpty()) {
                found = find(what, false, lat, lng);
            }
        }
        route.add(1, state);
        route.add(7, new Proto().add(1, new Proto().add(1, lat).add(2, lng)).add(2, view == null ? 0 : view.getInt(2))
                .add(3, view == null ? 0 : view.getInt(3)));
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
            route.add(8, placemark(found.get(i), state == 3));
        }
        if (state == 0) {
            route.add(9, summary.add(2, what));
        }
        return ReplacementServer.frame(route.add(11, offset).add(13, found.size()));
    }

    /**
     * Placemark (Placemark(RecordStream)): 1 kind (0 a place, 1 a location found, 4 a candidate
     * location: SelectionEditor shows only those), 2 label, 3 geometry {1: 1, 2: {1 lat, 2 lng}},
     * 4 address lines, 11 phone, 18 {19 name: a locality's full name, which
     * SelectionEditor.getSelectedName sends back, else the web link}, 22 typed, 90 {92 link}.
     */
    private static Proto placemark(Place p, boolean candidate) {
        Proto m = new Proto().add(1, p.locality ? (candidate ? 4 : 1) : 0).add(2, p.name)
                .add(3, new Proto().add(1, 1).add(2, new Proto().add(1, p.lat).add(2, p.lng)));
        for (String line : p.address) {
            m.add(4, line);
        }
        if (!p.phone.isEmpty()) {
            m.add(11, p.phone);
        }
        String name = p.locality ? p.name + (p.address.length > 0 ? ", " + p.address[0] : "") : p.url;
        if (!name.isEmpty()) {
            m.add(18, new Proto().add(19, name));
        }
        m.add(22, true);
        if (!p.url.isEmpty()) {
            m.add(90, new Proto().add(92, p.url));
        }
        return m;
    }
}
