package unnamed;

/** Shared by several roles; each group of members is marked with its role. */
public class RouteItem implements Tagged {

    // role: map overlay manager (ScreenBase.resources; ConfigSource)
    public RouteItem() {
    }

    public void setOverlays(Scrollable[] overlays) {
        // gap: replace the route overlays drawn on the map with these (null removes them)
    }

    public void clear(Scrollable[] overlays) {
        setOverlays(overlays);
    }

    public ViewHost getSource() {
        // gap: return the map view that projects the overlays' geometry
        return null;
    }

    // role: one row of a route's step list (Route), drawn on the map at the step's point
    public Platform platform;
    public int index;
    public int kind;
    public int pointIndex;
    public LatLng point;
    public int styleCode;
    public int depth;
    public int distance;
    public int duration;
    public int itemCount;
    public boolean expandable;
    public boolean compact;
    public String markerY;

    /** kind: 0 grouped, 1 step, 2 the point after a step, 3 arrival, 4 grouped and editable. */
    public RouteItem(Platform platform, int index, int kind, int pointIndex, LatLng point, int styleCode) {
        this.platform = platform;
        this.index = index;
        this.kind = kind;
        this.pointIndex = pointIndex;
        this.point = point;
        this.styleCode = styleCode;
    }

    public void collapse() {
        compact = true;
        expandable = true;
    }

    public void expand() {
        compact = false;
        expandable = false;
    }

    /** A row inside an expanded group, dropped when the group collapses. */
    public boolean isCollapsible() {
        return depth > 1;
    }

    public boolean isFinal() {
        return kind == 3;
    }

    public LatLng getGeometry() {
        return point;
    }

    public byte getType() {
        // gap: return the marker type drawn for the row (0 for none)
        return (byte) kind;
    }

    public boolean hasSign() {
        // gap: true when the step names a sign or a transit line to take
        return false;
    }

    public boolean hasRoad() {
        // gap: true when the step names a road or a walk
        return false;
    }

    public boolean hasLane() {
        // gap: true when the step gives lanes
        return false;
    }

    public boolean hasBranch() {
        // gap: true when the step has stops that can be shown
        return false;
    }

    public boolean isSimple() {
        // gap: true when the row shows only the step's name
        return false;
    }

    public boolean isVisible() {
        // gap: true when the row is shown in the list
        return true;
    }

    public boolean isHighlighted() {
        // gap: true when the row is drawn highlighted
        return false;
    }

    // role: a step of a directions result, as IconListRecord draws its icon
    public boolean isHidden() {
        // gap: whether the step is left out of the icon line
        return false;
    }

    public boolean isCurrent() {
        // gap: whether the step is the one the user is at
        return false;
    }

    public boolean isBlank() {
        // gap: whether the step has no icon of its own
        return false;
    }

    // role: a transit step as LinkMenuScreen lists its agency
    public int getIndex() {
        // gap: return the index of the step's transit agency in the directions' jobs
        return 0;
    }

    public int getKind() {
        // gap: return the vehicle type of the step's line
        return 0;
    }
}
