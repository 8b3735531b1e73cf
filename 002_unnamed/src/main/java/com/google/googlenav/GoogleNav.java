/*
 * The MIDlet entry point: the first startApp sets up Platform with this MIDlet, builds the
 * AppController and starts its canvas, and later startApp calls resume that controller instead.
 * Pause and destroy go to the controller's pause and stop. The display, platformRequest and the
 * platform name are passed on to the rest of the app.
 */
package com.google.googlenav;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppController;
import unnamed.Platform;

/** The MIDlet. */
public class GoogleNav extends MIDlet {

    private AppController controller;

    protected void startApp() throws MIDletStateChangeException {
        // The controller is null only before the first start.
        if (controller == null) {
            Platform.init(this);
            controller = new AppController(this);
            controller.canvas.start();
        } else {
            controller.resume();
        }
    }

    protected void pauseApp() {
        controller.pause();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        controller.stop();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void openUrl(String url) throws IOException {
        platformRequest(url);
    }

    /** The id the server knows this client by: the device's platform name. */
    public String getClientId() {
        return Platform.getPlatformName();
    }
}
