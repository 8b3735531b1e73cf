/**
 * How a widget looks: colours (a background of -1 is not painted), font, background image,
 * alignments (Widget.LEFT, RIGHT, CENTER; TOP, BOTTOM, CENTER), padding, margins (side TOP, LEFT,
 * BOTTOM, RIGHT) and a background painter that replaces the colour. ThemeManager gives
 * each widget its first values; the setters change them for that widget.
 */
public class WidgetStyle {
	int bgColor = -1;
	int fgColor = 0x000000;
	ToolkitFont font = ToolkitFont.getDefault();
	ToolkitImage bgImage;
	int align = Widget.LEFT;
	int valign = Widget.CENTER;
	int padding = 2;
	private final int[] margin = new int[4];
	OverlayPainter bgPainter;

	public void setBackgroundImage(ToolkitImage image) {
		bgImage = image;
	}

	public void setFont(ToolkitFont font) {
		this.font = font;
	}

	/** override: the font is the widget's own choice rather than the theme's; either way it is set. */
	public void setFont(ToolkitFont font, boolean override) {
		setFont(font);
	}

	public void setAlignment(int align) {
		this.align = align;
	}

	public void setVerticalAlignment(int valign) {
		this.valign = valign;
	}

	public void setMargin(int top, int bottom, int left, int right) {
		margin[Widget.TOP] = top;
		margin[Widget.BOTTOM] = bottom;
		margin[Widget.LEFT] = left;
		margin[Widget.RIGHT] = right;
	}

	/** rtl: sides as seen right to left, LEFT and RIGHT swapped. */
	public int getMargin(boolean rtl, int side) {
		return margin[rtl && (side == Widget.LEFT || side == Widget.RIGHT) ? 4 - side : side];
	}

	public int getPadding(int side) {
		return padding;
	}

	public OverlayPainter getBgPainter() {
		return bgPainter;
	}

	public void setBgPainter(OverlayPainter painter) {
		bgPainter = painter;
	}

	public void setBgColor(int color) {
		bgColor = color;
	}

	public void setFgColor(int color) {
		fgColor = color;
	}
}
