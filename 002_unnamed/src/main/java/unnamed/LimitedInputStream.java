/*
 * Caps how many bytes can be read through the wrapped stream: once the budget is spent every read
 * reports end of stream, and the budget drops only by the bytes actually returned, so an early end
 * costs nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Reads at most limit bytes of the underlying stream, then reports the end. */
public class LimitedInputStream extends InputStream {

    private final InputStream in;
    private int remaining;

    public LimitedInputStream(InputStream in, int limit) {
        this.in = in;
        this.remaining = limit;
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // Clamping len keeps one bulk read inside the budget: with 3 bytes left and len 10, at
        // most 3 bytes are requested.
        int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }
}
