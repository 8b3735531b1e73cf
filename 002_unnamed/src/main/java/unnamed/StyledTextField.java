/*
 * Text widget whose height is recomputed from its line styles. The constructor and every
 * clearWrapped call run updateHeight first, so the height is set before the superclass rewraps.
 */
package unnamed;

/**
 *
 * A text widget that is bound to a supplied set of styles.
 *
 */
public class StyledTextField extends TextItem {
	public StyledTextField(int x, int y, int w, int h,
			int align, TextFont font, String text, GlyphProvider glyphProvider,
			int lineCount, TextFont[] styles, BitmapImage scroll) {
		super(x, y, w, h, align, font,
				text, false, glyphProvider, lineCount, styles, scroll);
		this.updateHeight(true);
	}

	public final void clearWrapped(boolean calculateDesiredSize) {
		this.updateHeight(calculateDesiredSize);
		super.clearWrapped(calculateDesiredSize);
	}

	public final TextFont styleFor(int index, boolean calculateDesiredSize) {
		if (calculateDesiredSize) {
			// Indexes past the end of styles fall back to the widget font, so lines beyond the
			// array still get a height.
			return index < this.styles.length ? this.styles[index] : this.font;
		} else if (index <= this.lineCount) {
			return super.styleFor(index, calculateDesiredSize);
		}
		return null;
	}

	public void updateHeight(boolean calculateDesiredSize) {
		// Example: with false, a lineCount of 2 and a font height of 12, the total is the base
		// plus 36.
		int totalheight = getDefaultMode() * 2;
		if (calculateDesiredSize) {
			for (int i = 0; i < this.lines.length; i++) {
				totalheight += this.styleFor(i, calculateDesiredSize).getHeight();
			}
		} else {
			totalheight += this.font.getHeight() * (this.lineCount + 1);
		}
		this.setHeight(totalheight);
	}
}
