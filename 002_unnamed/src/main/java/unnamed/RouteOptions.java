package unnamed;

/**
 * One end point of a directions query. kind: 0 typed text, 1 current location, 2 point on the
 * map, 3 place, 4 saved place, 5 search result.
 */
public class RouteOptions {

    public int kind;
    public String text;
    public LatLng position;
    public String label;
    public String description;

    public RouteOptions(int kind, String text, LatLng position, String label, String description) {
        this.kind = kind;
        this.text = text;
        this.position = position;
        this.label = label;
        this.description = description;
    }

    public static RouteOptions fromText(String text) {
        return new RouteOptions(0, text, null, null, null);
    }

    public static RouteOptions create(String text) {
        return fromText(text);
    }

    public static RouteOptions fromPosition(LatLng position) {
        return new RouteOptions(2, null, position, null, null);
    }

    public static RouteOptions create(LatLng position) {
        return fromPosition(position);
    }

    public static RouteOptions fromCell(LatLng position) {
        return new RouteOptions(1, null, position, null, null);
    }

    public static RouteOptions create(String text, LatLng position) {
        return new RouteOptions(position == null ? 0 : 5, text, position, null, null);
    }

    /** A place; what is not given is taken from the LOCATION record when there is one. */
    public static RouteOptions create(String text, LatLng position, RecordStream location, String label, String description) {
        if (location != null) {
            RouteOptions found = fromRecord(text, location);
            return new RouteOptions(found.kind, text, position != null ? position : found.position, label != null ? label : found.label,
                    description != null ? description : found.description);
        }
        return new RouteOptions(3, text, position, label, description);
    }

    /** A place, or a saved place (4) when it is kept in the favourites. */
    public static RouteOptions fromPlacemark(Placemark placemark) {
        return new RouteOptions(placemark.owner != null ? 4 : 3, null, placemark.getGeometry(),
                Strings.isEmpty(placemark.getTitle()) ? placemark.getLabel() : placemark.getTitle(), placemark.getAddressLine());
    }

    /** An end point as the history list keeps it: the typed text and a LOCATION record. */
    public static RouteOptions fromRecord(String text, RecordStream location) {
        // A record with a point is taken for a place; MruList puts back the kind it kept.
        String label = Placemark.readString(location, 1);
        LatLng position = Route.parseSegment(location.getRecord(2));
        return new RouteOptions(position == null ? 0 : 3, text, position, label, Placemark.readString(location, 3));
    }

    public String getQuery() {
        return text;
    }

    public boolean hasText() {
        return !Strings.isEmpty(text);
    }

    public boolean isUnset() {
        return kind != 1 && position == null && Strings.isEmpty(text) && Strings.isEmpty(label);
    }

    /** The current location before a fix is known. */
    public boolean isPending() {
        return kind == 1 && position == null;
    }

    /** An end point that has no name of its own: the current location or a point on the map. */
    public boolean isDirect() {
        return kind == 1 || kind == 2;
    }

    public boolean equals(Object other) {
        if (!(other instanceof RouteOptions)) {
            return false;
        }
        RouteOptions o = (RouteOptions) other;
        return kind == o.kind && same(text, o.text) && same(label, o.label)
                && (position == null ? o.position == null : position.equals(o.position));
    }

    public int hashCode() {
        return kind + (text == null ? 0 : text.hashCode()) + (position == null ? 0 : position.hashCode());
    }

    /** A text read back from the record is "" where the one kept in memory was null. */
    private static boolean same(String a, String b) {
        return Strings.isEmpty(a) ? Strings.isEmpty(b) : a.equals(b);
    }
}
