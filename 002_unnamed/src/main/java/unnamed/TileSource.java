package unnamed;

/**
 * Supplies a grid of cells together with left and right item columns.
 */
public interface TileSource
    extends Scrollable
{

    int getSpan(int i);

    LatLng[][] getGrid();

    int getColumnCount();

    int getRowCount();

    LatLng[] getLeftItems();

    LatLng[] getRightItems();

    // a path drawn on the map tiles, as Polygon.draw calls it (colour, width in pixels, group)
    int getCurrentIndex();

    int getLineWidth(Projection projection);

    int getGroupId();
}
