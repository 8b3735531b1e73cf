import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The toolkit's base component: its bounds in its parent, a style from the theme for its UIID,
 * focus, keys, taps, click listeners, and children that a Layout places. paint draws
 * the widget's own content; calcPreferredSize gives its preferred size.
 */
public class Widget {
	// Alignment and side constants of WidgetStyle.
	static final int TOP = 0, LEFT = 1, BOTTOM = 2, RIGHT = 3, CENTER = 4;

	int x, y, width, height;
	// How far the children are scrolled up inside this widget.
	int scrollY;
	Widget parent;
	final Vector children = new Vector();
	final Vector constraints = new Vector();
	Layout layout;
	Vector listeners = new Vector();
	private String uiid;
	private WidgetStyle style;
	private boolean focusable;
	// Pressed or focused: painted highlighted.
	boolean active;

	public Widget() {
		this("Container");
	}

	Widget(String uiid) {
		this.uiid = uiid;
	}

	public WidgetStyle getStyle() {
		if (style == null)
			style = ThemeManager.getInstance().getComponentStyle(uiid);
		return style;
	}

	/** A new UIID takes its style from the theme again. */
	public void setUIID(String id) {
		uiid = id;
		style = null;
	}

	public String getUIID() {
		return uiid;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPreferredWidth() {
		return calcPreferredSize().width;
	}

	public int getPreferredHeight() {
		return calcPreferredSize().height;
	}

	/** The preferred size; a plain container asks its layout. */
	protected Dimension calcPreferredSize() {
		return new Dimension(width, layout == null ? 0 : layout.layout(this, width, 0));
	}

	public int getAbsoluteX() {
		return parent == null ? x : parent.getAbsoluteX() + x;
	}

	public int getAbsoluteY() {
		return parent == null ? y : parent.getAbsoluteY() - parent.scrollY + y;
	}

	public void repaint() {
		Engine engine = Engine.getInstance();
		if (engine != null)
			engine.repaint();
	}

	public boolean isEnabled() {
		return true;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	boolean isFocusable() {
		return focusable;
	}

	public void setActive(boolean active) {
		this.active = active;
		repaint();
	}

	/** Shows the widget's changes. */
	public void refresh() {
		repaint();
	}

	/** The toolkit has no drag scrolling, so there is nothing to stretch past the ends. */
	public void setTensile(boolean tensile) {
	}

	/** The widget that holds the content; a plain widget is its own. */
	public Widget getInnerComponent() {
		return this;
	}

	/** The panel this widget is on, or null. */
	public DialogPanel getForm() {
		Widget w = this;
		while (w != null && !(w instanceof DialogPanel))
			w = w.parent;
		return (DialogPanel) w;
	}

	public void addClickListener(ClickListener listener) {
		listeners.addElement(listener);
	}

	void fireClick(Object source, int x, int y) {
		ClickEvent event = new ClickEvent(source, x, y);
		for (int i = 0; i < listeners.size(); i++)
			((ClickListener) listeners.elementAt(i)).handleEvent(event);
	}

	/** A key that the widget does not use goes to its panel: focus moves, or the panel scrolls. */
	public void handleKey(int keyCode) {
		DialogPanel form = getForm();
		if (form != null)
			form.traverse(keyCode);
	}

	/** A tap at the screen position x, y. */
	public void onPointerPress(int x, int y) {
	}

	/** Paints the widget's content at 0,0 inside its bounds; the background is painted already. */
	public void paint(GraphicsContext context) {
	}

	void add(Widget child, Object constraint) {
		child.parent = this;
		children.addElement(child);
		constraints.addElement(constraint);
	}

	Widget childAt(int i) {
		return (Widget) children.elementAt(i);
	}

	void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The preferred height at the given width (text wraps to it). */
	int heightFor(int width) {
		this.width = width;
		return getPreferredHeight();
	}

	/** Places the children by the layout, and theirs in turn. */
	void doLayout() {
		if (layout != null)
			layout.layout(this, width, height);
		for (int i = 0; i < children.size(); i++)
			childAt(i).doLayout();
	}

	/** The deepest widget under the screen position x, y (this one if no child is there). */
	Widget widgetAt(int ax, int ay) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Widget c = childAt(i);
			int cx = c.getAbsoluteX(), cy = c.getAbsoluteY();
			if (ax >= cx && ay >= cy && ax < cx + c.width && ay < cy + c.height)
				return c.widgetAt(ax, ay);
		}
		return this;
	}

	void collectFocusable(Vector out) {
		for (int i = 0; i < children.size(); i++) {
			Widget c = childAt(i);
			if (c.focusable)
				out.addElement(c);
			c.collectFocusable(out);
		}
	}

	void paintTree(GraphicsContext context) {
		Graphics g = context.g;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.translate(x, y);
		g.clipRect(0, 0, width, height);
		WidgetStyle s = getStyle();
		if (s.bgPainter != null)
			s.bgPainter.paint(context, width, height);
		else if (s.bgColor != -1)
			context.fillRect(s.bgColor, 0, 0, width, height);
		if (s.bgImage != null)
			context.drawImage(s.bgImage, (width - s.bgImage.getWidth()) / 2, (height - s.bgImage.getHeight()) / 2);
		paint(context);
		g.translate(0, -scrollY);
		Object[] kids;
		synchronized (children) {
			kids = new Object[children.size()];
			children.copyInto(kids);
		}
		for (int i = 0; i < kids.length; i++)
			((Widget) kids[i]).paintTree(context);
		g.translate(-x, scrollY - y);
		g.setClip(cx, cy, cw, ch);
	}

	/** Draws one line of text by the style's alignments, inside the padding, from x on. */
	void drawText(GraphicsContext context, String text, int x, int color) {
		WidgetStyle s = getStyle();
		int tw = s.font.measureText(text), th = s.font.getHeight();
		int room = width - s.padding - x;
		int tx = x + (s.align == CENTER ? (room - tw) / 2 : s.align == RIGHT ? room - tw : 0);
		int ty = s.valign == TOP ? s.padding : s.valign == BOTTOM ? height - s.padding - th : (height - th) / 2;
		context.drawString(s.font, text, tx, ty, color);
	}
}
