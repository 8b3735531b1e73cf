package unnamed;

/** Loads a page or one of its resources for a browser page. */
public interface PageLoader {

    void load(Page page, int source, String url, int kind, byte[] data);
}
