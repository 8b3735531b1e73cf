package unnamed;

/**
 * Supplies a grid of cells together with left and right item columns.
 */
public interface TileSource
    extends Scrollable
{

    int getSpan(int i);

    Cell[][] getGrid();

    int getColumnCount();

    int getRowCount();

    Cell[] getLeftItems();

    Cell[] getRightItems();
}
