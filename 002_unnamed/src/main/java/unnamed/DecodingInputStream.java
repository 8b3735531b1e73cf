package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Reads a response body that the server sent encoded (marked by a negative length). */
public class DecodingInputStream extends InputStream {

    private final InputStream in;

    public DecodingInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        // gap: decode the encoded body instead of passing its bytes through
        return in.read();
    }
}
