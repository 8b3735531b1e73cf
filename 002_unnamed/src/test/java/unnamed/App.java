package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import server.ReplacementServer;

/**
 * The test harness of 002_unnamed: the app (GoogleNav) in MicroEmulator's headless emulator in this
 * JVM, talking to the replacement server (stubs/server) on loopback.
 *
 * <pre>
 * AppController app = App.startOnMap();              // past the first run's terms page, map shown
 * AppController app = App.start("DefaultZoom: 5");   // fresh record store; extra jad lines
 * App.key(Canvas.RIGHT); App.key('1'); App.softRight(); App.softLeft();   // keys, then sync()
 * App.waitFor("tiles", () -> ...);                   // polls a condition (20 s), fails on time-out
 * App.onUi(() -> ...);                               // runs on the UI (event) thread and waits
 * AppController again = App.restart();               // same record store and jad, app started anew
 * Image screen = App.screen();                       // the current canvas painted into an image
 * App.server(), App.port()                           // the replacement server, started once
 * App.closedPort()                                   // a port nothing listens on
 * </pre>
 *
 * Every start writes a jad (target/app.jad) with ServerAddress, GatewayAddress (both this
 * server), DefaultLatLon, DefaultZoom and MIDlet-Version 3.0.0; a line given to start with the same
 * key replaces the default. A restart runs in this JVM: the harness starts the app with a new
 * ViewHost (dispatcher, tile cache), but the app's other static tables live on, so check what must
 * persist through the record store. The first start of a fresh record store shows the terms page;
 * startOnMap restarts once, and the app then opens on the map.
 */
public final class App {

    private static ReplacementServer server;
    private static int port;
    private static RecordStoreManager records;
    private static File jad;

    public interface Cond {
        boolean ok() throws Exception;
    }

    public static synchronized ReplacementServer server() throws IOException {
        if (server == null) {
            server = new ReplacementServer();
            port = server.start(0, ReplacementServer.settings(new File("../stubs/server/server.properties")));
        }
        return server;
    }

    public static int port() throws IOException {
        server();
        return port;
    }

    /** A loopback port that nothing listens on: a server address that refuses every request. */
    public static int closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        return closed;
    }

    /**
     * Starts the app with a fresh record store; lines "Key: value" add to or replace the jad's. An app
     * still running is ended first, so that what it saves as it ends goes into its own record store.
     */
    public static AppController start(String... lines) throws Exception {
        stop();
        server();
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put("MIDlet-Name", "002_unnamed");
        props.put("MIDlet-Vendor", "MIDlet suite");
        props.put("MIDlet-Version", "3.0.0");
        props.put("MIDlet-1", "002_unnamed, , com.google.googlenav.GoogleNav");
        props.put("ServerAddress", "http://127.0.0.1:" + port + "/glm/mmap");
        props.put("GatewayAddress", "127.0.0.1:" + port);
        props.put("DefaultLatLon", "39781700,-89650100");
        props.put("DefaultZoom", "12");
        for (String line : lines) {
            int colon = line.indexOf(':');
            props.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        jad = new File("target/app.jad");
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        for (Map.Entry<String, String> e : props.entrySet()) {
            out.write(e.getKey() + ": " + e.getValue() + "\n");
        }
        out.close();
        records = null;
        return launch();
    }

    /** Ends the running app and starts it again with the same record store and jad. */
    public static AppController restart() throws Exception {
        stop();
        return launch();
    }

    /**
     * Starts the app and, as the first run of a record store shows the terms, starts it again once
     * the first run's requests (its tiles) are answered.
     */
    public static AppController startOnMap(String... lines) throws Exception {
        AppController first = start(lines);
        waitFor("the first run's tiles", () -> {
            // the app's threads put tiles in the table while this reads it
            synchronized (first.view.getTileCache()) {
                for (Object tile : first.view.getTileCache().values()) {
                    if (((Tile) tile).getSize() == 0) {
                        return false;
                    }
                }
            }
            return true;
        });
        AppController app = restart();
        waitFor("the map", () -> !app.pages.hasState());
        return app;
    }

    /**
     * Ends the running app (destroyApp), if any, once its sender thread waits for requests and the UI
     * thread has run what the last answer queued, and waits until the sender waits again: a phone ends
     * the process here, but in this JVM an envelope still on its way would be answered into the next
     * start (its error shown there, the network remembered or the directions saved in its record store).
     */
    public static void stop() throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet instanceof com.google.googlenav.GoogleNav) {
            Field field = ViewHost.class.getDeclaredField("sender");
            field.setAccessible(true);
            waitFor("the app's last envelope", () -> idle((Thread) field.get(Formatter.app.view)));
            sync();
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            Thread sender = (Thread) field.get(Formatter.app.view);
            waitFor("the ended app's last envelope", () -> idle(sender));
        }
    }

    private static boolean idle(Thread sender) {
        return sender == null || sender.getState() == Thread.State.WAITING;
    }

    /** As org.microemu.app.Headless.main does, but keeping the record store between starts. */
    private static AppController launch() throws Exception {
        final AppController before = Formatter.app;
        // a new process has a new dispatcher and map view (request queue, tile cache, connection)
        Field view = ViewHost.class.getDeclaredField("instance");
        view.setAccessible(true);
        view.set(null, null);
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "com.google.googlenav.GoogleNav", "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (records == null) {
            records = emulator.getRecordStoreManager();
        } else {
            emulator.setRecordStoreManager(records);
        }
        emulator.initMIDlet(true);
        waitFor("the app started", () -> Formatter.app != before && Formatter.app.pages != null);
        sync();
        return Formatter.app;
    }

    public static void waitFor(String what, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(10);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Runs the task on the UI thread after the events queued before it, and waits for it. */
    public static void onUi(final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        display().getDisplay().callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            fail("the UI thread did not run the task");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Waits until the events queued so far have been handled. */
    public static void sync() throws Exception {
        onUi(() -> { });
    }

    /** Presses a game action key (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) or, from '#' up, a character key. */
    public static void key(int key) throws Exception {
        Canvas canvas = Formatter.app.canvas;
        int code = key >= '#' ? key : canvas.getKeyCode(key);
        display().keyPressed(code);
        display().keyReleased(code);
        sync();
    }

    public static void softLeft() throws Exception {
        display().keyPressed(-6);
        display().keyReleased(-6);
        sync();
    }

    public static void softRight() throws Exception {
        display().keyPressed(-7);
        display().keyReleased(-7);
        sync();
    }

    /** Chooses the item of the Menu with the keys, opening the Menu (right soft key) first. */
    public static void pick(Command2 item) throws Exception {
        AppController app = Formatter.app;
        if (!app.commands.isMenuOpen()) {
            softRight();
        }
        Field field = CommandBar.class.getDeclaredField("menu");
        field.setAccessible(true);
        MenuList menu = (MenuList) field.get(app.commands);
        for (int i = 0; i < menu.getItemCount() && menu.getSelectedItem() != item; i++) {
            key(Canvas.DOWN);
        }
        if (menu.getSelectedItem() != item) {
            fail("not in the Menu: " + item.label);
        }
        key(Canvas.FIRE);
    }

    /** The map screen as painted now. */
    public static Image screen() throws Exception {
        final Canvas canvas = Formatter.app.canvas;
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        onUi(() -> Formatter.app.canvas.paint(image.getGraphics()));
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
