/*
 * Groups child widgets in an ordered list and tracks at most one selected child by its index,
 * which every add and remove keeps in step with the list. Key events, layer changes and painting
 * go to each child in order. Hit testing, bounds lookup and offset clamping prefer the selected
 * child, or search the children, unless a subclass reports itself interactive and handles them as
 * a plain widget. Adding a child may make it the selection, depending on how its drop delay
 * compares with the widget currently on top.
 */
package unnamed;

import java.util.Vector;

public abstract class Container extends Widget {

    /**
     * Grows in steps of 32; the list order is both the paint order and the index space that
     * selectedIndex refers to.
     */
    public final Vector children = new Vector(32, 32);
    /**
     * Index into children of the selected child, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    public Container(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public Container() {
    }

    /**
     * The first child that can take input and returns an action other than -1 wins, and later
     * children are not asked; -1 means no child handled the key.
     */
    public int getKeyAction(CharRange event) {

        int index = 0;
        while (index < getColumnCount()) {
            final Widget child = getChild(index);
            if (child.canReceiveInput()) {
                final int action = child.getKeyAction(event);
                if (action != -1) {
                    return action;
                }
            }
            index++;
        }
        return -1;
    }

    public void onLayerChanged(int layer) {
        int index = 0;
        while (index < getColumnCount()) {
            final Widget child = getChild(index);
            child.onLayerChanged(layer);
            index++;
        }
    }

    public int getHitIndex(InputEvent event, int x, int y) {
        int index = -1;
        if (!isAttached()) {
            return index;
        }
        // Converts to this container's own coordinates before testing containment and asking
        // children.
        int px = x - this.x;
        int py = y - this.y;
        if (!containsPoint(px, py)) {
            return index;
        }
        index = findCellAt(event, px, py);
        if (index == -1) {
            // Children are placed inside the insets, so the point is shifted again before the
            // selected child sees it.
            px -= getInsetLeft();
            py -= getInsetTop();
            Widget selectedChild;
            if (selectedIndex != -1) {
                selectedChild = getChild(selectedIndex);
                if (selectedChild.isAttached()) {
                    index = selectedChild.getHitIndex(event, px, py);
                    if (index != -1) {
                        return index;
                    }
                }
            }
            index = findCell(event);
            if (index == -1) {
                return -1;
            }
        }
        return index;
    }

    public final boolean fillBounds(int action, Rect rect, boolean insert) {
        if (isInteractive()) {
            return super.fillBounds(action, rect, insert);
        }
        int index = selectedIndex;
        if (index == -1) {
            // With no selection the walk starts at the last child for actions 1 and 3, otherwise
            // at the first; an empty container yields -1 and the loop is skipped.
            int columnCount = getColumnCount();
            index = columnCount > 0 ? ((action == 1 || action == 3) ? columnCount - 1 : 0) : -1;
        }
        // nextIndex moves backwards for 1 and forwards for 2 and ends at -1 for anything else.
        // With three children, action 2 and no selection, the loop tries 0, 1, 2 and then stops.
        while (index != -1) {
            final Widget child = getChild(index);
            if (child.fillBounds(action, rect, insert)) {
                if (rect != null) {
                    // The child fills rect in its own coordinates; adding its position moves the
                    // result into this container's space.
                    rect.x += child.x;
                    rect.y += child.y;
                }
                return true;
            }
            index = nextIndex(action, index);
        }
        return false;
    }

    public final boolean clampOffset(int width, int height, int[] size, boolean clamp, boolean offset) {
        if (isInteractive()) {
            return super.clampOffset(width, height, size, clamp, offset);
        }
        width -= getInsetLeft();
        height -= getInsetTop();
        int bestX = Integer.MAX_VALUE;
        int bestY = Integer.MAX_VALUE;
        int bestDistance = Integer.MAX_VALUE;
        int bestIndex = -1;
        int index = 0;
        while (index < getColumnCount()) {
            final Widget child = getChild(index);
            // Every child is only probed here with clamp false; only the winner is asked again,
            // with the caller's clamp flag.
            if (child.clampOffset(width - child.x, height - child.y, size, false, offset)) {
                final int sizeWidth = size[0];
                final int sizeHeight = size[1];
                final int distance = sizeWidth * sizeWidth + sizeHeight * sizeHeight;
                // keep the child with the smallest squared offset
                if (distance < bestDistance) {
                    bestIndex = index;
                    bestDistance = distance;
                    bestX = sizeWidth;
                    bestY = sizeHeight;
                }
                // A zero offset cannot be beaten, so the search ends early.
                if (distance == 0) {
                    break;
                }
            }
            index++;
        }
        if (bestIndex != -1) {
            size[0] = bestX;
            size[1] = bestY;
            // The second call hands the chosen child the caller's clamp flag, after size has been
            // reset to that child's own offset.
            if (clamp) {
                final Widget child = getChild(bestIndex);
                child.clampOffset(width - child.x, height - child.y, size, clamp, offset);
            }
            return true;
        }
        return false;
    }

    public int getInsetLeft() {
        return 0;
    }

    public int getInsetTop() {
        return 0;
    }

    public boolean isInteractive() {
        return false;
    }

    public void onChildAdded(Widget child) {
    }

    public final boolean clearChildren() {
        return removeAll();
    }

    public final boolean removeIndex(int index) {
        return removeChildAt(index);
    }

    public final Widget lastChild() {
        return (Widget) children.lastElement();
    }

    public final Widget getSelected() {
        return (selectedIndex != -1) ? getChild(selectedIndex) : null;
    }

    public int getDropDelay() {
        // Non-interactive containers report a fixed delay of 500.
        return isInteractive() ? super.getDropDelay() : 500;
    }

    public final void detach() {
        // indexOf(null) finds no child, so setSelected ends up clearing the selection.
        setSelected(null);
    }

    public final void setSelected(Widget child) {
        super.detach();
        final int index = indexOf(child);
        // Choosing the child already selected does nothing. Passing a widget that is not a child
        // gives -1, which clears the selection.
        if (index != selectedIndex) {
            if (index != -1) {
                child.refresh(true);
            }
            if (selectedIndex != -1) {
                getChild(selectedIndex).redraw();
                selectedIndex = -1;
            }
            selectedIndex = index;
        }
    }

    public final void redraw() {
        super.redraw();
        // Redrawing the container also redraws the selected child and drops the selection.
        if (selectedIndex != -1) {
            getChild(selectedIndex).redraw();
            selectedIndex = -1;
        }
    }

    public final Widget getIfAttached() {
        if (isAttached()) {
            final Widget child = getSelected();
            // Follows the chain of selected children down to the deepest one. It is this container
            // when nothing is selected and null when it is not attached.
            return child != null ? child.getIfAttached() : this;
        }
        return null;
    }

    public final int getColumnCount() {
        return children.size();
    }

    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public final int indexOf(Widget child) {
        return children.indexOf(child);
    }

    public final void getLocalBounds(Rect rect) {
        if (!isInteractive()) {
            final Widget child = getSelected();
            if (child != null) {
                child.getLocalBounds(rect);
                // The selected child's bounds are moved out by its position and by the insets so
                // they are in this container's space.
                rect.x += child.x + getInsetLeft();
                rect.y += child.y + getInsetTop();
                return;
            }
        }
        super.getLocalBounds(rect);
    }

    public final boolean removeAll() {
        if (!hasChildren()) {
            return false;
        }
        while (hasChildren()) {
            // Always removes the last child, so no remaining index shifts and selectedIndex is
            // only cleared once the selected child goes.
            removeChildAt(getColumnCount() - 1);
        }
        return true;
    }

    public final boolean hasChildren() {
        return (getColumnCount() != 0) ? true : false;
    }

    public final boolean isChildOf(Widget child) {
        return child != null && child.parent == this;
    }

    public final boolean removeChild(Widget child) {
        if (child != null && child.parent == this) {
            final int index = indexOf(child);
            if (index != -1) {
                return removeChildAt(index);
            }
        }
        return false;
    }

    public final boolean appendChild(Widget child) {
        return addChild(child);
    }

    public void paint(GraphicsContext buf, int x, int y) {
        // Children are painted inside the insets, so the buffer is shifted for them and shifted
        // back afterwards.
        final int insetLeft = getInsetLeft();
        final int insetTop = getInsetTop();
        if (insetLeft != 0 || insetTop != 0) {
            buf.translate(insetLeft, insetTop);
        }
        int index = 0;
        while (index < getColumnCount()) {
            final Widget child = getChild(index);
            child.paintIfOverlaps(buf, x, y);
            index++;
        }
        if (insetLeft != 0 || insetTop != 0) {
            buf.translate(-insetLeft, -insetTop);
        }
    }

    public boolean removeChildAt(int index) {
        // Vector.elementAt throws for an index out of range, so callers must pass a valid index.
        final Widget child = getChild(index);
        if (child == null || child.parent != this) {
            return false;
        }
        if (index != selectedIndex) {
            child.refresh(true);
        }

        child.invalidateAll();
        child.parent = null;

        child.invalidateAll();
        children.removeElementAt(index);
        if (index != selectedIndex) {
            // Indices after the removed slot move down by one. With child 3 selected, removing
            // child 1 leaves the selection at 2.
            if (selectedIndex != -1 && index < selectedIndex) {
                selectedIndex--;
            }
        } else {
            selectedIndex = -1;
        }

        return true;
    }

    // action 1 steps to the previous child, action 2 to the next one
    public int nextIndex(int action, int index) {
        switch (action) {
            case 1:
                --index;
                break;
            case 2:
                ++index;
                break;
            default:
                index = -1;
                break;
        }
        return (index >= 0 && index < getColumnCount()) ? index : -1;
    }

    /**
     * The children from..to-1 share the line that bounds is about to end; they move to its
     * alignment when it ends, once its width and height are known.
     */
    public void alignRange(int from, int to, Bounds bounds) {
        bounds.alignLater(this, from, to);
    }

    public final boolean addChild(Widget child) {
        return insertChild(child, getColumnCount());
    }

    public boolean insertChild(Widget child, int index) {
        // Null and children already held here are refused; a widget held elsewhere is first taken
        // from its old parent, and that parent is invalidated.
        if (child == null || child.parent == this) {
            return false;
        }
        if (child.parent != null) {
            final Container child_parent = child.parent;
            child.parent.removeChild(child);
            child_parent.invalidateAll();
        }

        // the new child becomes selected when it outranks the current top widget
        final boolean selectNew = (getRoot().getIfAttached().getDropDelay() < child.getIfAttached().getDropDelay()) ? true : false;
        if (!selectNew) {
            child.redraw();
        } else {
            setSelected(null);
        }
        child.parent = this;
        children.insertElementAt(child, index);
        child.invalidateAll();
        if (!selectNew) {
            // Inserting at or before the selected slot shifts it up. With child 2 selected,
            // inserting at 2 moves the selection to 3.
            if (selectedIndex != -1 && index <= selectedIndex) {
                selectedIndex++;
            }
        } else {
            selectedIndex = index;
        }
        return true;
    }

}
