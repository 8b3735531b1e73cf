package unnamed;

/** Receives a file fetched through the server; data is null when the fetch failed. */
public interface Callback {

    void cacheFile(String path, byte[] data);
}
