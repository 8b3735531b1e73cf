/*
 * Stacks its children vertically and scrolls them inside a viewport kept by the scroller Resource,
 * which holds both viewport and content rectangles. Adding, inserting or removing a child restacks
 * the following children at itemGap across and itemSpacing apart, then updateContentBounds
 * recomputes the content union and updateScrollBars shrinks the viewport for any bar. Keys,
 * pointer presses, drags and scrollbar hits move the viewport. scrollX and scrollY trail it and
 * are eased toward it in onLayerChanged, and getInsetLeft and getInsetTop turn them into the paint
 * offset of the children. Whenever key or pointer handling moves focus, the scroll state saved
 * before the call is used afterwards to keep the viewport's distance to the content edge.
 */
package unnamed;

public final class ScrollableContainer extends Container {

    /**
     * Caps the width in onMove; Integer.MAX_VALUE means no cap. getWidth returns this cap, not the
     * current width.
     */
    private int limitX = Integer.MAX_VALUE;
    /**
     * The x given to stacked children, also taken twice off getContentWidth; 0 with the
     * six-argument constructor, 1 with the five-argument one.
     */
    private int itemGap;
    /**
     * Scratch rectangles reused across calls; their contents hold only until the next call that
     * fills them.
     */
    private final Rect itemBounds;
    private final Rect scrollProbe;
    private final Rect scrollProbeOffset;
    private final Rect thumbRect;

    private final Rect moveRectA;
    private final Rect moveRectB;
    private final Rect moveRectC;
    /**
     * Holds the viewport rectangle, in content coordinates, and the content rectangle that every
     * scroll call works on.
     */
    public final Resource scroller;
    /**
     * Vertical gap between one child's bottom and the next child's y.
     */
    private int itemSpacing;
    /**
     * True while children are moved in bulk, so the onChildAdded calls this triggers do nothing.
     */
    private boolean layingOut;
    private final Rect itemRect;
    private final Rect focusRect;
    private final Rect cursorRect;
    private int limitY = Integer.MAX_VALUE;
    // scroll offsets are kept in fixed point with 8 fractional bits
    public int scrollX;

    /**
     * Example: scrollY 12800 stands for 50 pixels, so getInsetTop gives -50.
     */
    public int scrollY;

    /**
     * Fills the whole bar strip behind each scrollbar thumb.
     */
    public int shadowColor = -16777216;

    public int trackColor = -1184275;

    public int thumbColor = -3618616;

    public int thumbBorderColor = -3618616;

    /**
     * Width of each bar strip; 0 turns the bars off. getContentWidth subtracts it even when no bar
     * is shown.
     */
    public int scrollbarSize = 14;
    /**
     * Set by a press inside a bar strip; while either flag is set, move events go to dragScroll.
     */
    private boolean draggingX;
    private boolean draggingY;
    /**
     * Set by findCell, and while set, move events drag the viewport from the origin saved in
     * pressX and pressY.
     */
    private boolean pressActive;
    private boolean scrollEnabled;
    private int pressX;
    private int pressY;
    /**
     * 40 when drag is enabled, else 0; the margin by which expandRect grows or shrinks rectangles
     * during key moves.
     */
    private int dragSlack;

    /**
     * Returns the height cap from onMove, not the current height.
     */
    public final int getHeight() {
        return limitY;
    }

    public final int getWidth() {
        return limitX;
    }

    public final int getDropDelay() {
        return 750;
    }

    /**
     * Whole pixels of the fixed-point offset, negated: scrollX 2560 gives -10.
     */
    public final int getInsetLeft() {
        return -(scrollX >> 8);
    }

    public final int getInsetTop() {
        return -(scrollY >> 8);
    }

    public final boolean fitsViewport(Rect r) {
        return scroller.fits(r);
    }

    /**
     * Reports whether the item's rectangle, in content coordinates, fits the viewport as the
     * scroller judges it.
     */
    public final boolean ensureVisible(Widget item) {
        Rect bounds = itemBounds;
        fillItemRect(item, bounds);
        return fitsViewport(bounds);
    }

    public final void scrollToItem(Widget item) {
        Rect bounds = itemRect;
        fillItemRect(item, bounds);
        scroller.scrollToRect(bounds);
    }

    public String toString() {
        return super.toString();
    }

    public final void onResize(int width, int height) {
        updateScrollBars();
    }

    /**
     * offsetByScroll adds the scroll back: an item at y 30 with scrollY at 50 pixels gets y 80 in
     * content coordinates.
     */
    private void fillItemRect(Widget item, Rect out) {
        out.x = item.getOffsetXFrom(this);
        out.y = item.getOffsetYFrom(this);
        out.width = item.width;
        out.height = item.height;
        offsetByScroll(out);
    }

    private void offsetRectByDragSlack(Rect src, Rect dst) {
        expandRect(src, dst, dragSlack);
    }

    private void negateRectByDragSlack(Rect src, Rect dst) {
        expandRect(src, dst, -dragSlack);
    }

    public ScrollableContainer(int width, int height, int viewWidth, int viewHeight, boolean dragEnabled) {
        this(width, height, viewWidth, viewHeight, dragEnabled, false);
        // The five-argument form uses 1 for both the x indent and the vertical gap.
        itemGap = 1;
        itemSpacing = 1;
    }

    private void fillRect(GraphicsContext g, int x, int y, int w, int h) {
        g.setPaintColor(shadowColor);
        g.fillRect(x, y, w, h);
    }

    private void setFocusIndex(int index) {
        tryAction(index);
    }

    /**
     * Builds a rectangle the size of the viewport at its current origin and places it in
     * proportion to the pointer along the viewport. Example: p.y 50, vh 100, ch 300 gives
     * (12800/100)*200>>8 = 100, half of the 200-pixel scroll range.
     */
    private void dragScroll(Offset p) {
        Rect thumb = thumbRect;
        Rect viewport = scroller.viewport;
        Rect content = scroller.content;

        int vw = viewport.getWidth();
        int vh = viewport.getHeight();
        int cw = content.getWidth();
        int ch = content.getHeight();

        thumb.x = viewport.getX();
        thumb.y = viewport.getY();
        thumb.width = vw;
        thumb.height = vh;

        if (draggingX) {
            // With draggingX the pointer's y sets thumb.y, and with draggingY the pointer's x sets
            // thumb.x.
            thumb.y = ((p.y << 8) / vh) * (ch - vh) >> 8;
        }

        if (draggingY) {
            thumb.x = ((p.x << 8) / vw) * (cw - vw) >> 8;
        }

        scroller.scrollToRect(thumb);
    }

    /**
     * Reads the array from saveScrollState as relBottom, relTop, savedY. It does nothing unless
     * focus was set both before and after.
     */
    private void restoreScrollAnchor(Widget current, int[] anchor) {
        Resource s = scroller;
        int relBottom = anchor[0];
        int relTop    = anchor[1];
        int savedY    = anchor[2];

        Widget newCurrent = getIfAttached();
        if (current == null || newCurrent == null) {
            return;
        }

        // True when the new focus lies above the old one; then the distance from the viewport
        // bottom to the content bottom is kept, otherwise the distance from the content top.
        boolean scrollingDown = newCurrent.getOffsetYFrom(this) < current.getOffsetYFrom(this);
        int vx = s.viewport.getX();
        int vw = s.viewport.getWidth();
        int vh = s.viewport.getHeight();

        // Example with content 0..500 and vh 100: relBottom 60 gives 500-60-100 = 340, so the
        // viewport bottom at 440 stays 60 from the end; relTop 40 gives 40.
        int targetY = scrollingDown
            ? (s.content.getBottom() - relBottom) - vh
            : s.content.getY() + relTop;

        // Clamps so the viewport stays inside the content; in the example above the range is
        // 0..400.
        targetY = Math.max(Math.min(targetY, s.content.getBottom() - vh), s.content.getY());

        s.setViewport(vx, targetY, vw, vh);
        // The viewport moved by targetY - savedY pixels, and scrollY moves by the same amount in
        // fixed point. Easing thus keeps the same remaining distance instead of animating the
        // jump: a move from 200 to 260 adds 60<<8 = 15360.
        scrollY = ((targetY - savedY) << 8) + scrollY;
        scrollToItem(newCurrent);
    }

    /**
     * The viewport is the container size minus scrollbarSize on each axis where the content is
     * larger. Example: width 200, height 150, content height 300 gives a viewport 186 wide.
     * Nothing more is done when scroller.resize returns false.
     */
    private void updateScrollBars() {
        int barSize = 0;

        Rect content = scroller.content;
        int cw = content.getWidth();
        int ch = content.getHeight();

        boolean needsXScroll = cw > width;
        boolean needsYScroll = ch > height;

        int viewW = width;
        int viewH = height;

        // a vertical bar takes width, a horizontal bar takes height
        if (needsYScroll && scrollbarSize != 0) {
            viewW = Math.max(0, width - scrollbarSize);
        }

        if (needsXScroll && scrollbarSize != 0) {
            viewH = Math.max(0, height - scrollbarSize);
        }

        if (!scroller.resize(viewW, viewH)) {
            return;
        }

        int vw = scroller.viewport.getWidth();

        for (int i = 0; i < getColumnCount(); i++) {
            Widget child = getChild(i);
            if (barSize == 0) {
                // Enabled children wider than getContentWidth are narrowed to it.
                if (child.enabled && child.width > getContentWidth()) {
                    child.setWidth(getContentWidth());
                }
            } else {
                child.setWidth(vw - child.x);
            }
        }
    }

    /**
     * Union of all child bounds, which always includes the origin because it starts at 0,0.
     * Example: children spanning y 0..20 and 21..41 give a content height of 41.
     */
    private void updateContentBounds() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        for (int i = 0; i < getColumnCount(); i++) {
            Widget child = getChild(i);
            left = Math.min(left, child.x);
            top = Math.min(top, child.y);
            right = Math.max(right, child.getRight());
            bottom = Math.max(bottom, child.getBottom());
        }

        int width = (right - left);
        int height = (bottom - top);

        Rect content = scroller.content;
        // The content and bars are only updated when the union changed, so repeated calls with the
        // same layout do nothing.
        if (content.getX() != left || content.getY() != top || content.getWidth() != width || content.getHeight() != height) {
            scroller.setContent(left, top, width, height);
            updateScrollBars();
        }
    }

    /**
     * Gives tryClamp the viewport centre in container coordinates. Once scrollY has caught up,
     * viewport y 120 and scrollY 120<<8 give probe y 0. A false result clears any press or drag in
     * progress.
     */
    public final void scrollFocusIntoView() {
        Rect probe = cursorRect;
        probe.copyFrom(scroller.viewport);
        probe.x += getInsetLeft();
        probe.y += getInsetTop();

        boolean clamped = tryClamp(
            probe.x + probe.width / 2,
            probe.y + probe.height / 2,
            false
        );

        if (!clamped) {
            resetPress();
        }
    }

    private void offsetByScroll(Rect r) {
        r.x -= getInsetLeft();
        r.y -= getInsetTop();
    }

    /**
     * Example: viewport width 240, scrollbarSize 14 and itemGap 1 give 240-14-2 = 224; never below
     * -2*itemGap.
     */
    public final int getContentWidth() {
        return Math.max(0, scroller.viewport.getWidth() - scrollbarSize) - itemGap * 2;
    }

    /**
     * Snaps the offsets to the viewport, so no easing follows.
     */
    public final void syncScrollFromViewport() {
        Rect vp = scroller.viewport;
        scrollX = vp.getX() << 8;
        scrollY = vp.getY() << 8;
    }

    /**
     * Must be taken before focus can move. The order relBottom, relTop, savedY is the one
     * restoreScrollAnchor reads.
     */
    private int[] saveScrollState() {
        Resource s = scroller;
        int relBottom = s.content.getBottom() - s.viewport.getBottom();
        int relTop    = s.viewport.getY() - s.content.getY();
        int savedY    = s.viewport.getY();
        return new int[] { relBottom, relTop, savedY };
    }

    public final boolean onPointerAt(int x, int y) {
        Widget current = getIfAttached();
        int[] anchor = saveScrollState();

        boolean moved = tryClamp(x, y, true);

        // The anchor is only restored when tryClamp changed the focused widget.
        if (current != getIfAttached()) {
            restoreScrollAnchor(current, anchor);
        }

        return moved;
    }

    /**
     * The thumb offset: the viewport position scaled from the scroll range parentSize -
     * contentSize onto the free track contentSize - available. The callers only call it when the
     * content is larger, so the divisor is positive.
     */
    private static int interpolate(int size, int contentSize, int parentSize, int available) {
        return size * (contentSize - available) / (parentSize - contentSize);
    }

    public final void paint(GraphicsContext g, int x, int y) {
        Rect viewport = scroller.viewport;
        Rect content = scroller.content;

        int vx = viewport.getX();
        int vy = viewport.getY();
        int vw = viewport.getWidth();
        int vh = viewport.getHeight();
        int cx = content.getWidth();
        int cy = content.getHeight();

        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveW = g.getClipWidth();
        int saveH = g.getClipHeight();

        // Children are clipped to the viewport size, and the caller's clip is restored before the
        // bars are drawn at the container edges.
        g.clipTo(x, y, vw, vh);

        super.paint(g, x, y);

        g.setClip(saveX, saveY, saveW, saveH);

        if (scrollbarSize == 0) {
            return;
        }

        if (cy > vh) {
            int barX = x + width - scrollbarSize;
            fillRect(g, barX, y, scrollbarSize, height);

            // Example: vh 100, cy 400 gives a 25-pixel thumb; at vy 150 of the 300 range the
            // offset is 150*75/300 = 37.
            int barLen = (vh * vh) / cy;
            int barPos = y + interpolate(vy, vh, cy, barLen);
            paintScrollbar(g, barX, barPos, scrollbarSize, barLen, false);
        }

        if (cx > vw) {
            int barY = y + height - scrollbarSize;
            fillRect(g, x, barY, width, scrollbarSize);

            int barLen = (vw * vw) / cx;
            int barPos = x + interpolate(vx, vw, cx, barLen);
            paintScrollbar(g, barPos, barY, barLen, scrollbarSize, true);
        }
    }

    /**
     * Shifts the rectangle by the viewport origin and forwards it to super only when
     * scroller.containsRect accepts it.
     */
    public final boolean repaintRect(int x, int y, int w, int h) {
        Rect viewport = scroller.viewport;
        int px = x + viewport.getX();
        int py = y + viewport.getY();
        return scroller.containsRect(px, py, w, h) && super.repaintRect(x, y, w, h);
    }

    private void paintScrollbar(GraphicsContext g, int x, int y, int w, int h, boolean horizontal) {
        if (!horizontal) {
            // The fill sits one pixel inside the border on the long axis and at least one pixel
            // thick. The horizontal case swaps the computed sizes back, so fillGradient gets w-2
            // by h-2.
            int innerW = Math.max(1, w - 2);
            int innerH = (h > 2) ? h - 2 : 1;
            int iy = (h > 2) ? y + 1 : y;
            LayoutItem.fillBar(g, trackColor, thumbColor, x + 1, iy, innerW, innerH);
        } else {
            int innerW = Math.max(1, h - 2);
            int innerH = (w > 2) ? w - 2 : 1;
            int ix = (w > 2) ? x + 1 : x;
            LayoutItem.fillGradient(g, trackColor, thumbColor, ix, y + 1, innerH, innerW);
        }

        // The border is drawn with w-1 and h-1 around the fill.
        g.setPaintColor(thumbBorderColor);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Moves each edge outward by slack, or inward when slack is negative, but never past the
     * centre. Example: 0,0,100,60 with slack -40 gives 40,30,20,0: the width shrinks to 20 and the
     * height collapses at the centre line.
     */
    private static void expandRect(Rect src, Rect dst, int slack) {
        int cx = src.getX() + src.getWidth() / 2;
        int cy = src.getY() + src.getHeight() / 2;

        int left   = src.getX() - slack;
        int top    = src.getY() - slack;
        int right  = src.getRight() + slack;
        int bottom = src.getBottom() + slack;

        int nx = Math.min(left, cx);
        int nw = Math.max(right, cx) - nx;
        int ny = Math.min(top, cy);
        int nh = Math.max(bottom, cy) - ny;

        dst.setBounds(nx, ny, nw, nh);
    }

    /**
     * Only shrinks the height to the last child's bottom plus itemSpacing when that is smaller; it
     * never grows it. At least one child must exist.
     */
    public final void scrollToBottom() {
        if (lastChild().getBottom() + itemSpacing < height) {
            setHeight(lastChild().getBottom() + itemSpacing);
        }
    }

    private void resetPress() {
        pressActive = false;
        draggingX = false;
        draggingY = false;
    }

    // The insets follow scrollX and scrollY, so the children move on the next paint.
    private void applyScroll() {
        invalidateAll();
    }

    private void scrollToFocused() {
        Widget focused = getIfAttached();
        // Nothing is scrolled when no widget or the container itself is focused.
        if (focused == null || focused == this) {
            return;
        }
        scrollToItem(focused);
    }

    public final boolean scrollToAndFocus(Widget item) {
        scrollToItem(item);
        // A true dismissIfInteractive result returns at once; otherwise focus is placed through
        // scrollFocusIntoView and false is returned.
        if (item.dismissIfInteractive()) {
            return true;
        }
        scrollFocusIntoView();
        return false;
    }

    public final void removeItem(Widget item, boolean keepPosition) {
        int savedX = item.x;
        super.addChild(item);
        if (keepPosition) {
            // The x the item had before the call is put back afterwards.
            item.setX(savedX);
        }
    }

    /**
     * Children are checked in order, and the first interactive one is scrolled to and focused;
     * with none, nothing happens.
     */
    public final void focusFirstItem() {
        for (int i = 0; i < getColumnCount(); i++) {
            Widget child = getChild(i);
            if (child.isInteractive()) {
                scrollToAndFocus(child);
                return;
            }
        }
    }

    public final void onMove(int width, int height) {
        if (0 != 0 && layoutItemsFrom(width) > height && scrollbarSize != 0) {
            layoutItemsFrom(width - scrollbarSize);
        }

        // The size is capped by limitX and limitY before the content and bars are recomputed.
        setSize(Math.min(width, limitX), Math.min(height, limitY));
        updateContentBounds();
        updateScrollBars();
    }

    public ScrollableContainer(int width, int height, int viewWidth, int viewHeight, boolean dragEnabled, boolean reserved) {
        super(width, height, viewWidth, viewHeight);
        draggingX = false;
        draggingY = false;
        pressActive = false;
        scrollEnabled = true;
        itemBounds = new Rect();
        scrollProbe = new Rect();
        scrollProbeOffset = new Rect();
        thumbRect = new Rect();
        moveRectA = new Rect();
        moveRectB = new Rect();
        moveRectC = new Rect();
        itemRect = new Rect();
        focusRect = new Rect();
        cursorRect = new Rect();
        scroller = new Resource(1, 2, 3, 4);
        scroller.resize(viewWidth, viewHeight);
        // 40 pixels of slack for key moves when dragging is enabled, else none.
        int dragPixels = dragEnabled ? 40 : 0;
        dragSlack = dragPixels;

    }

    /**
     * Clears any press, jumps to the origin without easing, and then acts on the given index only
     * when its bounds fit the viewport there.
     */
    public final void scrollToIndex(int index) {
        resetPress();
        scroller.scrollTo(0, 0);
        syncScrollFromViewport();

        Rect bounds = new Rect();
        if (fillBounds(index, bounds, false) && fitsViewport(bounds)) {
            fillBounds(index, null, true);
        }
    }

    /**
     * Returns -1 without moving when scroller.canMove is true. Otherwise it takes one step at
     * dragSpeed 20, which the finally block restores even if moveBy throws, re-places focus when
     * the visible area shrunk by dragSlack no longer fits, and returns -2.
     */
    public final int moveFocusBy(int i) {
        int code = -2;
        int direction = i;

        boolean canMove = scroller.canMove(direction);

        if (canMove) {
            code = -1;
        } else {
            int prevSpeed = scroller.dragSpeed;
            scroller.dragSpeed = 20;
            try {
                scroller.moveBy(direction);
            } finally {
                scroller.dragSpeed = prevSpeed;
            }

            Rect bounds = scrollProbe;
            getLocalBounds(bounds);
            offsetByScroll(bounds);
            Rect viewportBounds = bounds;
            expandRect(viewportBounds, scrollProbeOffset, -dragSlack);
            if (!fitsViewport(scrollProbeOffset)) {
                scrollFocusIntoView();
            }

            code = -2;
        }
        return code;
    }

    /**
     * Only a down or repeat event while scrolling is enabled starts a press: the viewport origin
     * is saved and -2 returned; anything else gives -1.
     */
    public final int findCell(InputEvent event) {
        if (!event.isDown() && !event.isRepeat()) {
            return -1;
        }

        if (!scrollEnabled) {
            return -1;
        }

        Rect viewport = scroller.viewport;
        pressX = viewport.getX();
        pressY = viewport.getY();
        pressActive = true;
        return -2;
    }

    /**
     * Each frame moves both offsets toward the viewport origin by dt through LayoutItem.ease and
     * repaints while they differ; super is called every frame.
     */
    public final void onLayerChanged(int dt) {
        Rect viewport = scroller.viewport;
        int targetX = viewport.getX() << 8;
        int targetY = viewport.getY() << 8;

        if (scrollX != targetX || scrollY != targetY) {
            scrollX = LayoutItem.ease(scrollX, targetX, dt);
            scrollY = LayoutItem.ease(scrollY, targetY, dt);
            applyScroll();
        }
        super.onLayerChanged(dt);
    }

    /**
     * Each child is laid out at the width left after its x, with unbounded height, and the deepest
     * bottom is returned.
     */
    private int layoutItemsFrom(int width) {
        int bottom = 0;
        int index = 0;
        int count = getColumnCount();
        while (index < count) {
            Widget child = getChild(index);
            child.onMove(Math.max(0, width - child.x), Integer.MAX_VALUE);
            index++;
            bottom = Math.max(bottom, child.getBottom());
        }
        return bottom;
    }

    // stacks the items after the given one directly below each other
    private void relayoutFrom(int index) {
        // Example with itemSpacing 1: if the child at index ends at 20, the next goes to y 21 and,
        // 15 high, puts the one after at 37.
        int next = index + 1;
        // The flag keeps the setBounds calls below from re-entering onChildAdded.
        layingOut = true;
        Widget previous = getChild(index);
        previous.setX(itemGap);
        int count = getColumnCount();
        while (next < count) {
            Widget child = getChild(next);
            child.setBounds(itemGap, previous.getBottom() + itemSpacing, child.width, child.height);
            next++;
            previous = child;
        }
        layingOut = false;
    }

    public final void onChildAdded(Widget child) {
        if (!layingOut) {
            int index = indexOf(child);
            if (index < getColumnCount() - 1) {
                Widget next = getChild(index + 1);
                // Restacks only when the next child is not exactly itemSpacing below: a bottom of
                // 20 with a next y of 21 needs nothing.
                if (child.getBottom() + itemSpacing - next.y != 0) {
                    relayoutFrom(index);
                }
            }
            scrollToFocused();
            updateContentBounds();
        }
    }

    public final boolean insertChild(Widget child, int index) {
        // index may equal the child count to append; anything outside 0..count throws, and a
        // widget already present returns false.
        if (index >= 0 && index <= getColumnCount()) {
            if (!isChildOf(child)) {
                if (index > 0) {
                    child.setY(getChild(index - 1).getBottom() + itemSpacing);
                } else {
                    child.setY(0);
                }
                child.setX(itemGap);
                // The old occupant of index is moved below the new child and everything after it
                // restacked, all before the insert itself.
                if (index < getColumnCount()) {
                    getChild(index).setY(child.getBottom() + itemSpacing);
                    relayoutFrom(index);
                }
                scrollToFocused();
                if (super.insertChild(child, index)) {
                    updateContentBounds();
                }
                // A newly visible child takes focus only when the container is attached and
                // nothing is focused yet.
                if (isAttached() && getIfAttached() == null && ensureVisible(child)) {
                    scrollToAndFocus(child);
                }
                return true;
            }
            return false;
        }
        throw new IndexOutOfBoundsException();
    }

    public final boolean removeChildAt(int childIndex) {
        Widget removed = getChild(childIndex);
        if (childIndex < 0) {
            return false;
        }

        // Every child from childIndex on, the removed one included, moves up by its height plus
        // itemSpacing; with height 20 and spacing 1 each rises 21. layingOut keeps these moves
        // from restacking.
        layingOut = true;
        for (int j = childIndex, k = getColumnCount(); j < k; ++j) {
            Widget child = getChild(j);
            child.setY(child.y - (removed.height + itemSpacing));
        }
        layingOut = false;

        Widget focusedBefore = getIfAttached();
        if (super.removeChildAt(childIndex)) {
            updateContentBounds();
        }

        // If the removed child had focus, the one now at the same index gets it, or the last when
        // the removed one was last; any other focus is kept in view.
        if (focusedBefore == removed) {
            if (hasChildren()) {
                scrollToAndFocus(getChild(Math.min(childIndex, getColumnCount() - 1)));
            }
        } else if (focusedBefore == null || focusedBefore == this) {
        } else {
            scrollToItem(focusedBefore);
        }
        return true;
    }

    public final int findCellAt(InputEvent event, int x, int y) {
        Offset p = new Offset(x, y);

        // A press clears drag state. With bars on, an x beyond width - scrollbarSize when
        // scroller.canScrollX sets draggingX; otherwise a y beyond height - scrollbarSize when
        // canScrollY sets draggingY. Either flag jumps via dragScroll and returns -2.
        if (event.isDown() || event.isRepeat()) {
            draggingX = false;
            draggingY = false;
            pressActive = false;
            if (!hasChildren()) {
                return -1;
            }

            if (scrollbarSize != 0) {
                if (x > width - scrollbarSize && scroller.canScrollX()) {
                    draggingX = true;
                } else if (y > height - scrollbarSize && scroller.canScrollY()) {
                    draggingY = true;
                }
                if (draggingY || draggingX) {
                    dragScroll(p);
                    return -2;
                }
            }
            // A press outside the bars goes to onPointerAt, which may move focus, and returns -1.
            onPointerAt(x, y);
            return -1;
        }

        if (event.isMove()) {
            if (!hasChildren()) {
                return -1;
            }

            // Without a bar drag, a move only matters while a press is active; it returns -1 in
            // all cases.
            if (scrollbarSize == 0 || (!draggingY && !draggingX)) {
                if (pressActive) {
                    if (!InputEvent.isDebugMode()) {
                        Offset src = event.source;
                        Rect vp = scroller.viewport;
                        Rect probe = focusRect;
                        // The viewport follows the press origin plus the offset carried in
                        // event.source and keeps its size; in debug mode the move is treated as a
                        // pointer hit instead.
                        probe.x = pressX + src.x;
                        probe.y = pressY + src.y;
                        probe.width = vp.getWidth();
                        probe.height = vp.getHeight();
                        scroller.scrollToRect(probe);
                    } else {
                        onPointerAt(x, y);
                    }
                    return -1;
                }

                return -1;
            }

            // A bar drag keeps jumping the viewport to the pointer's position and returns -2.
            dragScroll(p);
            return -2;
        }

        if (event.isUp()) {
            draggingX = false;
            draggingY = false;
            pressActive = false;
            return -1;
        } else if (event.isSelect()) {
            return moveFocusBy(1);
        } else if (event.isCancel()) {
            return moveFocusBy(2);
        } else {
            return -1;
        }
    }

    public final int getKeyAction(CharRange event) {
        Widget current = getIfAttached();
        int[] previous = saveScrollState();
        int superResult = super.getKeyAction(event);

        // -1 from super means unhandled; any other result ends here, after the anchor is restored
        // if super moved focus.
        if (superResult != -1) {
            if (current != getIfAttached()) {
                restoreScrollAnchor(current, previous);
            }

            return superResult;
        }

        boolean isAction = false;

        int key = 0 != 0 ? event.index : event.lastCode;
        int direction = key;
        switch (key) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            case 9:
                // Key 9 becomes direction 1 when scroller.canMove(3) is true, otherwise 3; key 10
                // becomes 2 or 4 the same way with canMove(4).
                direction = scroller.canMove(3) ? 1 : 3;
                break;
            case 10:
                direction = scroller.canMove(4) ? 2 : 4;
                break;
            // Keys 15 to 18 go to moveFocusBy with directions 1 to 4.
            case 15:
                isAction = true;
                direction = 1;
                break;
            case 16:
                isAction = true;
                direction = 2;
                break;
            case 17:
                isAction = true;
                direction = 3;
                break;
            case 18:
                isAction = true;
                direction = 4;
                break;
            default:
                if (current != getIfAttached()) {
                    restoreScrollAnchor(current, previous);
                }
                return -1;
        }

        if (!isAction) {
            Rect view = moveRectA;
            Rect safeView = moveRectB;
            Rect probe = moveRectC;

            // view is the visible area in content coordinates; when the scroller does not accept
            // it, focus is placed again and the area re-read.
            getLocalBounds(view);
            offsetByScroll(view);
            if (!scroller.fits(view)) {
                scrollFocusIntoView();
                getLocalBounds(view);
                offsetByScroll(view);
            }

            // probe is view shrunk by dragSlack on every side, and is tested first for a direct
            // move.
            negateRectByDragSlack(view, probe);
            boolean canMoveDirect = scroller.canMoveTo(probe, direction);

            if (!canMoveDirect) {
                // When tryFill reports a target, the viewport moves toward view grown by
                // dragSlack. If probe fits, focus also moves. If a move is still possible, focus
                // moves only once no further move is possible. Otherwise the viewport jumps there
                // and focus moves. Each case returns -2.
                boolean filled = tryFill(direction, view);
                if (filled) {
                    negateRectByDragSlack(view, probe);
                    offsetRectByDragSlack(view, safeView);

                    if (scroller.fits(probe)) {
                        scroller.moveTo(direction, safeView);
                        setFocusIndex(direction);
                    } else if (scroller.canMoveTo(probe, direction)) {
                        scroller.moveTo(direction, safeView);
                        canMoveDirect = scroller.canMoveTo(probe, direction);

                        if (!canMoveDirect) {
                            setFocusIndex(direction);
                        }
                    } else {
                        scroller.scrollToRect(safeView);
                        setFocusIndex(direction);
                    }
                    superResult = -2;
                } else if (!scroller.canMove(direction)) {
                    superResult = -2;
                    scroller.moveBy(direction);
                } else {
                    superResult = -1;
                }
            } else {
                superResult = -2;
                offsetRectByDragSlack(view, safeView);
                scroller.moveTo(direction, safeView);
            }
        } else {
            superResult = moveFocusBy(direction);
        }

        if (current != getIfAttached()) {
            restoreScrollAnchor(current, previous);
        }

        return superResult;
    }

    // focus helpers of the pages (HelpScreen, BaseComponent)
    /** True when the widget is a child of this container or lies inside one. */
    public final boolean contains(Widget widget) {
        // Walks the parent chain up to null, so a null widget gives false.
        for (Widget w = widget; w != null; w = w.parent) {
            if (w.parent == this) {
                return true;
            }
        }
        return false;
    }

    public final int getFocusIndex() {
        return indexOf(getSelected());
    }

    // only BaseComponent.refresh calls it, and nothing reaches that (NavigationController.resumeCurrent has no caller): the index as it is
    public final int translateIndex(int index) {
        return index;
    }
}
