import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The toolkit's host: one MIDP Canvas paints the panel that is shown, and carries its commands
 * as lcdui commands on the soft keys. Keys, taps and commands are queued and handled on the
 * toolkit's own thread, so a modal popup can go on handling them until it closes. Engine is also
 * the platform that ToolkitFont asks for fonts and measures.
 */
public class Engine {
	private static Engine instance;
	private final Display display;
	final Host canvas = new Host();
	private DialogPanel current;
	// lcdui command on the canvas -> the toolkit Command it stands for
	final Hashtable commands = new Hashtable();
	// Queued input: int[] {keyCode}, int[] {x, y} for a tap, or a Command.
	private final Vector events = new Vector();
	// MicroEmulator's event dispatcher races when repaint comes from other threads, so it is
	// asked for on the dispatcher's own thread.
	private final Runnable repainter = new Runnable() {
		public void run() {
			canvas.repaint();
		}
	};
	private final Thread thread = new Thread() {
		public void run() {
			for (;;)
				dispatch(nextEvent());
		}
	};

	private Engine(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		thread.setDaemon(true);
		thread.start();
	}

	public static void init(MIDlet midlet) {
		instance = new Engine(midlet);
	}

	public static Engine getInstance() {
		return instance;
	}

	public int getDisplayWidth() {
		return canvas.getWidth();
	}

	public int getDisplayHeight() {
		return canvas.getHeight();
	}

	public Engine getPlatform() {
		return this;
	}

	/** MIDP gives two soft keys, in the usual order. */
	public boolean hasThirdSoftButton() {
		return false;
	}

	public boolean isReverseSoftButtons() {
		return false;
	}

	/** The MIDP game action of a key, or 0 for keys that have none (such as soft keys). */
	public int getGameAction(int keyCode) {
		try {
			return canvas.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	// Platform font calls. A null handle is the device's default font.
	static Font font(Object handle) {
		return handle == null ? Font.getDefaultFont() : (Font) handle;
	}

	public Object createFont(int face, int style, int size) {
		return Font.getFont(face, style, size);
	}

	public int charsWidth(Object handle, char[] chars, int offset, int length) {
		return font(handle).charsWidth(chars, offset, length);
	}

	public int stringWidth(Object handle, String text) {
		return font(handle).stringWidth(text);
	}

	public int charWidth(Object handle, char ch) {
		return font(handle).charWidth(ch);
	}

	public int getHeight(Object handle) {
		return font(handle).getHeight();
	}

	// ToolkitFont tells fonts apart by face, style and size.
	public int getFace(Object handle) {
		return font(handle).getFace();
	}

	public int getStyle(Object handle) {
		return font(handle).getStyle();
	}

	public int getSize(Object handle) {
		return font(handle).getSize();
	}

	DialogPanel getCurrent() {
		return current;
	}

	void show(DialogPanel panel) {
		current = panel;
		syncCommands(panel);
		if (display.getCurrent() != canvas)
			display.setCurrent(canvas);
		repaint();
	}

	void repaint() {
		display.callSerially(repainter);
	}

	/**
	 * Puts the commands of the panel that is shown on the soft keys, its back command as BACK; a
	 * popup's only while DialogPanel.commandsInPopup is set.
	 */
	void syncCommands(DialogPanel panel) {
		if (panel != current)
			return;
		synchronized (commands) {
			for (Enumeration e = commands.keys(); e.hasMoreElements();)
				canvas.removeCommand((javax.microedition.lcdui.Command) e.nextElement());
			commands.clear();
			for (int i = 0; i < panel.commands.size() && (DialogPanel.commandsInPopup || !(panel instanceof PopupWindow)); i++) {
				Command c = (Command) panel.commands.elementAt(i);
				javax.microedition.lcdui.Command lc = new javax.microedition.lcdui.Command(c.getLabel(),
						c == panel.backCommand ? javax.microedition.lcdui.Command.BACK : javax.microedition.lcdui.Command.SCREEN, i + 1);
				commands.put(lc, c);
				canvas.addCommand(lc);
			}
		}
	}

	void post(Object event) {
		synchronized (events) {
			events.addElement(event);
			events.notify();
		}
	}

	private Object nextEvent() {
		synchronized (events) {
			while (events.isEmpty()) {
				try {
					events.wait();
				} catch (InterruptedException e) {
				}
			}
			Object event = events.firstElement();
			events.removeElementAt(0);
			return event;
		}
	}

	private void dispatch(Object event) {
		DialogPanel panel = current;
		try {
			if (panel != null && event instanceof Command)
				panel.fireCommand((Command) event);
			else if (panel != null && event instanceof int[] && ((int[]) event).length == 1)
				panel.keyPressed(((int[]) event)[0]);
			else if (panel != null && event instanceof int[])
				panel.pointerPressed(((int[]) event)[0], ((int[]) event)[1]);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** On the toolkit thread: handles input until the popup is closed. Elsewhere: waits for that. */
	void waitUntilClosed(PopupWindow popup) {
		if (Thread.currentThread() == thread) {
			while (!popup.isClosed())
				dispatch(nextEvent());
			return;
		}
		synchronized (popup) {
			while (!popup.isClosed()) {
				try {
					popup.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	final class Host extends Canvas implements CommandListener {
		Host() {
			setCommandListener(this);
		}

		protected void paint(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			DialogPanel panel = current;
			if (panel != null) {
				panel.layoutPanel();
				panel.paintTree(new GraphicsContext(g));
			}
		}

		protected void keyPressed(int keyCode) {
			post(new int[] {keyCode});
		}

		protected void keyRepeated(int keyCode) {
			keyPressed(keyCode);
		}

		protected void pointerPressed(int x, int y) {
			post(new int[] {x, y});
		}

		protected void sizeChanged(int w, int h) {
			DialogPanel panel = current;
			if (panel != null && !(panel instanceof PopupWindow))
				panel.setBounds(0, 0, w, h);
			Engine.this.repaint();
		}

		public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
			Command command = (Command) commands.get(c);
			if (command != null)
				post(command);
		}
	}
}
