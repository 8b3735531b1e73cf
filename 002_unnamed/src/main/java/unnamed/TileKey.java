/*
 * Identifies a 128-pixel tile by column, row, projection and a zoom byte. The column wraps into
 * the projection's width, and the row is stored as given. Equality and the precomputed hash use
 * all four fields. read and write use the same field order, so the two round-trip. neighbor gives
 * the tile covering this one in another projection.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TileKey {


  public final int tileX;
  public final int tileY;
  public final Projection projection;
  public final byte zoom;
  public final int hash;

  public TileKey(byte zoom, LatLng ll, Projection projection) {
    this(zoom, tileXOf(ll, projection), tileYOf(ll, projection), projection);
  }

  public TileKey(byte zoom, TileKey other) {
    this(zoom, other.tileX, other.tileY, other.projection);
  }

  /**
   * The column wraps modulo size/128. With size 512 (4 columns), x = -1 becomes 3 and x = 5
   * becomes 1. y is not wrapped; isOutOfBounds checks it.
   */
  public TileKey(byte zoom, int x, int y, Projection projection) {
    if (projection == null) {
      throw new IllegalArgumentException("Zoom cannot be null");
    }
    int max = projection.size / 128;
    x %= max;
    if (x < 0) {
      x += max;
    }
    this.zoom = zoom;
    tileX = x;
    tileY = y;
    this.projection = projection;
    // Example: tileX 1, tileY 2, zoomLevel 3, zoom 6 gives ((29 + 2) × 29 + 3) × 4 + 6 = 3614.
    hash = ((tileX * 29 + tileY) * 29 + this.projection.zoomLevel) * 4 + this.zoom;
  }

  public int pixelX() {
    return tileX * 128;
  }

  public int pixelY() {
    return tileY * 128;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof TileKey)) {
      return false;
    } else {
      TileKey that = (TileKey) other;
      // Projections are compared by reference, so two keys match only when they hold the same
      // Projection instance.
      return this.tileX == that.tileX
          && this.tileY == that.tileY
          && this.projection == that.projection
          && this.zoom == that.zoom;
    }
  }

  public int hashCode() {
    return hash;
  }

  public static int tileXOf(LatLng ll, Projection z) {
    return ll.toPixelX(z) / 128;
  }

  public static int tileYOf(LatLng ll, Projection z) {
    return ll.toPixelY(z) / 128;
  }

  public boolean isOutOfBounds() {
    int height = projection.size / 128;
    return tileY < 0
        || tileY >= height;
  }

  public String toString() {
    return "("
        + tileX
        + ", "
        + tileY
        + ", "
        + projection
        + ")";
  }

  /**
   * Reads the zoom byte, x, y, then an unsigned projection byte, in write's order. A null
   * projection makes the constructor throw IllegalArgumentException, which is reported here as
   * IOException.
   */
  public static TileKey read(DataInput in) throws IOException {
    try {
      return new TileKey(
          in.readByte(),
          in.readInt(),
          in.readInt(),
          Projection.forZoom((int) in.readUnsignedByte()));
    } catch (IllegalArgumentException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * 3 on low-end devices, otherwise 6.
   */
  public static byte defaultZoom() {
    return (byte) (Platform.isLowEndDevice() ? 3 : 6);
  }

  public void write(DataOutput out) throws IOException {
    out.writeByte(zoom);
    out.writeInt(tileX);
    out.writeInt(tileY);
    out.writeByte(projection.zoomLevel);
  }

  /**
   * true uses the projection one zoom level lower, false uses projection.next(), and both halve
   * the coordinates. A negative value is decremented first so the halving rounds down: y = -3
   * becomes -4 / 2 = -2, not -1. Returns null when no such projection exists.
   */
  public TileKey neighbor(boolean next) {
    final Projection next2 = (next) ? Projection.forZoom((projection.zoomLevel - 1))
        : projection.next();
    if (next2 != null) {
      int x = this.tileX;
      int y = this.tileY;
      if (x < 0) {
        x--;
      }
      if (y < 0) {
        y--;
      }
      return new TileKey(zoom, x / 2, y / 2, next2);
    }
    return null;
  }
}
