package unnamed;

/** A point on the screen, in pixels. */
public final class ScreenPoint {

    public int x;
    public int y;
}
