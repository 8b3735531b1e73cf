package unnamed;

/** Something drawn on the map tiles by the tile overlay renderer (Polygon). */
public interface Scrollable {

    /** Whether its data has arrived, so that it can be drawn. */
    boolean isReady();

    /** Changes when its drawing changes; part of the tile overlay hash. */
    int getSerial();

    /** Whether it is drawn as a path. */
    boolean isClosed();
}
