/**
 * Paints one item of a ListView as a line of text, "1. " numbered unless setShowNumbers(false).
 * The selected item gets the colours of the focus component's style.
 */
public class DefaultItemRenderer extends TextComponent {
	private final Widget focusComponent = new Widget("ListRendererFocus");
	private boolean showNumbers = true;
	private boolean selected;

	public DefaultItemRenderer() {
		setUIID("ListRenderer");
	}

	public void setShowNumbers(boolean show) {
		showNumbers = show;
	}

	public Widget getFocusComponent() {
		return focusComponent;
	}

	/** Sets this renderer up for one item; then it is measured or painted. */
	DefaultItemRenderer render(Object value, int index, boolean selected) {
		setText(value == null ? null : showNumbers ? (index + 1) + ". " + value : value.toString());
		this.selected = selected;
		return this;
	}

	public void paint(GraphicsContext context) {
		if (!selected) {
			super.paint(context);
			return;
		}
		// Without a focus colour in the theme: the item's colours swapped.
		WidgetStyle focus = focusComponent.getStyle();
		boolean themed = focus.bgColor != -1;
		context.fillRect(themed ? focus.bgColor : getStyle().fgColor, 0, 0, width, height);
		if (getText() != null)
			drawText(context, getText(), getStyle().padding, themed ? focus.fgColor : 0xffffff);
	}
}
