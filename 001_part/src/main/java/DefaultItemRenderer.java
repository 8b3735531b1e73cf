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

	public void registerListener(LayoutContext context) {
		if (!selected) {
			super.registerListener(context);
			return;
		}
		WidgetStyle focus = focusComponent.getStyle();
		if (focus.bgColor != -1)
			context.fillRect(focus.bgColor, 0, 0, width, height);
		else
			context.drawRect(focus.fgColor, 0, 0, width - 1, height - 1);
		if (getText() != null)
			drawText(context, getText(), getStyle().padding, focus.fgColor);
	}
}
