package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Brings up MicroEmulator's headless emulator in this JVM (record stores in memory) unless a MIDlet
 * already runs, so that the record store and the device work in tests; this MIDlet does nothing.
 */
public final class Rms extends MIDlet {

    static synchronized void up() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", Rms.class.getName() });
            long end = System.currentTimeMillis() + 20000;
            while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
