/*
 * Lays out a sequence of strings as flowing text across the panel width, each in the font at the
 * same index of fonts. Each string starts where the previous one ended and wraps onto new rows.
 * Every piece becomes a TextItem2 child, and the panel height grows to fit. A width change redoes
 * the layout.
 */
package unnamed;

public final class WrappedTextPanel extends Container {

    private TextFont[] fonts;
    private String[] lines;

    public WrappedTextPanel(int x, int y, int width, TextFont[] fonts, String[] lines) {
        super(x, y, width, 0);
        this.fonts = fonts;
        this.lines = lines;
        layoutLines();
    }

    public final void onResize(int height, int width) {
        if (width != this.width) {
            layoutLines();
        }
    }

    private void layoutLines() {
        int wrapWidth = this.width;
        removeAll();
        if (this.lines == null) {
            setHeight(0);
            return;
        }
        int lineHeight = 0;
        int maxBaseline = 0;
        // Rows are as tall as the tallest font. Each piece is pushed down by the largest baseline
        // minus its own, so all pieces share one baseline.
        for (int i = 0; i < this.fonts.length; i++) {
            lineHeight = Math.max(lineHeight, this.fonts[i].getHeight());
            maxBaseline = Math.max(maxBaseline, this.fonts[i].getBaseline());
        }
        int colX = 0;
        int nextX = 0;
        int yOffset = 0;
        int lineIndex = 0;
        int itemIndex = 0;
        int groupStart = -1;
        while (lineIndex < this.lines.length) {
            // fonts must be at least as long as lines. Only a string's first row starts at colX;
            // later rows start at 0.
            String[] parts = LayoutItem.wrapLines(wrapWidth, Integer.MAX_VALUE, this.fonts[lineIndex], this.lines[lineIndex], colX, true);
            int row = 0;
            while (row < parts.length) {
                int y = yOffset + (row * lineHeight) + (maxBaseline - this.fonts[lineIndex].getBaseline());
                Widget item = new TextItem2(colX, y, this.fonts[lineIndex], parts[row]);
                addChild(item);
                // A piece at x 0 begins a new visual row, which closes the previous row's group of
                // items.
                if (colX == 0) {
                    if (groupStart != -1) {
                        centerRange(groupStart, itemIndex - 1);
                        groupStart = itemIndex;
                    } else {
                        groupStart = itemIndex;
                    }
                }
                itemIndex++;
                if (row == 0) {
                    // The next string follows the last row with a 4-pixel gap. A 30-pixel first
                    // row at colX 0 sets nextX to 34, and a wrapped string's last row of width 50
                    // sets it to 54.
                    nextX = colX + item.width + 4;
                } else {
                    nextX = item.width + 4;
                }
                row++;
                colX = 0;
            }
            // Only wrapped rows advance yOffset, so a string's final row is shared with the next
            // string.
            yOffset += (parts.length - 1) * lineHeight;
            lineIndex++;
            colX = nextX;
        }
        if (groupStart != -1) {
            centerRange(groupStart, itemIndex - 1);
        }
        setHeight(yOffset + lineHeight);
    }

    private void centerRange(int from, int to) {
        Widget last = getChild(to);
        int offset = 0;
        switch (0) {
            case 1:
                offset = (this.width - last.x - last.width) / 2;
                break;
            case 2:
                offset = this.width - last.x - last.width;
                break;
        }
        if (offset != 0) {
            for (; from <= to; from++) {
                Widget child = getChild(from);
                child.setX(child.x + offset);
            }
        }
    }
}
