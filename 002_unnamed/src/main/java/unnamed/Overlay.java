package unnamed;

/** The geometry of a placemark: 1 point, 2 polyline, 3 polygon, 4 point given in pixels. */
public interface Overlay {

    int getGeometryType();

    int getKind();

    /** The point that stands for the geometry. */
    LatLng getCell();
}
