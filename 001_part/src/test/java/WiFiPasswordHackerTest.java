/*
 * Drives the WiFiPasswordHacker MIDlet through its screens in MicroEmulator: the splash, the main
 * menu, the search, the network list, the hack, Help, About and Exit. Tests share one running
 * MIDlet through Emu.app. app() resets it to the main menu with both timers stopped, so a test's
 * key presses do not depend on the tests run before it. Tests that end the MIDlet first set
 * Emu.app to null, so the next app() call starts a new instance. Timer-driven gauges and screen
 * changes are polled with Emu.waitFor, because they happen on other threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class WiFiPasswordHackerTest {
	/** The MIDlet on its main menu, with no timer running; started when there is none. */
	private static WiFiPasswordHacker app() throws Exception {
		// Stopping SearchTask and TaskHolder keeps a task from an earlier test from moving a gauge
		// or switching screens.
		WiFiPasswordHacker app = Emu.app();
		SearchTask.stop(app);
		TaskHolder.stop(app);
		app.mainMenu.show();
		// With no focus, key sequences count from the menu's start: FIRE opens Run, DOWN then FIRE
		// opens Help, and three DOWNs reach Exit.
		app.mainMenu.setFocused(null);
		return app;
	}

	private static String text(DialogPanel panel, int i) {
		// The i-th child of the panel's content pane, read as a TextComponent.
		return ((TextComponent) panel.contentPane.childAt(i)).getText();
	}

	@Test
	public void startShowsTheSplashWithoutBlockingThenTheMenuAndResumeKeepsTheScreens() throws Exception {
		final Engine before = Engine.getInstance();
		final WiFiPasswordHacker a = (WiFiPasswordHacker) Emu.start("WiFiPasswordHacker");
		// Headless.main returns after startApp: the menu comes only after the 2 s splash
		assertNull("startApp returned before the 2 s splash ended", a.mainMenu);
		Emu.waitFor("splash", () -> Engine.getInstance() != before && Engine.getInstance().getCurrent() != null);
		DialogPanel splash = Engine.getInstance().getCurrent();
		// Laid out so the label's bounds can be checked against the content pane.
		splash.layoutPanel();
		assertNull(splash.title.getText());
		// 176x176 canvas: the landscape image
		assertEquals(320, splash.getStyle().bgImage.getWidth());
		Widget label = splash.contentPane.childAt(0);
		assertEquals("Created by Sample Studio \u00a9 2015", ((TextComponent) label).getText());
		// The credit label sits at the bottom: its bottom edge is the content pane's height.
		assertEquals(splash.contentPane.height, label.y + label.height);

		Emu.waitFor("main menu", () -> a.mainMenu != null && Engine.getInstance().getCurrent() == a.mainMenu);
		// Registered so later app() calls reuse this instance instead of starting another.
		Emu.app = a;
		DialogPanel menu = a.mainMenu;
		MIDletBridge.getMIDletAccess(a).pauseApp();
		// A pause followed by a new startApp must keep the same menu object current, so the resume
		// does not rebuild the screens.
		MIDletBridge.getMIDletAccess(a).startApp();
		Thread.sleep(300);
		assertSame(menu, a.mainMenu);
		assertSame(menu, Engine.getInstance().getCurrent());
	}

	@Test
	public void mainMenuHasTheThemeItsFourButtonsAndExit() throws Exception {
		DialogPanel menu = app().mainMenu;
		assertEquals("WiFi Password Hacker", menu.title.getText());
		assertEquals(0x1f4f8f, menu.title.getStyle().bgColor);
		assertEquals(4, menu.contentPane.children.size());
		String[] items = {" Run", " Help", " About", " Exit"};
		for (int i = 0; i < 4; i++) {
			assertEquals(items[i], text(menu, i));
			// the 16 px icon before the text
			assertTrue(menu.contentPane.childAt(i).getPreferredWidth() > 16 + ((Button) menu.contentPane.childAt(i)).getStyle().font.measureText(items[i]));
		}
		assertEquals("Exit", menu.backCommand.getLabel());
		// On the menu the only soft-key command is Exit.
		assertEquals(1, Engine.getInstance().commands.size());
	}

	@Test
	public void runStartFillsTheGaugeThenShowsTheNetworksAndBackGoesBack() throws Exception {
		WiFiPasswordHacker a = app();
		Emu.key(Canvas.FIRE);
		Emu.waitShown(a.runForm);
		// On the run panel FIRE starts the search; the networks panel appears once the gauge
		// reaches 100 and the timer is cleared.
		Emu.key(Canvas.FIRE);
		Emu.waitFor("search running", () -> a.searchGauge.getValue() > 0);
		Emu.waitShown(a.networksForm);
		assertEquals(100, a.searchGauge.getValue());
		assertNull(WiFiPasswordHacker.getTimer(a));
		Emu.soft("Back");
		Emu.waitShown(a.runForm);
		// Back resets the search gauge to 0.
		assertEquals(0, a.searchGauge.getValue());
		Emu.soft("Back");
		Emu.waitShown(a.mainMenu);
	}

	@Test
	public void eachNetworkOpensItsHackAndTheHackEndsWithAPassword() throws Exception {
		WiFiPasswordHacker a = app();
		String[] names = {"TpLink-2352fG", "ASUS 2.4/2.5", "v-mobile", "xRouter", "guest wifi", "cisco hide"};
		a.networksForm.show();
		for (int i = 0; i < 6; i++) {
			// Child 0 of the networks panel is not a network, so network i is child i + 1.
			Emu.tap(a.networksForm.contentPane.childAt(i + 1));
			Emu.waitShown(a.hackingForm);
			assertTrue(text(a.hackingForm, 2).startsWith(names[i] + " "));
			Emu.soft("Back");
			Emu.waitShown(a.networksForm);
		}
		// Five DOWNs move from the first network to the sixth.
		for (int i = 0; i < 5; i++)
			Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		Emu.waitShown(a.hackingForm);
		assertEquals("cisco hide 94:2D:67:17:26:3A", text(a.hackingForm, 2));
		Emu.waitFor("password", () -> String.valueOf(text(a.hackingForm, 2)).startsWith("Password: "));
		// The password is six lowercase hex digits, and it comes once the gauge reaches 100.
		assertTrue(text(a.hackingForm, 2).matches("Password: [0-9a-f]{6}"));
		assertEquals(100, a.hackingGauge.getValue());
	}

	@Test
	public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
		WiFiPasswordHacker a = app();
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		Emu.waitShown(a.helpForm);
		HtmlLabel help = (HtmlLabel) a.helpForm.contentPane.childAt(0);
		assertEquals(0xdcedff, help.getStyle().bgColor);
		assertTrue(help.getPreferredHeight() > 3 * ToolkitFont.getDefault().getHeight());
		Emu.soft("Back");
		Emu.waitShown(a.mainMenu);
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		Emu.waitShown(a.aboutForm);
		// Labels and values alternate down the About panel.
		String[] texts = {"Name:", "WiFi Password Hacker", "Version:", "1.0", "Developed by:", "Sample Studio", "Contact e-mail:", "contact@mail.example"};
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], text(a.aboutForm, i));
		// nothing takes the focus there, so DOWN scrolls to the end of the text
		Emu.key(Canvas.DOWN);
		Emu.waitFor("scrolled", () -> a.aboutForm.contentPane.scrollY > 0);
		Emu.soft("Back");
		Emu.waitShown(a.mainMenu);
	}

	@Test
	public void exitLeavesFromTheSoftKeyAndFromTheButtonStoppingTheTimers() throws Exception {
		final WiFiPasswordHacker first = app();
		// Cleared before exiting, so the next app() starts a new MIDlet.
		Emu.app = null;
		// Running the command directly starts the search timer, which Exit must then stop.
		new StartSearchCommand(first, "Start!").actionPerformed(null);
		Emu.soft("Exit");
		Emu.waitFor("destroyed", () -> MIDletBridge.getCurrentMIDlet() != first);
		assertNull(WiFiPasswordHacker.getTimer(first));

		final WiFiPasswordHacker second = app();
		Emu.app = null;
		// Three DOWNs reach the Exit button.
		for (int i = 0; i < 3; i++)
			Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		Emu.waitFor("destroyed", () -> MIDletBridge.getCurrentMIDlet() != second);
	}

	@Test
	public void hackStatusesComeAtTheirValuesAndThePasswordAtTheEnd() throws Exception {
		WiFiPasswordHacker a = app();
		HackerProgressTask task = new HackerProgressTask(a);
		// Each value sits one below a status threshold: a run() adds 1, so 24 becomes 25 and
		// "Analyzing Data..." appears.
		int[] before = {24, 49, 74, 87};
		String[] status = {"Analyzing Data...", "Using Brute Force...", "Get Crypted password...", "Decrypt password..."};
		for (int i = 0; i < before.length; i++) {
			a.hackingGauge.setValue(before[i]);
			task.run();
			assertEquals(before[i] + 1, a.hackingGauge.getValue());
			assertEquals(status[i], text(a.hackingForm, 2));
		}
		// 100 has no status of its own: the last one stays (the password comes on the next tick)
		a.hackingGauge.setValue(99);
		task.run();
		assertEquals(100, a.hackingGauge.getValue());
		assertEquals("Decrypt password...", text(a.hackingForm, 2));
		// Two random six-char passwords differ.
		assertNotEquals(WiFiPasswordHacker.makeRandomPassword(a, 6), WiFiPasswordHacker.makeRandomPassword(a, 6));
	}

	@Test
	public void timersStartOnceAndStopOnBack() throws Exception {
		final WiFiPasswordHacker a = app();
		a.runForm.show();
		new StartSearchCommand(a, "Start!").actionPerformed(null);
		Timer search = WiFiPasswordHacker.getTimer(a);
		// Starting a second time through the soft key keeps the same Timer object, so the search
		// is never started twice.
		Emu.soft("Start!");
		Emu.waitFor("search running", () -> a.searchGauge.getValue() > 2);
		assertSame(search, WiFiPasswordHacker.getTimer(a));
		Emu.soft("Back");
		Emu.waitShown(a.mainMenu);
		assertNull(WiFiPasswordHacker.getTimer(a));
		Thread.sleep(150);
		// 150 ms after Back the gauge is still 0, so no search task is left running.
		assertEquals(0, a.searchGauge.getValue());

		a.networksForm.show();
		// FIRE on the networks panel opens the first network's hack.
		Emu.key(Canvas.FIRE);
		Emu.waitFor("hack running", () -> a.hackingGauge.getValue() > 2);
		assertTrue(WiFiPasswordHacker.getTaskHolder(a) instanceof HackerProgressTask);
		Emu.soft("Back");
		Emu.waitShown(a.networksForm);
		assertNull(WiFiPasswordHacker.getHackTimer(a));
		int stopped = a.hackingGauge.getValue();
		Thread.sleep(200);
		// The gauge holds its value for 200 ms after Back, so the hack task is stopped.
		assertEquals(stopped, a.hackingGauge.getValue());
	}
}
