package unnamed;

public class TextItem extends TextItem3 {
	private final int markerIndex;
	private final boolean showHint;
	private final GlyphProvider glyphs;
	private final int hintWidth;
	public final TextFont[] styles;
	private char mark;
	public final int lineCount;
	public boolean enabled = true;
	private int foreColor = 0xFF025EC6;
	private int backColor = 0xFF000000;
	public int borderColor = 0xFFFFF581;
	public int highlightColor = 0xFFFFF9DD;
	private boolean activeFlag;
	public boolean bordered;
	private Dialog inlineField;
	private int[][] cellLeft;
	private int[] cellTop;
	private int[][] cellRight;
	private int[][] cellBottom;
	private int[] cellSizes;
	public String[] lines;
	public String[] wrapped;
	public ImageCanvas scroller;

	public final void setColors(int fg, int bg) {
		foreColor = fg;
		backColor = bg;
	}

	public final void setMark(char m, boolean active) {
		mark = m;
		activeFlag = active;
	}

	public TextItem(int x, int y, int w, int h, int align, TextFont font, String text, boolean hint, GlyphProvider g, int lines, int styleCount, TextFont[] styleArray, BitmapImage scroll) {
		super(x, y, w, font.getHeight() + getDefaultMode() * 2, h, align, font);
		this.showHint = hint;
		this.glyphs = g;
		this.lineCount = lines;
		this.markerIndex = styleCount;
		this.styles = styleArray;
		this.scroller = new ImageCanvas(scroll);
		this.hintWidth = g.getCharWidth('\uED23');
		setText(text);
		updateHeight(false);
	}

	public TextItem(int x, int y, int w, int h, int align, TextFont font, String text, boolean hint, GlyphProvider g, int lines, TextFont[] styleArray, BitmapImage scroll) {
		this(x, y, w, h, align, font, text, hint, g, lines, lines, styleArray, scroll);
	}

	public TextItem(int x, int y, int w, int h, int align, TextFont font, String text, boolean hint, GlyphProvider g) {
		this(x, y, w, h, align, font, text, hint, g, 0, null, null);
	}

	public final void setBorders(int[][] lt, int[] tu, int[][] rt, int[][] bb, int[] corners) {
		cellLeft = lt;
		cellTop = tu;
		cellRight = rt;
		cellBottom = bb;
		cellSizes = corners;
	}

	/** Wraps the text to the inner width in at most maxLines lines, and takes their height. */
	public final void setMaxLines(int maxLines) {
		lines = LayoutItem.wrapLines(getAvailableWidth(), maxLines, font, text, 0, true);
		wrapped = new String[lines.length];
		inlineField = null;
		updateHeight(false);
	}

	public final String getText() {
		return text;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public void paint(GraphicsContext g, int x, int y) {
		drawItem(g, x, y);
	}

	/** An enabled text item is a row that takes the focus and is selected with the select key. */
	public boolean isInteractive() {
		return enabled;
	}

	private int measureHint() {
		if (showHint) {
			if (!Platform.isLegacy()) {
				return hintWidth + 8 + 4 + font.stringWidth(Platform.getString(83));
			}
			return 0;
		}
		return 0;
	}

	public final boolean isMarked() {
		if (mark != '\u0000') {
			return true;
		}
		return false;
	}

	/** A marked item takes its shortcut key even without the focus (Widget.canReceiveInput). */
	public boolean hasOverlay() {
		return isMarked();
	}

	private boolean hasInlineField() {
		if (isAttached() && inlineField != null) {
			return true;
		}
		return false;
	}

	public final void onResize(int col, int newWidth) {
		if (newWidth != width) {
			setText(text);
		}
	}

	/**
	 * Returns -3 for navigation pointer events and -1 for all others.
	 */
	public final int handlePointer(InputEvent ptr) {
		return !ptr.isNavigation() ? -1 : -3;
	}

	public void onLayerChanged(int elapsed) {
		if (hasInlineField()) {
			invalidateAll();
		}
	}

	public void clearWrapped(boolean forceUpdate) {
		int len = wrapped.length;
		for (int i = 0; i < len; i++) {
			wrapped[i] = null;
		}
		super.clearWrapped(forceUpdate);
	}

	public void updateHeight(boolean clear) {
		int h = getDefaultMode() * 2;
		for (int i = 0; i < lines.length; i++) {
			if (styles != null && i < styles.length) {
				h += styles[i].getHeight();
			} else {
				h += font.getHeight();
			}
		}
		setHeight(h);
	}

	public TextFont styleFor(int lineIndex, boolean active) {
		if (styles != null && lineIndex < styles.length) {
			return styles[lineIndex];
		}
		return font;
	}

	/**
	 * Returns -3 for the mark key or key code 7, -4 or -1 for key codes 4 and 11
	 * depending on whether the hint is shown, and -2 when the mark key arrives
	 * while the item is neither active nor attached.
	 */
	public int getKeyAction(CharRange key) {
		if (mark != '\u0000' && key.code == mark) {
			boolean wasAttached = isAttached();
			dismissIfInteractive();
			if (activeFlag || wasAttached) {
				return -3;
			}
			return -2;
		}
		if (!isAttached()) {
			return super.getKeyAction(key);
		}
		switch (key.lastCode) {
			case 7:
				return -3;
			case 4:
			case 11:
				if (showHint) {
					return -4;
				}
				return -1;
			default:
				return super.getKeyAction(key);
		}
	}

	public final void setText(String newText) {
		text = newText;
		lines = Strings.split(newText, '\n');
		wrapped = new String[lines.length];
		if (lines.length == 1 && font.stringWidth(lines[0]) > getAvailableWidth()) {
			inlineField = new Dialog(font, text, getAvailableWidth() - measureHint(), -14006936);
		} else {
			inlineField = null;
		}
	}

	public void drawItem(GraphicsContext g, int x, int y) {
		int innerW = getAvailableWidth();
		int pad = getDefaultMode();
		int w = width;
		int h = height;
		if (isAttached()) {
			if (bordered) {
				LayoutItem.drawBorder(g, x, y, w, h, 
					cellLeft, cellTop, cellRight, cellBottom,
					cellSizes);
				LayoutItem.fillGradient(g, highlightColor, borderColor, x + 3, y + 3, w - 6, h - 6);
			} else {
				LayoutItem.drawToggle(g, x, y, this);
			}
			if (showHint && !Platform.isLegacy()) {
				font.setStyle(backColor);
				int hintW = measureHint();
				innerW -= hintW - 2;
				int hintBaseX = x + width - hintW;
				font.drawTextLine(g, Platform.getString(83), hintBaseX, y + pad);
				int iconY = y + (height - glyphs.getCharAscent('\uED23')) / 2;
				glyphs.drawGlyph('\uED23', g, x + width - hintWidth - 4, iconY);
			}
		} else if (!bordered) {
			if (inlineField != null) {
				inlineField.hide();
			}
		} else {
			LayoutItem.fillGradient(g, borderColor, highlightColor, x, y, w, h);
		}
		font.setStyle(enabled ? foreColor : 0xFFC8C8C8);
		int drawX = x + level;
		int drawY = y + pad;
		if (lines.length == 1 && hasInlineField()) {
			inlineField.drawAt(g, drawX, drawY);
		} else {
			for (int i = 0; i < lines.length; i++) {
				if (i == markerIndex && scroller.isScrolling()) {
					int cx = g.getClipX();
					int cy = g.getClipY();
					int cw = g.getClipWidth();
					int ch = g.getClipHeight();
					g.clipTo(x, y, w, h);
					scroller.paintIfOverlaps(g, drawX, drawY);
					g.setClip(cx, cy, cw, ch);
					int scrollPad = scroller.getWidth() + 4;
					innerW -= scrollPad;
					drawX += scrollPad;
				}
				TextFont f = styleFor(i, isAttached());
				if (f != null) {
					if (wrapped[i] == null) {
						wrapped[i] = TextLayout.truncate(lines[i], f, innerW, "...");
					}
					f.drawTextLine(g, wrapped[i], drawX, drawY);
					drawY += f.getHeight();
				}
			}
		}
		font.setStyle(0);
	}
}
