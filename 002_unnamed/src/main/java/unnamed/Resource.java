package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Two roles: the base of map tile data requests (TileRequest), and the scroll state of a
 * ScrollableContainer (its viewport over its content, moved in four directions).
 */
public class Resource {

    // role: map tile data request

    /** The request type that the tile manager gives its requests. */
    public final int type;

    public Resource(int type) {
        this.type = type;
    }

    /** Reads the response: each tile's image goes to deliver, the count so far to updateProgress. */
    public boolean readRequest(DataInput in) throws IOException {
        // gap: read the tiles of the response, calling deliver(slot, key, bytes) and updateProgress(n)
        return true;
    }

    public boolean deliver(int slot, TileKey key, byte[] data) {
        return false;
    }

    public void updateProgress(int count) {
    }

    /** Writes the keys of the requested tiles, in priority order. */
    public static void writeKeys(TileKey[] keys, DataOutput out) throws IOException {
        // gap: write the tile keys in the request's framing
    }

    // role: scroll state of a ScrollableContainer

    public final Rect viewport = new Rect();
    public final Rect content = new Rect();
    public int dragSpeed;

    /** The direction codes that mean up, down, left and right. */
    private int up;
    private int down;
    private int left;
    private int right;

    public Resource(int up, int down, int left, int right) {
        this.type = 0;
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport.setBounds(x, y, width, height);
    }

    public void setContent(int x, int y, int width, int height) {
        content.setBounds(x, y, width, height);
    }

    /** Gives the viewport a new size; false if it had that size already. */
    public boolean resize(int width, int height) {
        if (viewport.width == width && viewport.height == height) {
            return false;
        }
        viewport.width = width;
        viewport.height = height;
        return true;
    }

    public void scrollTo(int x, int y) {
        viewport.x = x;
        viewport.y = y;
    }

    public boolean canScrollX() {
        return content.width > viewport.width;
    }

    public boolean canScrollY() {
        return content.height > viewport.height;
    }

    /** Whether the rectangle overlaps the viewport. */
    public boolean containsRect(int x, int y, int width, int height) {
        return x < viewport.getRight() && x + width > viewport.x
                && y < viewport.getBottom() && y + height > viewport.y;
    }

    /** Moves the viewport the least that shows r, keeping it inside the content. */
    public void scrollToRect(Rect r) {
        viewport.x = scrollAxis(viewport.x, viewport.width, r.x, r.width, content.x, content.width);
        viewport.y = scrollAxis(viewport.y, viewport.height, r.y, r.height, content.y, content.height);
    }

    private static int scrollAxis(int pos, int size, int start, int length, int min, int extent) {
        if (start + length > pos + size) {
            pos = start + length - size;
        }
        if (start < pos) {
            pos = start;
        }
        return Math.max(min, Math.min(pos, min + extent - size));
    }

    public boolean fits(Rect r) {
        // gap: whether r is shown in the viewport
        return true;
    }

    public boolean canMove(int direction) {
        // gap: answer for the direction code (up, down, left or right) as ScrollableContainer expects
        return false;
    }

    public boolean canMoveTo(Rect r, int direction) {
        // gap: answer for r and the direction code as ScrollableContainer expects
        return false;
    }

    public void moveBy(int direction) {
        // gap: scroll one step of dragSpeed pixels in the direction, inside the content
    }

    public void moveTo(int direction, Rect r) {
        // gap: scroll in the direction so that r is shown
    }
}
