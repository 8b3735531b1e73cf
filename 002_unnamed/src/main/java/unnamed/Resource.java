package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Two roles: the base of map tile data requests (TileRequest), and the scroll state of a
 * ScrollableContainer (its viewport over its content, moved in four directions).
 */
public class Resource implements Persistent {

    // map tile data request

    /** The request type that the tile manager gives its requests. */
    public final int type;

    public Resource(int type) {
        this.type = type;
    }

    /** Reads the response: each tile's image goes to deliver, the count so far to updateProgress. */
    public boolean readRequest(DataInput in) throws IOException {
        // u16 count, then per slot: TileKey, int32 length, the image bytes (PROTOCOL.md)
        int count = in.readUnsignedShort();
        for (int slot = 0; slot < count; slot++) {
            TileKey key = TileKey.read(in);
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            deliver(slot, key, data);
            updateProgress(slot + 1);
        }
        return true;
    }

    public void writeTo(DataOutput out) throws IOException {
    }

    public void write(DataOutput out) throws IOException {
        writeTo(out);
    }

    public boolean read(DataInput in) throws IOException {
        return readRequest(in);
    }

    public boolean isPressed() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getEventCode() {
        return type;
    }

    public boolean deliver(int slot, TileKey key, byte[] data) {
        return false;
    }

    public void updateProgress(int count) {
    }

    /** Writes the keys of the requested tiles, in priority order. */
    public static void writeKeys(TileKey[] keys, DataOutput out) throws IOException {
        out.writeShort(keys.length);
        for (int i = 0; i < keys.length; i++) {
            keys[i].write(out);
        }
    }

    // scroll state of a ScrollableContainer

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
        this.dragSpeed = 16;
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

    /** Whether r lies wholly inside the viewport. */
    public boolean fits(Rect r) {
        return r.x >= viewport.x && r.y >= viewport.y && r.getRight() <= viewport.getRight()
                && r.getBottom() <= viewport.getBottom();
    }

    /** Whether the viewport already reaches the content's edge in the direction (cannot scroll on). */
    public boolean canMove(int direction) {
        return beyond(content, direction) <= 0;
    }

    /** Whether r reaches past the viewport in the direction, so scrolling that way shows more of it. */
    public boolean canMoveTo(Rect r, int direction) {
        return beyond(r, direction) > 0;
    }

    /** Scrolls one step of dragSpeed pixels in the direction, inside the content. */
    public void moveBy(int direction) {
        scrollBy(direction, dragSpeed);
    }

    /** Scrolls in the direction towards r's edge there, by at most half the view, inside the content. */
    public void moveTo(int direction, Rect r) {
        int half = (direction == up || direction == down ? viewport.height : viewport.width) / 2;
        scrollBy(direction, Math.min(beyond(r, direction), Math.max(half, dragSpeed)));
    }

    /** How far r reaches past the viewport's edge in the direction (0 or less: not past it). */
    private int beyond(Rect r, int direction) {
        if (direction == up) {
            return viewport.y - r.y;
        } else if (direction == down) {
            return r.getBottom() - viewport.getBottom();
        } else if (direction == left) {
            return viewport.x - r.x;
        } else if (direction == right) {
            return r.getRight() - viewport.getRight();
        }
        return 0;
    }

    private void scrollBy(int direction, int pixels) {
        if (pixels > 0) {
            int sign = direction == up || direction == left ? -1 : 1;
            if (direction == up || direction == down) {
                viewport.y = Math.max(content.y, Math.min(viewport.y + sign * pixels, content.getBottom() - viewport.height));
            } else {
                viewport.x = Math.max(content.x, Math.min(viewport.x + sign * pixels, content.getRight() - viewport.width));
            }
        }
    }
}
