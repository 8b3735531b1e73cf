import javax.microedition.lcdui.Canvas;

/**
 * A button: an optional icon before its text. It takes the focus; FIRE or a tap on it tells its
 * click listeners. While active (focused) it is painted in the theme's "Focus" colours, framed
 * unless setBorderPainted(false).
 */
public class Button extends TextComponent {
	private final ToolkitImage icon;
	private boolean borderPainted = true;

	public Button(String text) {
		this(text, null);
	}

	public Button(String text, ToolkitImage icon) {
		super(text);
		this.icon = icon;
		setUIID("Button");
		setFocusable(true);
	}

	public void setAction(ClickListener action) {
		addClickListener(action);
	}

	public void setStyleId(String id) {
		setUIID(id);
	}

	public void setBorderPainted(boolean painted) {
		borderPainted = painted;
	}

	public Widget getContainer() {
		return parent;
	}

	public void handleKey(int keyCode) {
		if (Engine.getInstance().getGameAction(keyCode) == Canvas.FIRE)
			fireClick(this, -1, -1);
		else
			super.handleKey(keyCode);
	}

	public void onPointerPress(int x, int y) {
		fireClick(this, x, y);
	}

	protected Dimension calcPreferredSize() {
		Dimension text = super.calcPreferredSize();
		if (icon == null)
			return text;
		return new Dimension(text.width + icon.getWidth(), Math.max(text.height, icon.getHeight() + 2 * getStyle().padding));
	}

	public void paint(GraphicsContext context) {
		WidgetStyle s = getStyle();
		int fg = s.fgColor;
		if (active) {
			WidgetStyle focus = ThemeManager.getInstance().getComponentStyle("Focus");
			if (focus.bgColor != -1)
				context.fillRect(focus.bgColor, 0, 0, width, height);
			if (borderPainted)
				context.drawRect(focus.fgColor, 0, 0, width - 1, height - 1);
			fg = focus.fgColor;
		}
		int x = s.padding;
		if (icon != null) {
			context.drawImage(icon, x, (height - icon.getHeight()) / 2);
			x += icon.getWidth();
		}
		if (getText() != null)
			drawText(context, getText(), x, fg);
	}
}
