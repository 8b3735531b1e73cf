package unnamed;

/** Sends a search query with its anchor cell. */
public interface SearchDispatcher {

    void dispatchSearch(String originQuery, String text, String secondary, String source, LatLng cell, int x, int y);

    String getQuery();
}
