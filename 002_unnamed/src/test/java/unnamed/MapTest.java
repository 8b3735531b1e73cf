/*
 * Drives the app through the App helper against the replacement server. The tests cover the start
 * screen, tile loading and caching, the zoom keys, the dispatcher that batches requests into
 * envelopes, error alerts and the Menu's pages. Helpers work out, from the view's centre and
 * projection, which 128-pixel tiles are on screen, in the key form the server logs. Tests then
 * compare those keys with App.server().tilesServed(). Whether tiles have arrived is read from the
 * view's tile cache, where a tile with no image is still awaited.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start, the map and its tiles, the Menu and pages, the dispatcher and its envelope. */
public class MapTest {

    /** The keys of the tiles the view shows, as the server names them. */
    private static Set<String> visibleTiles(AppController app) {
        ViewHost view = app.view;
        Projection p = view.getProjection();
        // The screen's left edge in world pixels: the centre's pixel minus half the width. top is
        // derived the same way.
        int left = view.getCenterCell().toPixelX(p) - view.getWidth() / 2;
        int top = view.getCenterCell().toPixelY(p) - view.getHeight() / 2;
        Set<String> keys = new HashSet<String>();
        // Shifting right by 7 divides by the 128-pixel tile size, rounding down. For example, a
        // view 240 wide starting at pixel 131500 spans 131500 to 131739, which is columns 1027 to
        // 1029.
        for (int y = top >> 7; y <= (top + view.getHeight() - 1) >> 7; y++) {
            for (int x = left >> 7; x <= (left + view.getWidth() - 1) >> 7; x++) {
                // The same key format the server records, including zoom and the fixed " t6"
                // suffix.
                keys.add(x + "," + y + " z" + p.zoomLevel + " t6");
            }
        }
        return keys;
    }

    private static boolean tilesArrived(AppController app) {
        // the app's threads put tiles in the table while this reads it
        synchronized (app.view.getTileCache()) {
            for (Object tile : app.view.getTileCache().values()) {
                // A tile with a null image has been requested but not yet answered.
                if (((Tile) tile).getImage() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The screen column of the left edge of the tile column x (where the tile's dark border is drawn). */
    private static int edgeOf(AppController app, int x) {
        ViewHost view = app.view;
        // x << 7 is the tile column's left edge in world pixels. Subtracting the screen's left
        // edge in world pixels turns it into a screen column.
        return (x << 7) - (view.getCenterCell().toPixelX(view.getProjection()) - view.getWidth() / 2);
    }

    @Test
    public void theAppStartsOnTheMapOfTheDefaultPlaceWithTheServersTiles() throws Exception {
        AppController app = App.startOnMap();
        App.waitFor("the tiles", () -> tilesArrived(app));
        assertSame(app.canvas, App.current());
        assertEquals(12, app.view.getProjection().zoomLevel);
        // DefaultLatLon 39.7817,-89.6501 at zoom 12: tile columns 1027 and 1028
        assertTrue(App.server().tilesServed().containsAll(visibleTiles(app)));
        assertTrue(visibleTiles(app).contains("1028,1553 z12 t6"));
        Image screen = App.screen();
        // The dark tile border at column 1028's edge, 20 pixels down, shows the server's tiles
        // were drawn.
        assertEquals(0x404040, App.pixel(screen, edgeOf(app, 1028), 20));
        assertEquals("Menu", Settings.MENU.label, app.getRightCommand().label);
    }

    @Test
    public void aPanAsksForTheNextTilesAndGoingBackTakesThemFromTheCache() throws Exception {
        AppController app = App.startOnMap();
        App.waitFor("the tiles", () -> tilesArrived(app));
        Set<String> first = visibleTiles(app);
        int served = App.server().tilesServed().size();
        int presses = 0;
        // a press that shows tiles the app has not got (earlier runs may have left some in its
        // store) puts them in the table, empty until the server's answer comes
        do {
            App.key(Canvas.RIGHT);
            presses++;
        } while (tilesArrived(app) && App.server().tilesServed().size() == served && presses < 6);
        App.waitFor("the new tiles", () -> tilesArrived(app));
        // A copy of the server's log entries since the pan began: the tiles this pan asked for.
        List<String> asked = new ArrayList<String>(App.server().tilesServed().subList(served, App.server().tilesServed().size()));
        assertFalse(asked.isEmpty());
        for (String key : asked) {
            assertFalse("asked again: " + key, first.contains(key));
            assertTrue(visibleTiles(app).contains(key));
        }
        served = App.server().tilesServed().size();
        // The same number of LEFT presses returns to the first view, whose tiles are expected to
        // be cached.
        for (int i = 0; i < presses; i++) {
            App.key(Canvas.LEFT);
        }
        assertEquals(first, visibleTiles(app));
        // drawn at once, from the cache: none is asked for again
        assertTrue(tilesArrived(app));
        assertEquals(0x404040, App.pixel(App.screen(), edgeOf(app, 1028), 20));
        assertNoneAskedSince(served, first);
    }

    private static void assertNoneAskedSince(int served, Set<String> keys) throws Exception {
        // The 300 ms pause gives a late request time to reach the server before the log is
        // checked. A request later than that would not be seen.
        Thread.sleep(300);
        List<String> all = App.server().tilesServed();
        for (String key : all.subList(served, all.size())) {
            assertFalse("asked again: " + key, keys.contains(key));
        }
    }

    @Test
    public void theTilesKeptWhenTheAppEndsAreDrawnOnTheNextStartWithoutARequest() throws Exception {
        AppController app = App.startOnMap();
        App.waitFor("the tiles", () -> tilesArrived(app));
        int served = App.server().tilesServed().size();
        AppController again = App.restart();
        // No waiting after the restart, so the tiles must already be there from the app's store.
        assertTrue(tilesArrived(again));
        assertEquals(visibleTiles(app), visibleTiles(again));
        assertEquals(0x404040, App.pixel(App.screen(), edgeOf(again, 1028), 20));
        assertNoneAskedSince(served, visibleTiles(again));
    }

    @Test
    public void zoomKeysChangeTheLevelAndAskForItsTiles() throws Exception {
        AppController app = App.startOnMap();
        // Key 1 zooms in and key 3 zooms out: 12 goes to 13, then two presses of 3 give 11.
        App.key('1');
        assertEquals(13, app.view.getProjection().zoomLevel);
        App.waitFor("the zoom 13 tiles", () -> App.server().tilesServed().containsAll(visibleTiles(app)));
        App.key('3');
        App.key('3');
        assertEquals(11, app.view.getProjection().zoomLevel);
    }

    @Test
    public void oneEnvelopeCarriesTwoRequestsAndEachGetsItsOwnAnswer() throws Exception {
        App.startOnMap();
        final byte[][] answers = new byte[2][];
        int envelopes = App.server().envelopes().size();
        // Two jobs are submitted back to back. Each callback fills its own slot, so a swapped
        // answer fails the content checks below.
        ViewHost.getInstance().submit(new HttpJob("gmm/privacy.html", (path, data) -> answers[0] = data));
        ViewHost.getInstance().submit(new HttpJob("legalnotices.html", (path, data) -> answers[1] = data));
        App.waitFor("both answers", () -> answers[0] != null && answers[1] != null);
        assertArrayEquals(Files.readAllBytes(new File("../stubs/server/www/gmm/privacy.html").toPath()), answers[0]);
        assertArrayEquals(Files.readAllBytes(new File("../stubs/server/www/legalnotices.html").toPath()), answers[1]);
        // Only envelopes logged since this test's submissions are searched. A match needs an
        // envelope whose comma-separated entries include "39" at least twice.
        List<String> sent = App.server().envelopes();
        // the two fetches went in one envelope (with whatever else was queued then)
        assertTrue(sent.toString(), sent.subList(envelopes, sent.size()).stream()
                .anyMatch(e -> Arrays.stream(e.split(",")).filter("39"::equals).count() >= 2));
    }

    @Test
    public void anUnreachableServerLeavesTheAppRunningWithItsErrorShown() throws Exception {
        int closed = App.closedPort();
        // The server and gateway both point at the closed port, so every request fails.
        AppController app = App.start("ServerAddress: http://127.0.0.1:" + closed + "/glm/mmap",
                "GatewayAddress: 127.0.0.1:" + closed);
        App.waitFor("the error", () -> App.current() instanceof Alert);
        Alert alert = (Alert) App.current();
        // The alert's title is the first part built for dialog type 3.
        assertEquals(GraphicsContext.buildDialogParts(3, false)[0], alert.getTitle());
        // Dismisses through the display's command handling, as a user would, and then expects the
        // canvas back.
        App.display().commandAction(Alert.DISMISS_COMMAND, alert);
        App.waitFor("the app again", () -> App.current() == app.canvas);
        // A pan needs new tiles, so its request fails too and a second alert appears: the app kept
        // running after the first one.
        App.onUi(() -> app.view.panTo(200, 0));
        App.waitFor("the error of the next request", () -> App.current() instanceof Alert);
    }

    @Test
    public void theMenuOpensOnTheRightSoftKeyAndItsItemsReachTheirPages() throws Exception {
        AppController app = App.startOnMap();
        App.softRight();
        assertTrue(app.commands.isMenuOpen());
        assertEquals(Settings.BACK, app.getRightCommand());
        // its font draws "My location"'s glyph and a shortcut's key cap, not the marker's character
        TextFont font = Platform.current().theme().createTextStyle(1, false, false, 0, false);
        // In the Menu's font, the formatted 'L' is an 11-pixel glyph, and a formatted '0' is the
        // digit plus 3 pixels of key cap.
        assertEquals(11, font.stringWidth(Formatter.format('L')));
        assertEquals(font.charWidth('0') + 3, font.stringWidth(Formatter.format('0')));
        App.softRight();
        assertFalse(app.commands.isMenuOpen());

        // helpType opens the search page. The right soft key there leaves it with no page state.
        App.pick(CommandBar.helpType);
        assertFalse(app.commands.isMenuOpen());
        assertTrue(app.pages.isSearchActive());
        assertNotNull(app.getRightCommand());
        App.softRight();
        assertFalse(app.pages.hasState());

        // editType makes the trip page the current state.
        App.pick(CommandBar.editType);
        assertSame(app.pages.getTripState(), app.pages.currentState);
        App.softRight();
        assertFalse(app.pages.hasState());
    }
}
