/*
 * Collects tiles in ascending priority until the request is written, then sends their keys.
 * writeTo sets closed, after which addTile throws. deliver gives data to the tile in a slot if its
 * key matches, then notifies the owner's callback. dropFrom swaps in a trimmed tile vector and
 * clears the owner's tile cache.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class TileRequest extends Resource {


  private final ViewHost owner;
  public boolean active;
  private Vector tiles;
  /**
   * Runs parallel to tiles: addTile inserts into both at the same index. writeTo sets it to null.
   */
  private Vector priorities;
  private boolean closed;

  public boolean isCacheable() {
    return true;
  }

  public boolean isActive() {
    return active;
  }

  public Vector getTiles() {
    return tiles;
  }

  /**
   * Returns true only when the slot holds a different key. An empty slot or a successful store
   * returns false.
   */
  public boolean deliver(int slot, TileKey key, byte[] data) {
    Tile tile = (Tile) tiles.elementAt(slot);
    if (tile != null) {
      if (!tile.key.equals(key)) {
        return true;
      }

      tile.setData(data);
      tile.remaining -= slot;

      if (owner.getCallback() != null) {
        owner.getCallback().notifyChanged();
      }
    }
    return false;
  }

  public void updateProgress(int p) {
    owner.updateProgress(p);
  }

  public TileRequest(ViewHost owner) {
    super(owner.resourceFor());
    this.owner = owner;
    tiles = new Vector();
    priorities = new Vector();
    active = true;
    closed = false;
  }

  /**
   * True when no tiles were collected.
   */
  public boolean readRequest(DataInput dis) throws IOException {
    super.readRequest(dis);

    if (tiles.size() == 0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Keeps the elements from index i onward. For example, 5 tiles with i = 2 leave 3. The field is
   * replaced with a new vector rather than edited in place.
   */
  public void dropFrom(int i) {
    Vector copy = new Vector();
    Vector old = tiles;
    synchronized (copy) {
      for (int k = i; k < old.size(); k++) {
        copy.insertElementAt(old.elementAt(k), k - i);
      }

    }
    tiles = copy;
    owner.getTileCache().clear();
  }

  public void writeTo(DataOutput dos) throws IOException {
    synchronized (this) {
      // Set under this object's lock so that addTile, which is synchronized on the same lock, sees
      // it.
      closed = true;
    }
    priorities = null;
    TileKey cells[] = new TileKey[tiles.size()];
    for (int i = 0; i < tiles.size(); i++) {
      cells[i] = ((Tile) tiles.elementAt(i)).key;
    }

    writeKeys(cells, dos);
  }

  /**
   * Scans from the end for the last priority that is at most the new one, then inserts after it.
   * With priorities [1, 3, 3, 5], adding 3 goes to index 3, after both 3s; adding 0 goes to the
   * front. A tile already present is ignored.
   */
  public synchronized void addTile(Tile t, int priority) {
    if (!closed) {
      if (tiles.indexOf(t) == -1) {
        int i;
        for (i = tiles.size(); i > 0; i--) {
          int existing = ((Integer) priorities.elementAt(i - 1)).intValue();
          if (priority >= existing) {
            tiles.insertElementAt(t, i);
            priorities.insertElementAt(new Integer(priority), i);
            break;
          }
        }

        if (i == 0) {
          tiles.insertElementAt(t, 0);
          priorities.insertElementAt(new Integer(priority), 0);
        }
      }
    } else {
      throw new RuntimeException("Adding tiles to closed request!");
    }
  }

  /**
   * Null-aware linear search that returns the first match, or -1.
   */
  public static int indexOf(Object[] array, Object element) {
    for (int i = 0; i < array.length; i++) {
      boolean flag = element != null ? element.equals(array[i])
          : array[i] == null;
      if (flag) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Sums count elements starting at start. [2, 4, 6, 8] with start 1 and count 2 gives 10; a count
   * of 0 or less gives 0.
   */
  public static int sumRange(int[] data, int start, int count) {
    int sum = 0;
    int end;
    end = start + count;
    int i;
    for (i = start; i < end; i++) {
      sum += data[i];
    }

    return sum;
  }

  /**
   * A count of 0 or less writes nothing.
   */
  public static void fillRange(int[] array, int value, int start, int count) {
    int end;
    end = start + count;
    int i;
    for (i = start; i < end; i++) {
      array[i] = value;
    }
  }
}
