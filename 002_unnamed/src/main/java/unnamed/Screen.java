package unnamed;

/** Base of the app's own screens: a label and a command handler; also splits link URLs for display. */
public abstract class Screen {

    public String label;

    public void handleEvent(Command2 command, Object source) {
        // gap: act on the command this screen's menu raised (the job that owns the screen fills it)
    }

    /** Returns {url, text to show}: the text is the URL without its scheme. */
    public static String[] splitUrl(String url) {
        int start = url.indexOf("://");
        String text = start >= 0 ? url.substring(start + 3) : url;
        return new String[] { url, text };
    }
}
