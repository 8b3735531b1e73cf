/** A label: one line of text in the style's font, colour and alignment; while null, no room. */
public class TextComponent extends Widget {
	private String text;

	public TextComponent() {
		this(null);
	}

	public TextComponent(String text) {
		super("Label");
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	String getText() {
		return text;
	}

	protected ItemModel createPeer() {
		WidgetStyle s = getStyle();
		if (text == null)
			return new ItemModel(0, 0);
		return new ItemModel(s.font.measureText(text) + 2 * s.padding, s.font.getHeight() + 2 * s.padding);
	}

	public void registerListener(LayoutContext context) {
		if (text != null)
			drawText(context, text, getStyle().padding, getStyle().fgColor);
	}
}
