import static org.junit.Assert.fail;

import java.util.Enumeration;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs a MIDlet in MicroEmulator's headless emulator in this JVM, and presses its keys. */
final class Emu {
	// The running WiFiPasswordHacker; a test that ends it sets this to null.
	static WiFiPasswordHacker app;
	interface Cond {
		boolean ok() throws Exception;
	}

	/** Starts the MIDlet as the README's -Pheadless command does; returns once startApp has run. */
	static MIDlet start(String midletClass) throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--appclassloader", "system", midletClass});
		waitFor("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() != before);
		return MIDletBridge.getCurrentMIDlet();
	}

	/** The running WiFiPasswordHacker, started (up to its main menu) when there is none. */
	static WiFiPasswordHacker app() throws Exception {
		if (app == null) {
			final Engine before = Engine.getInstance();
			final WiFiPasswordHacker a = (WiFiPasswordHacker) start("WiFiPasswordHacker");
			waitFor("main menu", () -> Engine.getInstance() != before && a.mainMenu != null
					&& Engine.getInstance().getCurrent() == a.mainMenu);
			app = a;
		}
		return app;
	}

	static void waitFor(String what, Cond cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for: " + what);
			Thread.sleep(10);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses the key of a MIDP game action (Canvas.UP, DOWN, FIRE...). */
	static void key(int gameAction) {
		display().keyPressed(Engine.getInstance().canvas.getKeyCode(gameAction));
		display().keyReleased(Engine.getInstance().canvas.getKeyCode(gameAction));
	}

	static void tap(Widget w) {
		display().pointerPressed(w.getAbsoluteX() + 2, w.getAbsoluteY() + 2);
	}

	/**
	 * Presses the soft key of the command with this label on the shown panel, once the toolkit has
	 * put that panel's commands on the soft keys (it shows a panel before it does).
	 */
	static void soft(String label) throws Exception {
		final Engine engine = Engine.getInstance();
		final javax.microedition.lcdui.Command[] key = new javax.microedition.lcdui.Command[1];
		waitFor("soft key " + label, () -> (key[0] = softKey(engine, label)) != null);
		display().commandAction(key[0], engine.canvas);
	}

	private static javax.microedition.lcdui.Command softKey(Engine engine, String label) {
		synchronized (engine.commands) {
			for (Enumeration e = engine.commands.keys(); e.hasMoreElements();) {
				javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) e.nextElement();
				if (c.getLabel().equals(label) && engine.getCurrent().commands.contains(engine.commands.get(c)))
					return c;
			}
		}
		return null;
	}

	static void waitShown(final DialogPanel panel) throws Exception {
		waitFor("panel shown", () -> Engine.getInstance().getCurrent() == panel);
	}
}
