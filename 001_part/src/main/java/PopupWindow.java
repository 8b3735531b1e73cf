/**
 * A modal popup over the panel that was shown: the show methods place it, show it, and return
 * the command that closed it once it is closed. A tap outside it closes it with its back command
 * when setDisposeOnOutsideTap(true); the OK command first picks the focused widget's item (FIRE).
 */
public class PopupWindow extends DialogPanel {
	// The body under the title: the content pane.
	final Widget titleArea = contentPane;
	private final CommandSet commandSet = new CommandSet();
	private boolean disposeOnOutsideTap;
	private Transitions transitionIn, transitionOut;
	private DialogPanel under;
	private Command result;
	private boolean closed;

	public PopupWindow(String uiid, String titleUiid) {
		setUIID(uiid);
		title.setUIID(titleUiid);
	}

	public CommandSet getCommandSet() {
		return commandSet;
	}

	public Widget getTitleComponent() {
		return title;
	}

	public Widget getDialogBody() {
		return contentPane;
	}

	public void setDialogUIID(String uiid) {
		getDialogBody().setUIID(uiid);
	}

	public void setDisposeOnOutsideTap(boolean dispose) {
		disposeOnOutsideTap = dispose;
	}

	public void setTransitionIn(Transitions transition) {
		transitionIn = transition;
	}

	public void setTransitionOut(Transitions transition) {
		transitionOut = transition;
	}

	/** Commands for the popup's buttons; they go on the soft keys. */
	public void setButtonCommands(Command[] buttons) {
		for (int i = 0; i < buttons.length; i++)
			addCommand(buttons[i]);
	}

	/** Shown at its preferred size, centred on the screen ("Center"). */
	public Command showPacked(String position, boolean modal) {
		Engine engine = Engine.getInstance();
		int w = Math.min(Math.max(getContentPane().getPreferredWidth(), title.getPreferredWidth()), engine.getDisplayWidth());
		int h = Math.min(title.getPreferredHeight() + getContentPane().getPreferredHeight(), engine.getDisplayHeight());
		int left = (engine.getDisplayWidth() - w) / 2, top = (engine.getDisplayHeight() - h) / 2;
		return showWithInsets(top, engine.getDisplayHeight() - h - top, left, engine.getDisplayWidth() - w - left, true, modal);
	}

	/** Shown with these gaps to the screen's edges; modal: returns when it is closed. */
	public Command showWithInsets(int top, int bottom, int left, int right, boolean includeTitle, boolean modal) {
		Engine engine = Engine.getInstance();
		under = engine.getCurrent();
		closed = false;
		setBounds(left, top, engine.getDisplayWidth() - left - right, engine.getDisplayHeight() - top - bottom);
		engine.show(this);
		if (!modal)
			return null;
		engine.waitUntilClosed(this);
		return result;
	}

	boolean isClosed() {
		return closed;
	}

	/** Closes the popup with a command, and shows the panel under it again. */
	void close(Command command) {
		if (closed)
			return;
		result = command;
		closed = true;
		if (under != null)
			Engine.getInstance().show(under);
		// wakes the loop or the thread that waits for the popup
		Engine.getInstance().post(this);
		synchronized (this) {
			notifyAll();
		}
	}

	void fireCommand(Command command) {
		if (command == commandSet.getOkCommand() && focused != null)
			focused.handleKey(Engine.getInstance().canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
		close(command);
	}

	void pointerPressed(int px, int py) {
		if (px < x || py < y || px >= x + width || py >= y + height) {
			if (disposeOnOutsideTap)
				close(backCommand);
			return;
		}
		super.pointerPressed(px, py);
	}

	void paintTree(GraphicsContext context) {
		if (under != null) {
			under.layoutPanel();
			under.paintTree(context);
			int[] tint = new int[under.width];
			for (int i = 0; i < tint.length && under.getTintColor() != 0; i++)
				tint[i] = under.getTintColor();
			for (int row = 0; row < under.height && under.getTintColor() != 0; row++)
				context.g.drawRGB(tint, 0, tint.length, 0, row, tint.length, 1, true);
		}
		context.fillRect(0xffffff, x, y, width, height);
		super.paintTree(context);
		context.drawRect(0x000000, x, y, width - 1, height - 1);
	}
}
