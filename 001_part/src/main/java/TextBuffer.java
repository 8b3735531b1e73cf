import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Font wrapper whose measurements all pass the stored handle to the platform. Named buffers are
 * kept in a shared registry.
 */
public class TextBuffer {
	/**
	 * The default instance has a null handle, so its measuring calls pass null to the platform.
	 */
	private static TextBuffer defaultInstance = new TextBuffer((Object)null);
	private static Hashtable registry = new Hashtable();
	private static boolean enabled = true;
	private Object handle;

	TextBuffer() {
	}

	private TextBuffer(Object handle) {
		this.handle = handle;
	}

	private TextBuffer(int face, int style, int size) {
		this.handle = Engine.getInstance().getPlatform().createFont(face, style, size);
	}

	public static TextBuffer lookup(String name) {
		// Returns null for an unregistered name. A null name throws, because Hashtable rejects
		// null keys.
		return (TextBuffer)registry.get(name);
	}

	public static boolean isAvailable(){ return false; }
	public static boolean isReadOnly(){ return false; }
	public static TextBuffer load(InputStream stream) throws IOException { throw new IOException("Unsupported operation"); }
	public static TextBuffer fromName(String name) { return null; }
	public void setMode(byte mode) {}

	public static TextBuffer register(String name, ToolkitImage spec, int[] offsets, int[] widths, String chars) {
		TextSource source = new TextSource(spec, offsets, widths, chars);
		// Registering an existing name replaces the earlier entry.
		registry.put(name, source);
		return source;
	}

	/**
	 * Each call asks the platform for a new font. Nothing here caches it.
	 */
	public static TextBuffer create(int face, int style, int size) { return new TextBuffer(face, style, size); }
	public int measureChars(char[] chars, int offset, int length) { return Engine.getInstance().getPlatform().charsWidth(this.handle, chars, offset, length); }
	public int measureString(String text, int offset, int length) { return Engine.getInstance().getPlatform().stringWidth(this.handle, text.substring(offset, offset + length)); }
	/**
	 * Null or empty text yields 0 without calling the platform.
	 */
	public int measureText(String text) { return (text == null) || (text.length() == 0) ? 0 : Engine.getInstance().getPlatform().stringWidth(this.handle, text); }
	public int measureChar(char ch) { return Engine.getInstance().getPlatform().charWidth(this.handle, ch); }
	public int getHeight() { return Engine.getInstance().getPlatform().getHeight(this.handle); }
	public static TextBuffer getDefault() { return defaultInstance; }
	void layout(LayoutContext context, char[] chars, int offset, int length, int x, int y) {	}
	public int getWidth() { return Engine.getInstance().getPlatform().getWidth(this.handle); }
	public int getLeading() { return Engine.getInstance().getPlatform().getLeading(this.handle); }
	public int getSize() { return Engine.getInstance().getPlatform().getSize(this.handle); }
	public String describe() { return null; }
	public static boolean isEnabled() { return enabled; };
	public final Object getHandle() { return this.handle;  }

	public boolean equals(Object other) {
		TextBuffer otherBuffer;
		// Classes must match exactly, so a subclass never equals a base instance.
		if ((other == null) || (other.getClass() != getClass()))
			return false;
		otherBuffer = (TextBuffer)other;
		// Only width, leading and size are compared. The handles themselves are not.
		if ((otherBuffer.getWidth() != getWidth()) || (otherBuffer.getLeading() != getLeading()) || (otherBuffer.getSize() != getSize()))
			return false;
		return true;
	}
}
