/*
 * Each font holds a platform handle, and every measurement or attribute call hands that handle to
 * the platform through Engine. Fonts come from create (a platform font for face, style and size),
 * from register (a BitmapFont stored by name) or from getDefault. Several static queries and the
 * drawing and describe methods do nothing or return fixed values.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Font wrapper whose measurements all pass the stored handle to the platform. Named fonts are
 * kept in a shared registry.
 */
public class ToolkitFont {
	/**
	 * Built with a null handle, so its measurements pass null to the platform.
	 */
	private static ToolkitFont defaultInstance = new ToolkitFont(null);
	private static Hashtable registry = new Hashtable();
	private static boolean enabled = true;
	private Object handle;

	ToolkitFont() {
	}

	private ToolkitFont(Object handle) {
		this.handle = handle;
	}

	private ToolkitFont(int face, int style, int size) {
		this.handle = Engine.getInstance().getPlatform().createFont(face, style, size);
	}

	public static ToolkitFont lookup(String name) {
		// Returns null for a name never registered; a null name makes the Hashtable throw
		// NullPointerException.
		return (ToolkitFont)registry.get(name);
	}

	public static boolean isAvailable(){ return false; }
	public static boolean isReadOnly(){ return false; }
	public static ToolkitFont load(InputStream stream) throws IOException { throw new IOException("Unsupported operation"); }
	public static ToolkitFont fromName(String name) { return null; }
	public void setMode(byte mode) {}

	public static ToolkitFont register(String name, ToolkitImage bitmap, int[] offsets, int[] widths, String chars) {
		BitmapFont source = new BitmapFont(bitmap, offsets, widths, chars);
		// Registering under an existing name replaces the earlier font in the shared registry.
		registry.put(name, source);
		return source;
	}

	public static ToolkitFont create(int face, int style, int size) { return new ToolkitFont(face, style, size); }
	public int measureChars(char[] chars, int offset, int length) { return Engine.getInstance().getPlatform().charsWidth(this.handle, chars, offset, length); }
	/**
	 * Measures only the slice from offset to offset plus length: ("hello", 1, 3) measures "ell".
	 */
	public int measureString(String text, int offset, int length) { return Engine.getInstance().getPlatform().stringWidth(this.handle, text.substring(offset, offset + length)); }
	/**
	 * Null or empty text returns 0 at once, without a platform call.
	 */
	public int measureText(String text) { return (text == null) || (text.length() == 0) ? 0 : Engine.getInstance().getPlatform().stringWidth(this.handle, text); }
	public int measureChar(char ch) { return Engine.getInstance().getPlatform().charWidth(this.handle, ch); }
	public int getHeight() { return Engine.getInstance().getPlatform().getHeight(this.handle); }
	public static ToolkitFont getDefault() { return defaultInstance; }
	void drawChars(GraphicsContext context, char[] chars, int offset, int length, int x, int y) {	}
	public int getFace() { return Engine.getInstance().getPlatform().getFace(this.handle); }
	public int getStyle() { return Engine.getInstance().getPlatform().getStyle(this.handle); }
	public int getSize() { return Engine.getInstance().getPlatform().getSize(this.handle); }
	public String describe() { return null; }
	public static boolean isEnabled() { return enabled; };
	public final Object getHandle() { return this.handle;  }

	public boolean equals(Object other) {
		ToolkitFont otherFont;
		// The exact class must match, so a BitmapFont never equals a plain ToolkitFont even with
		// the same face, style and size.
		if ((other == null) || (other.getClass() != getClass()))
			return false;
		otherFont = (ToolkitFont)other;
		// Only face, style and size are compared. The handles themselves are not.
		if ((otherFont.getFace() != getFace()) || (otherFont.getStyle() != getStyle()) || (otherFont.getSize() != getSize()))
			return false;
		return true;
	}
}
