package unnamed;

/** Base of the app's own screens: a label and a command handler; also splits link URLs for display. */
public abstract class Screen {

    public String label;

    // no menu raises commands to a screen here (AboutScreen, the only one, is handed to none), so there is nothing to act on
    public void handleEvent(Command2 command, Object source) {
    }

    /** Returns {url, text to show}: the text is the URL without its scheme. */
    public static String[] splitUrl(String url) {
        int start = url.indexOf("://");
        String text = start >= 0 ? url.substring(start + 3) : url;
        return new String[] { url, text };
    }
}
