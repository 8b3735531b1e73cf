package unnamed;

/** The shared pool of reusable buffers that text layout draws on. */
public final class BufferPool {

    private static StringBuffer[] buffers = new StringBuffer[0];

    public BufferPool(int capacity) {
        if (capacity > buffers.length) {
            StringBuffer[] pool = new StringBuffer[capacity];
            System.arraycopy(buffers, 0, pool, 0, buffers.length);
            for (int i = buffers.length; i < capacity; i++) {
                pool[i] = new StringBuffer();
            }
            buffers = pool;
        }
    }
}
