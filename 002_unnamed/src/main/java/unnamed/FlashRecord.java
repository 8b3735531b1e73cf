/*
 * Metadata for one stored tile: its key, a length and a save time. These are written to and read
 * from a data stream in the order int seconds offset, unsigned short length, key. Equality and
 * hashing use only key and length, so records for the same tile match whatever their time or
 * parent. The parent link can be set only once.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class FlashRecord {

    private final int length;
    public final TileKey body;
    // Seconds relative to a fixed offset, so the value fits in an int.
    private int timeOffset;
    public FlashParent parent;

    public final void setTimeMillis(long millis) {
        // The sub-second part is dropped: 1112219497500 ms gives offset 1, which getTimeMillis
        // turns back into 1112219497000.
        this.timeOffset = (int) ((millis / 1000) - 1112219496);
    }

    public final long getTimeMillis() {
        return ((1112219496L + this.timeOffset) * 1000);
    }

    public final void write(DataOutput output) throws IOException {
        output.writeInt(this.timeOffset);
        // The length is written as 16 bits and read back unsigned, so only lengths from 0 to 65535
        // survive a round trip.
        output.writeShort(this.length);
        this.body.write(output);
    }

    public final String toString() {
        return new StringBuffer().append(this.body.toString()).append("B").append(getSize()).toString();
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof FlashRecord) {
            FlashRecord other = (FlashRecord) o;
            if (this.length != other.length) {
                return false;
            }
            if (this.body != null) {
                return this.body.equals(other.body);
            }
            return other.body == null;
        }
        return false;
    }

    private FlashRecord(TileKey body, long millis, int length) {
        this.body = body;
        setTimeMillis(millis);
        this.length = length;
    }

    public final int hashCode() {
        int hash;
        if (this.body != null) {
            hash = this.body.hash;
        } else {
            hash = 0;
        }
        return ((29 * hash) + this.length);
    }

    public final void setParent(FlashParent parent) {
        if (this.parent != null) {
            // A second call throws, so a record can belong to only one parent.
            throw new IllegalStateException("FlashRecord already set");
        }
        this.parent = parent;
    }

    public FlashRecord(Tile tile) {
        this(tile.key, tile.timeMillis, tile.getSize());
    }

    public static FlashRecord read(DataInput input) throws IOException {
        // The offset is read signed, so offsets saved before the reference point also come back as
        // they were written.
        long timeOffset = input.readInt();
        int length = input.readUnsignedShort();
        TileKey key = TileKey.read(input);
        return new FlashRecord(key, (timeOffset + 1112219496L) * 1000, length);
    }

    public final int getSize() {
        return 12 + this.length;
    }
}
