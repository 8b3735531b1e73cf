/*
 * Exercises first-start terms, the help pages, the text-entry dialog, the upgrade and
 * server-message alerts and the timing of a scrolling label, on the emulated device against the
 * replacement server. Helpers flatten a page's widget tree into its texts in order, read private
 * fields and a Displayable's commands by reflection, and move focus one key at a time while
 * waiting for each scroll to finish. Tests that need changed server settings start a second
 * replacement server on a free port and stop it in a finally block. Every message the headless
 * device reports is collected in one static list shared by all tests of the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import server.ReplacementServer;

/** The terms at first start, the help pages, text entry, the upgrade notice, scrolling labels. */
public class HelpAndDialogsTest {

    /**
     * A Vector, whose methods are synchronized, so the listener's adds and the test's reads do not
     * interleave; being static it keeps messages from earlier tests, so checks use contains.
     */
    private static final List<String> platformRequests = new Vector<String>();

    static {
        // MicroEmulator's headless device reports each platformRequest as a message
        Message.addListener((level, title, text, t) -> platformRequests.add(text));
    }

    private static Object field(Object o, String name) throws Exception {
        // Only the runtime class's own fields are searched, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The texts of the rows and boxes under w, in order. */
    private static List<String> texts(Widget w, List<String> found) {
        // Depth first, a widget's own text before its children's; each widget adds at most one
        // text, the first of the three checks that matches.
        if (w instanceof TextItem3) {
            found.add(((TextItem3) w).getText());
        } else if (w instanceof TextItem2) {
            found.add(((TextItem2) w).text);
        } else if (w instanceof ContentBox) {
            found.add(((ContentBox) w).text);
        }
        if (w instanceof Container) {
            for (int i = 0; i < ((Container) w).getColumnCount(); i++) {
                texts(((Container) w).getChild(i), found);
            }
        }
        return found;
    }

    /** The texts of the page the help screen shows. */
    private static String shown(HelpScreen help) throws Exception {
        List<String> texts = new ArrayList<String>();
        // Collected on the UI thread so the tree is not read while it changes; the list's toString
        // gives the "[a, b]" form the assertions compare.
        App.onUi(() -> {
            try {
                texts((Widget) field(help, "currentPage"), texts);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return texts.toString();
    }

    private static String focused(HelpScreen help) throws Exception {
        Widget w = ((ScrollableContainer) field(help, "currentPage")).getIfAttached();
        // getIfAttached gives the focused widget here; null when that is not a text row.
        return w instanceof TextItem3 ? ((TextItem3) w).getText() : null;
    }

    /** Moves the focus down to the row with the text, waiting while the page scrolls, and selects it. */
    private static void follow(HelpScreen help, String text) throws Exception {
        ScrollableContainer page = (ScrollableContainer) field(help, "currentPage");
        // At most 20 presses; after each the loop waits until scrollY equals viewport.y shifted
        // left by 8 (a viewport y of 40 gives 10240), which holds once the scroll has finished.
        for (int i = 0; i < 20 && !text.equals(focused(help)); i++) {
            App.key(Canvas.DOWN);
            App.waitFor("scrolled", () -> page.scrollY == page.scroller.viewport.y << 8);
        }
        assertEquals(text, focused(help));
        App.key(Canvas.FIRE);
    }

    /** The terms fetched and shown, with the Decline and Accept rows that follow them. */
    private static boolean termsShown(HelpScreen terms) throws Exception {
        // The request flag must be cleared and the fetched text present, so a page still waiting
        // for the server does not count.
        return !(Boolean) field(terms, "termsRequested") && shown(terms).contains("replacement server on this machine");
    }

    private static boolean appRuns() {
        // The app counts as running while the emulator's current MIDlet is the app's MIDlet class;
        // after Decline or Upgrade it is not.
        return MIDletBridge.getCurrentMIDlet() instanceof com.google.googlenav.GoogleNav;
    }

    private static Vector commands(Displayable d) throws Exception {
        // The command list is reached by reflection; labels come back in the Vector's order, which
        // the alert tests compare.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(d);
    }

    private static List<String> labels(Displayable d) throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commands(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Chooses the command of the shown alert by its label. */
    private static void choose(String label) throws Exception {
        // Sends the command with the matching label through the display on the UI thread; an
        // AssertionError if the alert has none.
        Displayable alert = App.current();
        for (Object c : commands(alert)) {
            if (((Command) c).getLabel().equals(label)) {
                App.onUi(() -> App.display().commandAction((Command) c, alert));
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    @Test
    public void theTermsShowAtFirstStartAndAcceptingThemIsKept() throws Exception {
        AppController app = App.start();
        App.waitFor("the terms page", () -> app.pages.isSearchActive());
        HelpScreen terms = app.pages.searchSession;
        App.waitFor("the terms", () -> termsShown(terms));
        assertTrue(shown(terms).startsWith("[Terms of service, Terms of service, This map"));
        assertEquals("Decline", app.getRightCommand().label);
        // the link to the privacy notice in the terms leads nowhere
        ScrollableContainer page = (ScrollableContainer) field(terms, "currentPage");
        App.key(Canvas.UP);
        App.waitFor("scrolled", () -> page.scrollY == page.scroller.viewport.y << 8);
        assertTrue(page.getIfAttached() instanceof ContentBox);
        App.key(Canvas.FIRE);
        assertSame(terms, app.pages.currentState);
        follow(terms, "Accept");
        assertFalse(app.pages.hasState());
        assertTrue(appRuns());
        AppController again = App.restart();
        assertFalse(again.pages.hasState());
    }

    @Test
    public void decliningTheTermsEndsTheApp() throws Exception {
        AppController app = App.start();
        App.waitFor("the terms", () -> app.pages.isSearchActive() && termsShown(app.pages.searchSession));
        // The raw key code -7 is pressed on the display; the wait passes once the app's MIDlet is
        // gone.
        App.display().keyPressed(-7);
        App.waitFor("the app ended", () -> !appRuns());
    }

    @Test
    public void withNoServerAtFirstStartTheTermsPageStillOffersDeclineAndAccept() throws Exception {
        int closed = App.closedPort();
        AppController app = App.start("ServerAddress: http://127.0.0.1:" + closed + "/glm/mmap", "GatewayAddress: 127.0.0.1:" + closed);
        App.waitFor("the error", () -> App.current() instanceof Alert);
        App.onUi(() -> App.display().commandAction(Alert.DISMISS_COMMAND, App.current()));
        App.waitFor("the terms page", () -> App.current() == app.canvas && app.pages.isSearchActive());
        HelpScreen terms = app.pages.searchSession;
        App.waitFor("Decline and Accept", () -> shown(terms).endsWith(", Decline, Accept]"));
        follow(terms, "Accept");
        assertFalse(app.pages.hasState());
        assertTrue(appRuns());
    }

    @Test
    public void helpShowsItsPagesFollowsLinksAndGoesBack() throws Exception {
        AppController app = App.startOnMap();
        App.pick(CommandBar.helpType);
        HelpScreen help = app.pages.searchSession;
        App.waitFor("the help pages", () -> shown(help).contains("Searching"));
        assertEquals("[Help, Help home, Moving the map, Searching, Favourites: saving the places you go to often, "
                + "My location, Terms of service, Privacy, Legal notices]", shown(help));
        // kept for the locale, so that the next start reads it from the record store
        assertNotNull(Platform.getInstance().getStorage().readFile("help12.dat_" + Platform.getLanguage()));
        follow(help, "Searching");
        assertEquals("[Searching, Type what you look for, e.g. pizza.,  , Add where, e.g. pizza near Springfield., "
                + " , When several places have that name, choose one from the list.]", shown(help));
        App.softRight();
        assertTrue(shown(help).contains("Moving the map"));
        App.softRight();
        assertFalse(app.pages.hasState());
    }

    @Test
    public void helpThatCannotBeFetchedSaysSoAndIsNotKept() throws Exception {
        // Port 0 lets the server choose its port, and start returns it for the address; this
        // server's settings lead to the failure text, and nothing is stored, so the next showing
        // fetches again.
        Properties settings = ReplacementServer.settings(new File("../stubs/server/server.properties"));
        settings.setProperty("www", new File("../stubs/server/data").getAbsolutePath());
        ReplacementServer server = new ReplacementServer();
        String address = "ServerAddress: http://127.0.0.1:" + server.start(0, settings) + "/glm/mmap";
        try {
            AppController app = App.startOnMap(address);
            App.pick(CommandBar.helpType);
            HelpScreen help = app.pages.searchSession;
            App.waitFor("the failure", () -> !help.loading);
            assertEquals("[Help, Help home, The page could not be loaded.]", shown(help));
            // so that the next showing fetches it again
            assertNull(Platform.getInstance().getStorage().readFile("help12.dat_" + Platform.getLanguage()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancellingATextEntryLeavesTheValue() throws Exception {
        AppController app = App.startOnMap();
        final Command2[] got = new Command2[1];
        final Dialog[] entry = new Dialog[1];
        App.onUi(() -> {
            entry[0] = Platform.current().getSettings().createDialog((c, o) -> got[0] = c, "Name", Settings.OK, Settings.BACK);
            entry[0].setText("Home");
            entry[0].focus();
        });
        App.waitFor("the text box", () -> App.current() instanceof TextBox);
        TextBox box = (TextBox) App.current();
        assertEquals("Home", box.getString());
        box.setString("Work");
        final long shown = System.currentTimeMillis();
        // the box takes no command in its first second
        App.waitFor("a second", () -> System.currentTimeMillis() > shown + 1100);
        Command cancel = (Command) commands(box).elementAt(1);
        App.onUi(() -> App.display().commandAction(cancel, box));
        assertSame(Settings.BACK, got[0]);
        assertEquals("Home", entry[0].getText());
        assertEquals("Home", box.getString());
        App.waitFor("the map screen", () -> App.current() == app.canvas);
    }

    @Test
    public void anOlderVersionGetsTheUpgradeAlertLaterGoesOnAndUpgradeOpensTheDownload() throws Exception {
        // The version is given as an app property older than the server's; Later keeps the app
        // running, the alert comes back after a restart, and Upgrade ends the app and reports a
        // platform request for the download address.
        AppController app = App.startOnMap("MIDlet-Version: 2.9.0");
        App.waitFor("the alert", () -> App.current() instanceof Alert);
        Alert alert = (Alert) App.current();
        assertEquals("Upgrade", alert.getTitle());
        assertTrue(alert.getString().contains("Your version: 2.9.0\nNew version: 3.0.0"));
        assertEquals("[Upgrade, Later]", labels(alert).toString());
        choose("Later");
        App.waitFor("the map screen", () -> App.current() == app.canvas);
        assertTrue(appRuns());

        App.restart();
        App.waitFor("the alert", () -> App.current() instanceof Alert);
        choose("Upgrade");
        App.waitFor("the app ended", () -> !appRuns());
        App.waitFor("the download opened", () -> platformRequests.toString().contains("http://localhost:8080/download/"));
    }

    @Test
    public void pastTheDeadlineOnlyUpgradeIsOfferedAndAServerMessageShowsItsText() throws Exception {
        Properties settings = ReplacementServer.settings(new File("../stubs/server/server.properties"));
        settings.setProperty("upgradeDeadline", "1000");
        settings.setProperty("messageTitle", "News");
        settings.setProperty("message", "Maps of the moon are out.");
        ReplacementServer server = new ReplacementServer();
        String address = "ServerAddress: http://127.0.0.1:" + server.start(0, settings) + "/glm/mmap";
        try {
            App.startOnMap(address, "MIDlet-Version: 2.9.0");
            App.waitFor("the alert", () -> App.current() instanceof Alert);
            Alert alert = (Alert) App.current();
            assertTrue(alert.getString().contains("Update by "));
            assertEquals("[Upgrade]", labels(alert).toString());

            App.start(address);
            App.waitFor("the message", () -> App.current() instanceof Alert);
            alert = (Alert) App.current();
            assertEquals("News", alert.getTitle());
            assertEquals("Maps of the moon are out.", alert.getString());
            assertEquals("[Later]", labels(alert).toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLongLabelHoldsHalfASecondThenScrollsItsWidthAndGapIn125msACharacter() throws Exception {
        Rms.up();
        final List<Integer> xs = new Vector<Integer>();
        // 6 pixels a character
        TextFont font = new GraphicsContext(javax.microedition.lcdui.Font.getDefaultFont()) {
            public int stringWidth(String s) {
                return 6 * s.length();
            }

            public void drawTextLine(GraphicsContext g, String s, int x, int y) {
                xs.add(x);
            }
        };
        String text = "Favourites: saving places";
        // the cycle: 125 ms for each of the 25 characters and the 7 of the gap; the width 6 * 32
        int cycle = 125 * 32;
        int width = 6 * 32;
        Dialog label = new Dialog(font, text, 100, 0x1c4f8a);
        GraphicsContext g = new GraphicsContext(Image.createImage(120, 20).getGraphics());
        long before = System.currentTimeMillis();
        label.drawAt(g, 10, 0);
        long after = System.currentTimeMillis();
        assertEquals("[10, " + (10 + width) + "]", xs.toString());
        Thread.sleep(700);
        xs.clear();
        long before2 = System.currentTimeMillis();
        label.drawAt(g, 10, 0);
        long after2 = System.currentTimeMillis();
        int moved = 10 - xs.get(0);
        // The bounds take the 500 ms hold off the shortest and longest possible time between
        // draws: 700 ms gives 200 ms of scrolling, 192 * 200 / 4000 = 9 px.
        assertTrue(moved + " px", moved >= width * (before2 - after - 500) / cycle && moved <= width * (after2 - before - 500) / cycle);
        assertTrue(moved > 0);
        assertEquals(xs.get(0) + width, (int) xs.get(1));
        // hide resets the scroll, so the next draw starts again at x 10.
        label.hide();
        xs.clear();
        label.drawAt(g, 10, 0);
        assertEquals("[10, " + (10 + width) + "]", xs.toString());
    }
}
