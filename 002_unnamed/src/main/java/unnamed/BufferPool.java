package unnamed;

/** The shared pool of reusable buffers that text layout draws on. */
public final class BufferPool {

    public BufferPool(int capacity) {
        // gap: set up the shared pool with room for capacity buffers
    }
}
