/*
 * Reads one character at a time from a Reader, with one pushback slot that readChar empties before
 * it reads the stream again.
 */
import java.io.IOException;
import java.io.Reader;

final class CharReader {
	// '\uFFFF' marks an empty pushback slot
	char pushback = '\uFFFF';
	private Reader reader;
	
	final char readChar() throws IOException {
		if (this.pushback != '\uFFFF') {
			char c = this.pushback;
			this.pushback = '\uFFFF';
			return c;
		}
		return (char)this.reader.read();
	}

	CharReader(HtmlParser parser, Reader reader) {
		this.reader = reader;
	}

}
