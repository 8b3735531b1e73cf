import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A screen of the toolkit: a title bar (none while the title is null) over a content pane whose
 * layout places the widgets, with the commands that the soft keys carry. UP and DOWN move the
 * focus among focusable widgets or scroll; FIRE with nothing focused fires the default command.
 */
public class DialogPanel extends Widget {
	// Set while a ComboBox popup is open: whether popups put their commands on the soft keys.
	static boolean commandsInPopup;
	final TextComponent title = new TextComponent();
	final Widget contentPane = new Widget("ContentPane");
	final Vector commands = new Vector();
	Command backCommand;
	private Command defaultCommand;
	Widget focused;
	private int contentHeight;
	private int tintColor;
	private boolean scrollable = true;

	public DialogPanel() {
		super("Form");
		title.setUIID("Title");
		title.getStyle().setAlignment(CENTER);
		add(contentPane, null);
		add(title, null);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setLayout(Layout layout) {
		contentPane.layout = layout;
	}

	public void addComponent(Object constraint, Widget widget) {
		contentPane.add(widget, constraint);
		repaint();
	}

	public void append(Widget widget) {
		addComponent(null, widget);
	}

	public void show() {
		setBounds(0, 0, Engine.getInstance().getDisplayWidth(), Engine.getInstance().getDisplayHeight());
		Engine.getInstance().show(this);
	}

	public Widget getContentPane() {
		return contentPane;
	}

	/**
	 * The parts of the panel besides its title: the content pane only, as the commands go to the
	 * device's soft keys rather than to a bar inside the panel.
	 */
	public int getComponentCount() {
		return children.size() - 1;
	}

	public Widget getComponentAt(int index) {
		return childAt(index);
	}

	/** The ARGB colour laid over this panel while a popup is over it; 0 for none. */
	public int getTintColor() {
		return tintColor;
	}

	public void setTintColor(int color) {
		tintColor = color;
	}

	/** Whether UP and DOWN scroll the content when no widget takes the focus there. */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void addCommand(Command command) {
		if (!commands.contains(command))
			commands.addElement(command);
		Engine.getInstance().syncCommands(this);
	}

	public void setBackCommand(Command command) {
		backCommand = command;
		addCommand(command);
	}

	public void setDefaultCommand(Command command) {
		defaultCommand = command;
	}

	void fireCommand(Command command) {
		command.actionPerformed(new ClickEvent(command, -1, -1));
	}

	/**
	 * Title on top, the content pane below it; keeps the scroll in range and a widget focused.
	 * Paints lay out too, so whoever moves the scroll holds the panel's lock as this does.
	 */
	synchronized void layoutPanel() {
		int th = title.getText() == null ? 0 : title.heightFor(width);
		title.setBounds(0, 0, width, th);
		contentPane.setBounds(0, th, width, height - th);
		contentHeight = contentPane.layout == null ? 0 : contentPane.layout.layout(contentPane, width, height - th);
		for (int i = 0; i < contentPane.children.size(); i++)
			contentPane.childAt(i).doLayout();
		contentPane.scrollY = Math.max(0, Math.min(contentPane.scrollY, contentHeight - contentPane.height));
		Vector f = focusables();
		if (focused != null && !f.contains(focused))
			setFocused(null);
		if (focused == null && f.size() > 0)
			setFocused((Widget) f.elementAt(0));
	}

	/** The focused widget is the active one. */
	void setFocused(Widget w) {
		if (focused != null)
			focused.setActive(false);
		focused = w;
		if (w != null)
			w.setActive(true);
	}

	private Vector focusables() {
		Vector out = new Vector();
		contentPane.collectFocusable(out);
		return out;
	}

	void keyPressed(int keyCode) {
		layoutPanel();
		if (focused != null)
			focused.handleKey(keyCode);
		else
			traverse(keyCode);
		repaint();
	}

	/** The panel's own keys: UP/DOWN move the focus or scroll, FIRE fires the default command. */
	void traverse(int keyCode) {
		int action = Engine.getInstance().getGameAction(keyCode);
		if (action == Canvas.UP || action == Canvas.DOWN) synchronized (this) {
			int dir = action == Canvas.DOWN ? 1 : -1;
			Vector f = focusables();
			int next = focused == null ? (dir > 0 ? 0 : -1) : f.indexOf(focused) + dir;
			if (next >= 0 && next < f.size()) {
				setFocused((Widget) f.elementAt(next));
				scrollToShow(focused);
			} else if (scrollable) {
				contentPane.scrollY += dir * Math.max(1, contentPane.height / 4);
				layoutPanel();
			}
		} else if (action == Canvas.FIRE && focused == null && defaultCommand != null) {
			fireCommand(defaultCommand);
		}
	}

	private void scrollToShow(Widget w) {
		int top = w.getAbsoluteY() - contentPane.getAbsoluteY() + contentPane.scrollY;
		if (top < contentPane.scrollY)
			contentPane.scrollY = top;
		else if (top + w.height > contentPane.scrollY + contentPane.height)
			contentPane.scrollY = top + w.height - contentPane.height;
	}

	void pointerPressed(int px, int py) {
		layoutPanel();
		int cy = contentPane.getAbsoluteY(), cx = contentPane.getAbsoluteX();
		if (px < cx || py < cy || px >= cx + contentPane.width || py >= cy + contentPane.height)
			return;
		Widget w = contentPane.widgetAt(px, py);
		if (w == contentPane)
			return;
		if (w.isFocusable())
			setFocused(w);
		w.onPointerPress(px, py);
		repaint();
	}
}
