package unnamed;

/** One map tile: its key, its image bytes once they arrive, and when it was last used. */
public class Tile {

    public final TileKey key;
    public int remaining;
    public long timeMillis;
    private byte[] data;

    public Tile(TileKey key) {
        this.key = key;
        this.timeMillis = System.currentTimeMillis();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private BitmapImage image;

    /** The tile's image, decoded once its bytes have arrived; null before. */
    public BitmapImage getImage() {
        if (image == null && data != null) {
            image = Platform.current().imageCodec().decode(data, 0, data.length);
        }
        return image;
    }

    public byte[] getData() {
        return data;
    }

    /** The size of the tile's image bytes, 0 before they arrive. */
    public int getSize() {
        return data == null ? 0 : data.length;
    }
}
