package unnamed;

/** A map layer that shows a search result set and can be finished with a chosen place. */
public interface RouteResult {

    void finish();

    Route getState();

    // as Dialog.handleResult uses the result layer
    boolean canSelect();

    void select(Placemark place);
}
