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

	protected Dimension calcPreferredSize() {
		WidgetStyle s = getStyle();
		if (text == null)
			return new Dimension(0, 0);
		return new Dimension(s.font.measureText(text) + 2 * s.padding, s.font.getHeight() + 2 * s.padding);
	}

	public void paint(GraphicsContext context) {
		if (text != null)
			drawText(context, text, getStyle().padding, getStyle().fgColor);
	}
}
