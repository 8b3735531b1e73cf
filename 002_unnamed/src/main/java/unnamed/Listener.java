/*
 * Seven-method callback contract: keys, tile lookup, activation, count, reset, flush and toggle.
 */
package unnamed;

import java.io.IOException;

public interface Listener {
    boolean onKey(int i);

    Tile getTile(TileKey tilekey);

    void setActive(boolean z);

    int getCount();

    void reset();

    void flush() throws IOException;

    void toggle();
}
