package unnamed;

/** Receives the result of a cell location lookup. */
public interface CellLookupListener {

    void onResult(Polygon[] results);
}
