/*
 * Rectangular UI element that keeps its position and size in public fields, relative to its
 * parent's inset area, and reports every change as a dirty rectangle. Each bounds setter stores
 * the new values and then calls updateBounds, which marks the old and new areas dirty, calls
 * onResize and notifies the parent. markDirty and repaintRect climb the parent chain, translating
 * coordinates, until the root, where dirty areas gather in dirtyRect for takeDirtyRect to collect.
 * Input and action helpers such as getHitIndex, clampOffset and fillBounds depend on overridable
 * hooks (isInteractive, findCellAt, findCell, hasOverlay) whose base versions return false or -1.
 * A second constructor binds an IconListRecord, which the list accessors read, and stores its
 * other arguments in x, y and height.
 */
package unnamed;

public class Widget implements Scrollable, TileSource {
    /**
     * Set only by the second constructor; getLeftItems, getRightItems, getSerial and isReady read
     * it, and only isReady checks it for null first.
     */
    private IconListRecord display;
    /**
     * Only a widget without a parent fills this, as the union of every area marked since the last
     * takeDirtyRect; null means nothing is pending.
     */
    private Rect dirtyRect;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;
    /**
     * Null for a root; markDirty, repaintRect and the offset methods recurse through it, adding x,
     * y and the parent's left and top insets at each level.
     */
    public Container parent;

    public void onLayerChanged(int layer) {
    }

    public void paint(GraphicsContext graphics, int left, int top) {
    }

    public void onResize(int oldX, int oldWidth) {
    }

    public void onMove(int newX, int newY) {
    }

    /**
     * Hands this widget to the parent's setSelected, the same parent state that isAttached reads
     * through getSelected; without a parent nothing happens.
     */
    public void detach() {
        if (this.parent != null) {
            this.parent.setSelected(this);
        }

    }

    /**
     * A widget without a parent always counts as attached; otherwise it counts as attached only
     * while the parent reports it as selected.
     */
    public boolean isAttached() {
        if (this.parent == null || this == this.parent.getSelected()) {
            return true;
        }

        return false;
    }

    /**
     * Example: zoomLevel 12 gives 5 and zoomLevel 11 gives 4.
     */
    public int getLineWidth(Projection projection) {
        return projection.zoomLevel > 11 ? 5 : 4;
    }

    /**
     * The base isInteractive returns false, so this is 0 unless a subclass makes the widget
     * interactive.
     */
    public int getDropDelay() {
        if (this.isInteractive()) {
            return 1000;
        }

        return 0;
    }

    /**
     * The return value reports whether detach ran.
     */
    public final boolean dismissIfInteractive() {
        if (this.isInteractive()) {
            this.detach();
            return true;
        } else {
            return false;
        }
    }

    public boolean isReady() {
        // display is tested first because getLeftItems dereferences it; the remaining tests need a
        // non-null cell array with at least one entry and an active Directions record.
        if (this.display != null && (this.getLeftItems() != null && ((Directions)this.display).active && this.getLeftItems().length > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each single-field setter does nothing for an equal value; otherwise it stores the new value
     * first and passes the old one to updateBounds, which needs the old rectangle to dirty its
     * area.
     */
    public final void setHeight(int newHeight) {
        if (this.height != newHeight) {
            int oldHeight = this.height;
            this.height = newHeight;
            this.updateBounds(this.x, this.y, this.width, oldHeight);
        }
    }

    public final void setWidth(int newWidth) {
        if (this.width != newWidth) {
            int oldWidth = this.width;
            this.width = newWidth;
            this.updateBounds(this.x, this.y, oldWidth, this.height);
        }
    }

    public final void setX(int newX) {
        if (this.x != newX) {
            int oldX = this.x;
            this.x = newX;
            this.updateBounds(oldX, this.y, this.width, this.height);
        }
    }

    public final void setY(int newY) {
        if (this.y != newY) {
            int oldY = this.y;
            this.y = newY;
            this.updateBounds(this.x, oldY, this.width, this.height);
        }
    }

    public final void invalidateAll() {
        // Marks the whole widget in its own coordinates; markDirty carries the area up to the
        // root.
        this.markDirty(0, 0, this.width, this.height);
    }

    /**
     * Sets visible, unlike the display constructor, where visible keeps its default false.
     */
    public Widget(int x, int y, int width, int height) {
        this.visible = true;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Here x, y and height hold the passed values: getLeftItems passes x and height to
     * display.getCells and getCurrentIndex returns y, while width stays 0, so containsPoint is
     * false for every point.
     */
    public Widget(IconListRecord display, int color, int fromLeg, int toLeg) {
        this.display = display;
        this.y = color;
        this.x = fromLeg;
        this.height = toLeg;
    }

    /**
     * Index 0 gets the first constant, the last index of getRightItems the second and every other
     * index the third; in a one-item list index 0 gets the first, since it is tested first.
     */
    public int getSpan(int index) {
        if (index == 0) {
            return -16711936;
        } else {
            return index == this.getRightItems().length - 1 ? -65536 : -16384;
        }
    }

    /**
     * Invalidates only on a real change, so repeated calls with the same value add no dirty area.
     */
    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.invalidateAll();
        }
    }

    /**
     * ancestor must lie on the parent chain, or the walk reaches a null parent and throws
     * NullPointerException. Example: x 5 in a parent with left inset 3, asked from that parent,
     * gives 0 + 5 + 3 = 8.
     */
    public final int getOffsetXFrom(Widget ancestor) {
        return ancestor != this ? this.parent.getOffsetXFrom(ancestor) + this.x + this.parent.getInsetLeft() : 0;
    }

    /**
     * Same walk as getOffsetXFrom on the vertical axis, using y and the parent's top inset.
     */
    public final int getOffsetYFrom(Widget ancestor) {
        return ancestor != this ? this.parent.getOffsetYFrom(ancestor) + this.y + this.parent.getInsetTop() : 0;
    }

    public static int toBit(boolean value) {
        return !value ? 0 : 1;
    }

    public static int toPaletteColor(boolean value) {
        return value ? -1475408113 : -1476374273;
    }

    // The mask is always zero, so no flag is ever reported as set.
    public final boolean hasFlag(int flag) {
        return 0 != (0 & flag);
    }

    /**
     * Half-open test: with width 10, localX 0 to 9 is inside and 10 is not.
     */
    public final boolean containsPoint(int localX, int localY) {
        return localX >= 0 && localY >= 0 && localX < this.width && localY < this.height;
    }

    public final Widget getRoot() {
        return this.parent != null ? this.parent.getRoot() : this;
    }

    public Widget getIfAttached() {
        return !this.isAttached() ? null : this;
    }

    /**
     * Changes both dimensions through one updateBounds call, so the old area is dirtied and
     * onResize runs once rather than twice.
     */
    public final void setSize(int newWidth, int newHeight) {
        if (this.width != newWidth || this.height != newHeight) {
            int oldWidth = this.width;
            int oldHeight = this.height;
            this.width = newWidth;
            this.height = newHeight;
            this.updateBounds(this.x, this.y, oldWidth, oldHeight);
        }
    }

    public final void setPosition(int newX, int newY) {
        if (this.x != newX || this.y != newY) {
            int oldX = this.x;
            int oldY = this.y;
            this.x = newX;
            this.y = newY;
            this.updateBounds(oldX, oldY, this.width, this.height);
        }
    }

    /**
     * Any difference among the four fields triggers a single updateBounds carrying all old values.
     */
    public final void setBounds(int newX, int newY, int newWidth, int newHeight) {
        if (this.x != newX || this.y != newY || this.width != newWidth || this.height != newHeight) {
            int oldX = this.x;
            int oldY = this.y;
            int oldWidth = this.width;
            int oldHeight = this.height;
            this.x = newX;
            this.y = newY;
            this.width = newWidth;
            this.height = newHeight;
            this.updateBounds(oldX, oldY, oldWidth, oldHeight);
        }
    }

    // Without a parent the dirty area is collected locally, otherwise it is passed up in parent coordinates.
    public final void markDirty(int left, int top, int areaWidth, int areaHeight) {
        if (this.parent == null) {
            if (this.dirtyRect == null) {
                this.dirtyRect = new Rect(left, top, areaWidth, areaHeight);
            } else {
                this.dirtyRect.unionWith(left, top, areaWidth, areaHeight);
            }

        } else {
            // Example: a widget at x 10 in a parent with left inset 2 forwards left 3 as 15, in
            // the parent's coordinates.
            left += this.x;
            top += this.y;
            left += this.parent.getInsetLeft();
            top += this.parent.getInsetTop();
            this.parent.markDirty(left, top, areaWidth, areaHeight);
        }
    }

    /**
     * Translates the rectangle as markDirty does and passes it up; a widget with no parent answers
     * true.
     */
    public boolean repaintRect(int left, int top, int areaWidth, int areaHeight) {
        if (this.parent != null) {
            left += this.x;
            top += this.y;
            left += this.parent.getInsetLeft();
            top += this.parent.getInsetTop();
            return this.parent.repaintRect(left, top, areaWidth, areaHeight);
        } else {
            return true;
        }
    }

    public final void updateBounds(int oldX, int oldY, int oldWidth, int oldHeight) {
        // The old rectangle is given in the new local coordinates: a move from x 10 to x 15 marks
        // the old area at left -5.
        this.markDirty(oldX - this.x, oldY - this.y, oldWidth, oldHeight);
        // The new area follows; both reach the root and join the same dirty union.
        this.markDirty(0, 0, this.width, this.height);
        // onResize receives only the old x and width; the base version does nothing.
        this.onResize(oldX, oldWidth);
        if (this.parent != null) {
            this.parent.onChildAdded(this);
        }

    }

    /**
     * left and top are the parent's painting origin; adding x and y gives this widget's origin in
     * graphics coordinates.
     */
    public final void paintIfOverlaps(GraphicsContext graphics, int left, int top) {
        left += this.x;
        top += this.y;
        boolean overlaps;
        // An invisible widget never paints, whatever the clip.
        if (this.visible) {
            int clipY = graphics.getClipY();
            // Strict comparisons skip a widget that only touches the clip edge: top 100 and height
            // 20 against clipY 120 gives 120 < 120, false.
            if (clipY < top + this.height && top < clipY + graphics.getClipHeight()) {
                int clipX = graphics.getClipX();
                if (clipX < left + this.width && left < clipX + graphics.getClipWidth()) {
                    overlaps = true;
                } else {
                    overlaps = false;
                }
            } else {
                overlaps = false;
            }

            if (overlaps) {
                this.paint(graphics, left, top);
            }
        }

    }

    /**
     * Flags 1, 2 and 4 place the widget at the start, end or centre horizontally, and 8, 16 and 32
     * do the same vertically; since hasFlag reports no flag, every test falls through to areaX and
     * areaY.
     */
    public final void layoutInside(int areaX, int areaY, int areaWidth, int areaHeight) {
        int newX;
        int newY;
        if (this.hasFlag(1)) {
            newX = areaX;
        } else if (this.hasFlag(2)) {
            newX = areaX + (areaWidth - this.width);
        } else if (this.hasFlag(4)) {
            // Example: areaWidth 100 and width 30 centre the widget at areaX + 35.
            newX = areaX + (areaWidth - this.width) / 2;
        } else {
            newX = areaX;
        }

        if (this.hasFlag(8)) {
            newY = areaY;
        } else if (this.hasFlag(16)) {
            newY = areaY + (areaHeight - this.height);
        } else if (this.hasFlag(32)) {
            newY = areaY + (areaHeight - this.height) / 2;
        } else {
            newY = areaY;
        }

        this.setPosition(newX, newY);
    }

    // Stores how far the point lies outside the widget; fails in strict mode when it lies outside.
    public boolean clampOffset(int pointX, int pointY, int[] overflow, boolean dismiss, boolean strict) {
        int currentWidth;
        int currentHeight;
        // A non-interactive widget returns false without writing overflow, so callers must not
        // read it then.
        if (this.isInteractive()) {
            currentWidth = this.width;
            currentHeight = this.height;
            int overflowX;
            // Example with width 50: pointX 60 gives 10, pointX -4 gives 4, and 0 to 50 inclusive
            // gives 0; the upper bound is inclusive, unlike in containsPoint.
            if (pointX >= 0) {
                if (pointX <= currentWidth) {
                    overflowX = 0;
                } else {
                    overflowX = pointX - currentWidth;
                }
            } else {
                overflowX = -pointX;
            }

            int overflowY;
            if (pointY >= 0) {
                if (pointY <= currentHeight) {
                    overflowY = 0;
                } else {
                    overflowY = pointY - currentHeight;
                }
            } else {
                overflowY = -pointY;
            }

            // overflow needs at least two slots; it is written even when strict mode then rejects
            // the point.
            overflow[0] = overflowX;
            overflow[1] = overflowY;
            if (overflowX != 0 || overflowY != 0) {
                if (strict) {
                    return false;
                }
            }

            // detach runs only for an accepted point, after the overflow is stored.
            if (dismiss) {
                this.detach();
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean fillBounds(int action, Rect bounds, boolean dismiss) {
        // Only an interactive widget that is not attached succeeds; a null bounds skips the
        // filling step.
        if (this.isAttached()) {
            return false;
        } else if (!this.isInteractive()) {
            return false;
        } else {
            if (bounds != null) {
                bounds.x = 0;
                bounds.y = 0;
                bounds.width = this.width;
                bounds.height = this.height;
            }

            if (dismiss) {
                // dismissIfInteractive checks isInteractive again, which already passed, so detach
                // runs here.
                this.dismissIfInteractive();
            }

            return true;
        }
    }

    /**
     * pointX and pointY arrive in the parent's coordinates and are made local before the bounds
     * test.
     */
    public int getHitIndex(InputEvent event, int pointX, int pointY) {
        if (!this.isAttached()) {
            return -1;
        } else {
            pointX -= this.x;
            pointY -= this.y;
            if (!this.containsPoint(pointX, pointY)) {
                return -1;
            } else {
                // findCellAt is tried first with the local point, then findCell with the event
                // alone; both base versions return -1, so the result is -1 unless a subclass
                // overrides them.
                int index = this.findCellAt(event, pointX, pointY);
                if (index == -1) {
                    index = this.findCell(event);
                    if (index == -1) {
                        return -1;
                    }
                }

                return index;
            }
        }
    }

    public final boolean canReceiveInput() {
        // hasOverlay alone is enough; otherwise the widget must be attached, and only then is
        // repaintRect asked to accept its full area up the parent chain.
        if ((!this.isAttached() || !this.repaintRect(0, 0, this.width, this.height)) && !this.hasOverlay()) {
            return false;
        } else {
            return true;
        }
    }

    public void getLocalBounds(Rect bounds) {
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = this.width;
        bounds.height = this.height;
    }

    /**
     * Returns null when nothing was marked; clearing the field makes the next markDirty start a
     * fresh rectangle.
     */
    public final Rect takeDirtyRect() {
        Rect taken = this.dirtyRect;
        this.dirtyRect = null;
        return taken;
    }

    /**
     * Needs the display constructor; with display null this throws NullPointerException.
     */
    public LatLng[] getLeftItems() {
        return this.display.getCells(this.x, this.height);
    }

    public LatLng[] getRightItems() {
        return this.display.getRightItems();
    }

    public int getSerial() {
        return this.display.getX();
    }

    public int getCurrentIndex() {
        return this.y;
    }

    public final int getBottom() {
        return this.y + this.height;
    }

    public final int getRight() {
        return this.x + this.width;
    }

    /**
     * Uses the event's column and row as the point, in the parent's coordinates as getHitIndex
     * expects.
     */
    public final int hitTestEvent(InputEvent event) {
        return this.getHitIndex(event, event.column, event.row);
    }

    /**
     * Runs fillBounds with no bounds and with dismissal, so success also detaches the widget.
     */
    public final boolean tryAction(int action) {
        return this.fillBounds(action, null, true);
    }

    /**
     * Fills bounds without dismissing the widget.
     */
    public final boolean tryFill(int action, Rect bounds) {
        return this.fillBounds(action, bounds, false);
    }

    /**
     * The overflow goes into a scratch array that is discarded; only the result and any detach
     * remain.
     */
    public final boolean tryClamp(int pointX, int pointY, boolean strict) {
        int[] overflow = new int[]{0, 0};
        return this.clampOffset(pointX, pointY, overflow, true, strict);
    }

    public int getWidth() {
        return this.width;
    }

    public int getColumnCount() {
        return this.width;
    }

    /**
     * In the base class refresh(false) just invalidates the whole widget.
     */
    public void redraw() {
        this.refresh(false);
    }

    public Widget() {
        this.visible = true;
    }

    public LatLng[][] getGrid() {
        return null;
    }

    public int getRowCount() {
        return -16777216;
    }

    public boolean isInteractive() {
        return false;
    }

    public boolean isClosed() {
        return false;
    }

    public boolean hasOverlay() {
        return false;
    }

    public int getGroupId() {
        return -1;
    }

    public int findCellAt(InputEvent event, int localX, int localY) {
        return -1;
    }

    public int getKeyAction(CharRange range) {
        return -1;
    }

    public int findCell(InputEvent event) {
        return -1;
    }

    public void refresh(boolean force) {
        this.invalidateAll();
    }

    public int getHeight() {
        return this.height;
    }

    // transit leg overlay, as DirectionsPanel builds it
    public String caption;

    /** The line colour of the leg: walks in the walking colour. */
    public static int styleOf(Platform leg) {
        return toPaletteColor(leg.getStyle() == 2);
    }

    /** The name of the leg's line, null for a leg that is not a ride. */
    public static String captionOf(Platform leg) {
        // The name is read only when the leg's record has(19) holds; any other leg gives null.
        return leg.record.has(19) ? leg.getName() : null;
    }

    /**
     * Places this widget as one box on the current line of bounds, or on the next line when it
     * does not fit beside what the line holds; x and y come in at the line's start. Returns -1, so
     * a text after it measures its own first break.
     */
    public int layoutText(int index, Bounds bounds, int start, int alignFrom, int alignTo) {
        // A break needs both a box wider than the width left at this height and a line that
        // already has height, so a box on an empty line stays there even when too wide.
        if (this.width > bounds.availableWidth(this.height) && bounds.lineHeight > 0) {
            if (alignFrom != alignTo) {
                // The parent aligns the pending range of the current line before that line is
                // closed.
                this.parent.alignRange(alignFrom, alignTo, bounds);
            }
            int top = bounds.lineY;
            bounds.newLine(bounds.lineHeight);
            // y moves by how far newLine advanced lineY, keeping the widget's offset relative to
            // its line.
            setY(this.y + bounds.lineY - top);
        }
        bounds.place(this.width, this.height, 0, 0);
        // x is shifted by bounds.cursorX as it reads after place.
        setX(this.x + bounds.cursorX);
        return -1;
    }
}
