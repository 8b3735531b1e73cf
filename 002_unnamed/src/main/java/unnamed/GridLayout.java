/*
 * Arranges children row by row in a grid with a fixed gap between cells. A columns value of 0 puts
 * every child in one row, and 1 makes a single column. getWidth and getHeight report a preferred
 * size from the largest child in each column and row. onMove shares out offered space, sizes the
 * cells from what the children take, and then positions them. insertChild grows the per-column and
 * per-row arrays these methods share, then lays out again.
 */
package unnamed;

public final class GridLayout extends Container {
    /**
     * Pixels between neighbouring columns and between neighbouring rows; none is added after the
     * last one.
     */
    private int spacing;
    /**
     * Most children per row; 0 means no limit, so all children share one row.
     */
    private int columns;
    /**
     * Cell sizes found by the last onMove, indexed by column and by row.
     */
    private int[] columnWidths;
    private int[] rowHeights;
    /**
     * Preferred sizes filled by computeMaxSizes.
     */
    private int[] maxColumnWidths;
    private int[] maxRowHeights;

    /**
     * Builds a single-column grid with the given gap.
     */
    public static GridLayout ofSpacing(int spacing) {
        GridLayout layout = new GridLayout(0, 1);
        layout.spacing = spacing;
        return layout;
    }

    private GridLayout(int flags, int columns) {
        this.columns = columns;
    }

    private boolean wraps(int axis) {
        if ((0 & axis) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Columns actually in use: with a limit of 3 and 2 children, 2.
     */
    private int getEffectiveColumns() {
        int columnCount = getColumnCount();
        if (this.columns != 0) {
            return Math.min(columnCount, this.columns);
        }
        return columnCount;
    }

    /**
     * Ceiling division: 7 children in 3 columns give 3 rows; an unlimited row holds everything, so
     * 1.
     */
    private int countRows() {
        if (this.columns != 0) {
            return (getColumnCount() + this.columns - 1) / this.columns;
        }
        return 1;
    }

    @Override
    public final boolean insertChild(Widget child, int index) {
        // Arrays grow to twice the count after insertion, so every column or row index fits.
        // Growth drops old values, which computeMaxSizes and onMove refill before reading.
        int size = getColumnCount() + 1;
        if (this.columnWidths == null || this.columnWidths.length < size) {
            this.columnWidths = new int[size * 2];
        }
        if (this.rowHeights == null || this.rowHeights.length < size) {
            this.rowHeights = new int[size * 2];
        }
        if (this.maxColumnWidths == null || this.maxColumnWidths.length < size) {
            this.maxColumnWidths = new int[size * 2];
        }
        if (this.maxRowHeights == null || this.maxRowHeights.length < size) {
            this.maxRowHeights = new int[size * 2];
        }
        boolean added = super.insertChild(child, index);
        // a row or a column of the directions screens lays its cells out at their children's sizes as they come
        onMove(Integer.MAX_VALUE, Integer.MAX_VALUE);
        return added;
    }

    /**
     * Flag 256 makes the grid claim unlimited width. Otherwise the preferred width is the column
     * maxima plus gaps: columns of 30 and 40 with spacing 5 give 75. One unlimited column makes
     * the result unlimited, so MAX_VALUE is never summed. An empty grid gives 0.
     */
    @Override
    public final int getWidth() {
        if (!hasFlag(256)) {
            if (hasChildren()) {
                computeMaxSizes();
                int columns = getEffectiveColumns();
                for (int i = 0; i < columns; i++) {
                    if (this.maxColumnWidths[i] == Integer.MAX_VALUE) {
                        return Integer.MAX_VALUE;
                    }
                }
                return TileRequest.sumRange(this.maxColumnWidths, 0, columns) + (this.spacing * (columns - 1));
            }
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Row counterpart of getWidth, with flag 512 for unlimited height.
     */
    @Override
    public final int getHeight() {
        if (!hasFlag(512)) {
            if (hasChildren()) {
                computeMaxSizes();
                int rows = countRows();
                for (int i = 0; i < rows; i++) {
                    if (this.maxRowHeights[i] == Integer.MAX_VALUE) {
                        return Integer.MAX_VALUE;
                    }
                }
                return TileRequest.sumRange(this.maxRowHeights, 0, rows) + (this.spacing * (rows - 1));
            }
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Directions 1 to 4 move up, down, left and right; any other value gives -1. The result is
     * also -1 when the target leaves the grid, lands past the last child of a short last row, or
     * equals index. Example: 5 children in 2 columns, index 3 (row 1, column 1) moving down gives
     * 5, not a child, so -1. Needs at least one child, because the column count is the divisor.
     */
    @Override
    public final int nextIndex(int direction, int index) {
        int rows = countRows();
        int columns = getEffectiveColumns();
        // Child i sits at row i / columns and column i % columns.
        int row = index / columns;
        int col = index % columns;
        switch (direction) {
            case 1:
                row--;
                break;
            case 2:
                row++;
                break;
            case 3:
                col--;
                break;
            case 4:
                col++;
                break;
            default:
                return -1;
        }
        if (wraps(1)) {
            row = (row + rows) % rows;
        }
        if (wraps(2)) {
            col = (col + columns) % columns;
        }
        if (0 <= row && row < rows && 0 <= col && col < columns) {
            int i = (row * columns) + col;
            if (i < getColumnCount() && i != index) {
                return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Resets, then records for each column and each row the largest preferred width and height
     * among its children.
     */
    private void computeMaxSizes() {
        int size = getColumnCount();
        int rows = countRows();
        int columns = getEffectiveColumns();
        TileRequest.fillRange(this.maxColumnWidths, 0, 0, columns);
        TileRequest.fillRange(this.maxRowHeights, 0, 0, rows);
        for (int i = 0; i < size; i++) {
            Widget child = getChild(i);
            int row = i / columns;
            int col = i % columns;
            this.maxColumnWidths[col] = Math.max(this.maxColumnWidths[col], child.getWidth());
            this.maxRowHeights[row] = Math.max(this.maxRowHeights[row], child.getHeight());
        }
    }

    /**
     * Lays the children out inside width by height.
     */
    @Override
    public final void onMove(int width, int height) {
        if (hasChildren()) {
            int size = getColumnCount();
            int columns = getEffectiveColumns();
            int rows = countRows();
            // Each cell gets an equal share of the space after gaps: width 100, 3 columns, spacing
            // 5 give (100 - 10) / 3 = 30.
            int colWidth = (width - ((columns - 1) * this.spacing)) / columns;
            int rowHeight = (height - ((rows - 1) * this.spacing)) / rows;
            boolean exceedX = hasFlag(256);
            boolean exceedY = hasFlag(512);
            computeMaxSizes();
            TileRequest.fillRange(this.columnWidths, 0, 0, columns);
            TileRequest.fillRange(this.rowHeights, 0, 0, rows);
            for (int i = 0; i < size; i++) {
                Widget child = getChild(i);
                int row = i / columns;
                int col = i % columns;
                // Without the exceed flags a child is offered no more than its column's or row's
                // preferred size. The size it then takes, capped by the offer, sets the cell.
                int stepW = exceedX ? colWidth : Math.min(colWidth, this.maxColumnWidths[col]);
                int stepH = exceedY ? rowHeight : Math.min(rowHeight, this.maxRowHeights[row]);
                child.onMove(stepW, stepH);
                int stepW2 = exceedX ? stepW : Math.min(stepW, child.width);
                int stepH2 = exceedY ? stepH : Math.min(stepH, child.height);
                this.columnWidths[col] = Math.max(this.columnWidths[col], stepW2);
                this.rowHeights[row] = Math.max(this.rowHeights[row], stepH2);
            }
            // Second pass, once every cell size is final: each child is placed after the earlier
            // columns and rows plus their gaps.
            for (int i2 = 0; i2 < size; i2++) {
                Widget child2 = getChild(i2);
                int row = i2 / columns;
                int col = i2 % columns;
                child2.layoutInside(TileRequest.sumRange(this.columnWidths, 0, col) + (this.spacing * col), TileRequest.sumRange(this.rowHeights, 0, row) + (this.spacing * row), this.columnWidths[col], this.rowHeights[row]);
            }
            // Own size is the cell total plus gaps, which may be smaller than the space offered.
            setSize(TileRequest.sumRange(this.columnWidths, 0, columns) + (columns - 1) * this.spacing, TileRequest.sumRange(this.rowHeights, 0, rows) + (rows - 1) * this.spacing);
            return;
        }
        // With no children the preferred size is 0, or unlimited under a flag, so this gives 0 or
        // the offered size.
        setSize(Math.min(width, getWidth()), Math.min(height, getHeight()));
    }

    // a row or a column of the directions screens; a horizontal grid has all its children in one row
    public GridLayout(boolean horizontal, int spacing) {
        this(0, horizontal ? 0 : 1);
        this.spacing = spacing;
    }
}
