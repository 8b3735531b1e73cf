package com.google.googlenav;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The MIDlet. */
public class GoogleNav extends MIDlet {

    protected void startApp() throws MIDletStateChangeException {
        // gap: create the main controller and its canvas and show it (issue 7)
    }

    protected void pauseApp() {
        // gap: pause the main controller (issue 7)
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // gap: save state and stop the main controller (issue 7)
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void openUrl(String url) throws IOException {
        platformRequest(url);
    }

    public String getClientId() {
        // gap: return the id the server knows this client by
        return "";
    }
}
