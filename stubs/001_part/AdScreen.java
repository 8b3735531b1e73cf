import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the advertising service's AdScreen, which is not rebuilt here: it shows no ad and
 * only lets the MIDlet run. With "showAt" "start" it hands on to WiFiPasswordHacker.startMainApp
 * on a thread of its own (the splash sleeps there), so startApp is not blocked; a later "start"
 * for the same MIDlet (startApp after pauseApp) hands on to resumeMainApp instead. With "end"
 * there is no ad to show, so it returns at once, well within the "timeout".
 */
public class AdScreen {
	private static MIDlet started;

	public AdScreen(MIDlet midlet, Hashtable parameters) {
		if (!"start".equals(parameters.get("showAt")))
			return;
		final WiFiPasswordHacker app = (WiFiPasswordHacker) midlet;
		if (started == midlet) {
			app.resumeMainApp();
			return;
		}
		started = midlet;
		app.constructorMainApp();
		new Thread() {
			public void run() {
				app.startMainApp();
			}
		}.start();
	}
}
