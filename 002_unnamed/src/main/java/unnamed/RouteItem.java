package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class RouteItem implements Tagged {

    // map overlay manager (ScreenBase.resources; ConfigSource)
    public RouteItem() {
    }

    public void setOverlays(Scrollable[] overlays) {
        getSource().setOverlays(overlays);
    }

    public ViewHost getSource() {
        return ViewHost.getInstance();
    }

    // one row of a route's step list (Route), drawn on the map at the step's point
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

    /** 1 where the step's bubble is shown on the map, 0 for the rows inside an opened group. */
    public byte getType() {
        return (byte) (isCollapsible() ? 0 : 1);
    }

    private boolean stepHas(int field) {
        return platform != null && platform.record != null && platform.record.has(field);
    }

    /** A transit line to take: the step names its vehicle. */
    public boolean hasSign() {
        return stepHas(19);
    }

    /** A walk. */
    public boolean hasRoad() {
        return platform != null && platform.getStyle() == 2;
    }

    /** A note goes with the instruction, or the arrival, titled by the destination. */
    public boolean hasLane() {
        return isFinal() || stepHas(4);
    }

    /** A step at a stop of a timetable (transit) trip, whose walks and stops can be shown. */
    public boolean hasBranch() {
        return stepHas(20);
    }

    /** The arrival row shows only the destination's name. */
    public boolean isSimple() {
        return kind == 3;
    }

    /** A row of its own: not the point after a step, which shares the step's record. */
    public boolean isVisible() {
        return kind != 2 && platform != null && platform.isUsable();
    }

    /** A step with a service notice. */
    public boolean isHighlighted() {
        return kind != 2 && stepHas(17);
    }

    // a step of a directions result, as IconListRecord draws its icon
    /** The point after a step has no icon of its own in the icon line. */
    public boolean isHidden() {
        return kind == 2;
    }

    /** The arrival, drawn with the end glyph. */
    public boolean isCurrent() {
        return kind == 3;
    }

    /** A step without a server icon (a walk, getting off), drawn with the separator glyph. */
    public boolean isBlank() {
        return !stepHas(16);
    }

    // a transit step as LinkMenuScreen lists its agency
    /** The index of the step's transit agency in the directions' jobs, -1 for none. */
    public int getIndex() {
        return stepHas(18) ? platform.record.getInt(18) : -1;
    }

    /** The vehicle type of the step's line. */
    public int getKind() {
        return stepHas(19) ? platform.record.getInt(19) : 0;
    }
}
