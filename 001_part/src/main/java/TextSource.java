/** A named bitmap font: one image strip, and the offset and width of each of its chars in it. */
class TextSource extends TextBuffer {
	private final FontSpec bitmap;
	private final int[] offsets;
	private final int[] widths;
	private final String chars;

	TextSource(FontSpec bitmap, int[] offsets, int[] widths, String chars) {
		this.bitmap = bitmap;
		this.offsets = offsets;
		this.widths = widths;
		this.chars = chars;
	}
}
