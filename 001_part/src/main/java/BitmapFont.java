import javax.microedition.lcdui.Graphics;

/**
 * A named bitmap font: one image strip, and the offset and width of each of its chars in it. It
 * measures and draws those chars; others take no room.
 */
class BitmapFont extends ToolkitFont {
	private final ToolkitImage bitmap;
	private final int[] offsets;
	private final int[] widths;
	private final String chars;

	BitmapFont(ToolkitImage bitmap, int[] offsets, int[] widths, String chars) {
		this.bitmap = bitmap;
		this.offsets = offsets;
		this.widths = widths;
		this.chars = chars;
	}

	public int measureChars(char[] text, int offset, int length) {
		int w = 0;
		for (int i = offset; i < offset + length; i++)
			w += measureChar(text[i]);
		return w;
	}

	public int measureString(String text, int offset, int length) {
		return measureChars(text.toCharArray(), offset, length);
	}

	public int measureText(String text) {
		return text == null ? 0 : measureString(text, 0, text.length());
	}

	public int measureChar(char ch) {
		int i = chars.indexOf(ch);
		return i < 0 ? 0 : widths[i];
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	void drawChars(GraphicsContext context, char[] text, int offset, int length, int x, int y) {
		for (int i = offset; i < offset + length; i++) {
			int k = chars.indexOf(text[i]);
			if (k < 0)
				continue;
			// transform 0: the region as it is (Sprite.TRANS_NONE)
			context.g.drawRegion(bitmap.getImage(), offsets[k], 0, widths[k], bitmap.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[k];
		}
	}
}
