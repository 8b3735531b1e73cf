/*
 * A list row with a check box drawn at a 4-pixel inset and a text item to its right. Key code 7 or
 * a navigation input flips the box. For a row built with a CheckGroup, the group checks it
 * instead. Both paths return -2 to mark the input as consumed. Width and height come from the box
 * size and the text size. layout places the text after the box.
 */
package unnamed;

public final class CheckBoxRow extends Container {

    private final TextItem2 field;
    private boolean toggleable;
    public boolean checked;
    public int checkedColor;

    /**
     * Box side length is 4 less than the font height, e.g. 12 for a 16-pixel font.
     */
    private int fieldWidth() {
        return this.field.font.getHeight() - 4;
    }

    public final void paint(GraphicsContext graphics, int x, int y) {
        int boxWidth = fieldWidth();
        int boxY = y + 4;
        int boxX = x + 4;
        LayoutItem.drawCheckBox(graphics, boxX, boxY, boxWidth, this.checked, this.toggleable);
        if (isAttached()) {
            LayoutItem.drawCheckMark(graphics, boxX, boxY, boxWidth, boxWidth);
        }
        // A toggleable row that is not attached uses checkedColor. A toggleable row that is
        // attached uses a fixed color, and a row that is not toggleable uses another fixed value.
        this.field.color = this.toggleable ? (!isAttached() ? this.checkedColor : -11103760) : -7566196;
        super.paint(graphics, x, y);
    }

    public final int getKeyAction(CharRange key) {
        if (this.toggleable && key.lastCode == 7) {
            // a row of a group of choices is checked through its group, which unchecks the others
            if (group != null) {
                apply();
            } else {
                setChecked(!this.checked);
            }
            return -2;
        }
        return super.getKeyAction(key);
    }

    public final void onResize(int height, int width) {
        layout(this.width);
    }

    public final void onMove(int x, int y) {
        layout(x);
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        invalidateAll();
    }

    public final int getWidth() {
        int textWidth = this.field.getWidth();
        // Integer.MAX_VALUE from the text means unbounded, so it is passed through rather than
        // added to, which would overflow. Otherwise a 12-pixel box and 50-pixel text give
        // 4+12+4+50+4 = 74.
        if (textWidth != Integer.MAX_VALUE) {
            return 4 + fieldWidth() + 4 + textWidth + 4;
        }
        return Integer.MAX_VALUE;
    }

    public final int getHeight() {
        int textHeight = this.field.getHeight();
        if (textHeight != Integer.MAX_VALUE) {
            // Vertical padding is 4 above and 4 below the taller of box and text, e.g. a 12-pixel
            // box with 15-pixel text gives 23.
            return Math.max(fieldWidth(), textHeight) + 8;
        }
        return Integer.MAX_VALUE;
    }

    public CheckBoxRow(TextFont font, String text) {
        this.checked = false;
        this.toggleable = true;
        this.field = new TextItem2(font, text);
        addChild(this.field);
        this.checkedColor = -16777216;
    }

    private CheckGroup group;

    public CheckBoxRow(TextFont font, String text, CheckGroup group) {
        this(font, text);
        this.group = group;
        group.addRow(this);
    }

    /**
     * Checks this row; in a group the group decides which other rows are unchecked.
     */
    public final void apply() {
        if (group != null) {
            group.check(this);
        } else {
            setChecked(true);
        }
    }

    public final boolean isInteractive() {
        return this.toggleable;
    }

    /**
     * The text starts after the inset, box and gap, which is 20 with a 12-pixel box. It gets the
     * rest of the width less a 4-pixel right margin, clamped at 0.
     */
    private void layout(int totalWidth) {
        int fieldOffset = 4 + fieldWidth() + 4;
        int textWidth = Math.max(0, totalWidth - 4 - fieldOffset);
        this.field.setPosition(fieldOffset, 4);
        this.field.setWidth(textWidth);
        setSize(totalWidth, Math.max(fieldWidth(), this.field.height) + 8);
    }

    /**
     * A navigation event toggles the box, as the key handler does, only when it is toggleable.
     */
    public final int findCellAt(InputEvent event, int x, int y) {
        if (this.toggleable && event.isNavigation()) {
            if (group != null) {
                apply();
            } else {
                setChecked(!this.checked);
            }
            return -2;
        }
        return -1;
    }
}
