/*
 * Tests the app's location handling end to end. Each test sets the system properties the cell-id
 * source reads, starts the app through the App helper against the replacement server, and polls
 * with App.waitFor until the location hub reports a fix at an expected point. The @After method
 * stops the app and clears every cell property, so a test has no cell unless it sets one. Several
 * tests read private fields (status, visibleItems, pending) by reflection to check state the
 * public members don't show. Others point the app at a closed port or a local HttpServer to cover
 * failing and alternative sources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import server.ReplacementServer;

/**
 * The location hub and its cell-id source against the replacement server's cell table
 * (stubs/server/data/cells.txt), the Menu's "My location", a search waiting for a fix, the NetWorks
 * flag. The device's cell comes from the system properties the code reads.
 */
public class LocationTest {

    /**
     * Every property any test sets. noCell clears all of them, so a cell left by one test can't
     * give the next test a fix.
     */
    private static final String[] PROPERTIES = { "CellID", "LocAreaCode", "IMSI", "com.lge.net.cellid", "com.lge.net.lac",
            "com.lge.net.cmcc", "com.lge.net.cmnc", "com.lge.net.rat" };

    /** The cell as Dialog.getContent reads it: decimal cell id and area code, the IMSI's country and network. */
    private static void cell(int id, int lac) {
        System.setProperty("CellID", String.valueOf(id));
        System.setProperty("LocAreaCode", String.valueOf(lac));
        // One IMSI for every test, so only the id and area code change which table entry is looked
        // up.
        System.setProperty("IMSI", "310260123456789");
    }

    @After
    public void noCell() throws Exception {
        // Stops the app first, then removes each property a test may have set.
        App.stop();
        for (String key : PROPERTIES) {
            System.clearProperty(key);
        }
    }

    private static boolean fixAt(AppController app, LatLng point) {
        // A fix counts only when the hub is ready and its cell position equals the expected point.
        // A ready hub at some other cell, such as the previous one after a move, returns false, so
        // waitFor keeps polling.
        return app.locations.isReady() && point.equals(app.locations.getCell());
    }

    /** The position of cell 16 in area 1 in the server's table. */
    private static final LatLng TABLE = new LatLng(36154000, -95992800);

    /** The app on the map with the phone in cell 16 of area 1, once its fix has come. */
    private static AppController onMapWithFix() throws Exception {
        cell(16, 1);
        AppController app = App.startOnMap();
        // Waiting here means every caller starts from a known, settled position.
        App.waitFor("the fix", () -> fixAt(app, TABLE));
        return app;
    }

    @Test
    public void myLocationCentresTheMapOnTheCellsPositionFromTheServerAndMarksIt() throws Exception {
        AppController app = onMapWithFix();
        // A fix from the server's cell table reports 1200 as its accuracy. The network source
        // further down reports 300, taken from its answer.
        assertEquals(1200, app.locations.getAccuracy());
        // the Menu, then its shortcut 0
        App.softRight();
        App.key('0');
        assertEquals(TABLE, app.view.getCenterCell());
        Image screen = App.screen();
        // The pixel at the screen's centre must be the marker colour, which shows the marker was
        // drawn where the view is centred.
        assertEquals(0x4060ff, App.pixel(screen, app.view.getWidth() / 2, app.view.getHeight() / 2));
    }

    @Test
    public void key0OnTheMapCentresItOnTheFixAsMyLocationDoes() throws Exception {
        AppController app = onMapWithFix();
        App.key('0');
        // Key 0 on the map acts directly and leaves the Menu closed.
        assertFalse(app.commands.isMenuOpen());
        assertEquals(TABLE, app.view.getCenterCell());
    }

    @Test
    public void theSecondLookupOfACellComesFromTheLocalCacheWithoutTheServer() throws Exception {
        // an LG phone: its own properties, hexadecimal cell id and area code
        System.setProperty("com.lge.net.cellid", "11");
        System.setProperty("com.lge.net.lac", "1");
        System.setProperty("com.lge.net.cmcc", "310");
        System.setProperty("com.lge.net.cmnc", "260");
        System.setProperty("com.lge.net.rat", "GSM");
        LatLng table = new LatLng(36106400, -95975800);
        AppController first = App.start();
        App.waitFor("the fix from the server", () -> fixAt(first, table));
        App.stop();
        // a fresh record store (no last fix kept) and no server
        AppController again = App.start("ServerAddress: http://127.0.0.1:" + App.closedPort() + "/glm/mmap");
        // The server address is a closed port, so this fix can come only from the local cache
        // filled during the first run.
        App.waitFor("the fix from the cache", () -> fixAt(again, table));
    }

    @Test
    public void pausingStopsTheSourcesAndResumingStartsThemAgain() throws Exception {
        AppController app = onMapWithFix();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // pauseApp runs on the UI thread, as the platform calls it. The first source must then be
        // flagged queued.
        App.onUi(midlet::pauseApp);
        assertTrue(app.locations.sources[0].queued);
        // The cell changes only after the pause, so the new fix can come only from the sources
        // that startApp restarts.
        cell(17, 1);
        App.onUi(() -> {
            try {
                midlet.startApp();
            } catch (Exception e) {
                // startApp declares a checked exception. Wrapping it lets a failure inside the UI
                // call fail this test.
                throw new AssertionError(e);
            }
        });
        App.waitFor("the fix of the new cell", () -> fixAt(app, new LatLng(36106400, -95975800)));
    }

    @Test
    public void anUnknownCellLeavesTheAppRunningWithoutAFix() throws Exception {
        cell(12345, 9);
        AppController app = App.startOnMap();
        // Even an unknown cell gets a lookup entry, but one without a location.
        App.waitFor("the server's answer", () -> Platform.getInstance().lookupEntry(12345, 9) != null);
        assertFalse(Platform.getInstance().lookupEntry(12345, 9).hasLocation());
        LatLng center = app.view.getCenterCell();
        // Picking "My location" with no fix shows string 254 as the status and leaves the centre
        // unchanged. Key 1 then still zooms from 12 to 13, so the map keeps responding.
        App.pick(CommandBar.altType);
        App.waitFor("the status", () -> Platform.getString(254).equals(status(app)));
        assertFalse(app.locations.isReady());
        assertEquals(center, app.view.getCenterCell());
        App.key('1');
        assertEquals(13, app.view.getProjection().zoomLevel);
    }

    @Test
    public void withoutACellTheMenuHasNoMyLocation() throws Exception {
        AppController app = App.startOnMap();
        // With no cell properties set, hasSource turns false once the sources have started.
        App.waitFor("the sources started", () -> !app.locations.hasSource());
        App.softRight();
        assertTrue(app.commands.isMenuOpen());
        // visibleItems is private. Reflection reads which items the open Menu lists.
        java.lang.reflect.Field field = CommandBar.class.getDeclaredField("visibleItems");
        field.setAccessible(true);
        assertFalse(((java.util.Vector) field.get(app.commands)).contains(CommandBar.altType));
    }

    @Test
    public void aSearchNearMyLocationWaitsForTheFixAndGoesOnWithIt() throws Exception {
        cell(54321, 9);
        AppController app = App.startOnMap();
        App.waitFor("the server's answer", () -> Platform.getInstance().lookupEntry(54321, 9) != null);
        // A search near the device while there is no fix sets the status to string 499 instead of
        // running.
        App.onUi(() -> app.pages.startQuery("pizza", new Platform(2), 0, 0));
        assertEquals(Platform.getString(499), status(app));
        // the phone moves into a known cell
        cell(4102, 210);
        LatLng table = new LatLng(37209000, -93292300);
        // The pan gives the app a turn after the cell changed. The test then waits for the view to
        // centre on the new cell's point, where the search goes on.
        App.onUi(() -> app.view.panTo(300, 0));
        App.waitFor("the search at the fix", () -> table.equals(app.view.getCenterCell()));
        // checkPending must report nothing left waiting, so the search did not stay queued after
        // it ran.
        App.onUi(() -> assertFalse("the search went on once", app.pages.checkPending()));
    }

    @Test
    public void theNetworkSourceAtTheLocationProviderAddressGivesItsFix() throws Exception {
        // the operator's location service, here answering one place
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/where", exchange -> {
            // One line of latitude, longitude and accuracy. 37.209 becomes 37209000 and -93.2923
            // becomes -93292300 in LatLng's units, and 300 becomes the accuracy asserted below.
            byte[] answer = "37.209,-93.2923,300\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        service.start();
        try {
            // Setting LocationProviderAddress makes the first source a NetworkSource, which the
            // class-name assertion confirms.
            AppController app = App.start("LocationProviderAddress: http://127.0.0.1:" + service.getAddress().getPort() + "/where");
            App.waitFor("the network fix", () -> fixAt(app, new LatLng(37209000, -93292300)));
            assertEquals(300, app.locations.getAccuracy());
            assertEquals("unnamed.NetworkSource", app.locations.sources[0].getClass().getName());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            service.stop(0);
        }
    }

    @Test
    public void aLookupThatFailedWhileTheServerWasDownIsAnsweredOnceItIsUp() throws Exception {
        // A port with nothing listening. The replacement server is later started on this same
        // port.
        int down = App.closedPort();
        cell(16, 1);
        AppController app = App.start("ServerAddress: http://127.0.0.1:" + down + "/glm/mmap", "GatewayAddress: 127.0.0.1:" + down);
        CacheLoader loader = (CacheLoader) app.locations.sources[0];
        java.lang.reflect.Field pending = CacheLoader.class.getDeclaredField("pending");
        pending.setAccessible(true);
        // The loader must hold a pending lookup and have isBold false before the server comes up,
        // so the answer below can come only from the retried lookup.
        App.waitFor("the failed lookup told", () -> pending.get(loader) != null && !loader.isBold());
        ReplacementServer up = new ReplacementServer();
        // The server starts on the port the running app already uses, so no restart or new address
        // is involved.
        up.start(down, ReplacementServer.settings(new File("../stubs/server/server.properties")));
        try {
            App.waitFor("the fix", () -> fixAt(app, TABLE));
        } finally {
            up.stop();
        }
    }

    @Test
    public void theNetworkIsRememberedOnceARequestGetsThrough() throws Exception {
        App.start("ServerAddress: http://127.0.0.1:" + App.closedPort() + "/glm/mmap");
        App.waitFor("a failed request", () -> App.current() instanceof Alert);
        // Only failed requests so far, so no NetWorks record has been written.
        assertNull(Platform.current().storage().readRecord("NetWorks"));
        App.stop();
        App.start();
        App.waitFor("a request through", () -> Platform.current().storage().readRecord("NetWorks") != null);
    }

    private static String status(AppController app) throws Exception {
        // status is private in ViewHost, so reflection reads the text the view shows.
        java.lang.reflect.Field field = ViewHost.class.getDeclaredField("status");
        field.setAccessible(true);
        return (String) field.get(app.view);
    }
}
