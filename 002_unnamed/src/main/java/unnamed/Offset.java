package unnamed;

/** A point in widget coordinates. */
public class Offset {
    public int x;
    public int y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
