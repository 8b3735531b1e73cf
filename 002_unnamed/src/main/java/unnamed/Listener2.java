package unnamed;

/** Receives the result of a cell location lookup. */
public interface Listener2 {

    void onResult(Polygon[] results);
}
