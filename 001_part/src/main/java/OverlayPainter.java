/** Paints a list's overlay: a frame in the overlay style's colour around the selected item. */
public class OverlayPainter {
	private final ListView list;
	private final WidgetStyle style;

	public OverlayPainter(ListView list, WidgetStyle style) {
		this.list = list;
		this.style = style;
	}

	void paint(GraphicsContext context, int width, int height) {
		int row = list.rowHeight();
		int y = list.getSelectedIndex() * row - list.scrollY;
		context.drawRect(style.fgColor, 0, y, width - 1, row - list.getItemGap() - 1);
	}
}
