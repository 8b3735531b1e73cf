/*
 * Builds a scrollable menu from a Directions object. The menu has a header row and one block per
 * distinct job: a label of the entry kind and the job fragment, an optional line holding the job
 * path after schemePrefix, and an optional link button for the job url. setEntries stores the
 * data, onShow and refresh rebuild the whole box each time, and onHide drops it. On action code 7,
 * handleEvent gives the navigator either a "tel:" URI built from a focused path line or the url of
 * a focused LinkButton, and every event except code 8 then reaches the box's own key handling.
 */
package unnamed;

public final class LinkMenuScreen extends AbstractPage {

    private static final TextFont linkFont = StyleFactory.createPlainStyle(false);
    private static final TextFont labelFont  = StyleFactory.createHeaderStyle();
    private static final String schemePrefix = Platform.getString(20);
    private static final String titleText = Platform.getString(5);
    private Directions entries;

    /**
     * Null until buildMenu runs while active, and null again after onHide; paint, canHandle,
     * handleInput and handleEvent all dereference it, so they need a build since the last onHide.
     */
    private OutlinedBox screen;
    private ScrollableContainer form;
    private Listener3 navigator;

    public final void onShow() {
        buildMenu();
    }

    public final void refresh() {
        buildMenu();
    }

    public final void onHide() {
        screen = null;
        form = null;
    }

    public final void paint(GraphicsContext g) {
        screen.paint(g, 0, 0);
    }

    public final boolean canHandle(boolean verbose) {
        return recordElapsed(screen);
    }

    public final int handleInput(InputEvent event) {
        // A hit result of -3 takes the same path as action code 7 through handleEvent, so a tap
        // and the select key open a focused link alike; -2 returns 3 and any other result returns
        // 4.
        switch (screen.hitTestEvent(event)) {
            case -3:
                return handleEvent(CharRange.forIndex(7));
            case -2:
                return 3;
            default:
                break;
        }
        return 4;
    }

    public final void setEntries(Directions entries) {
        // Stored before activating the page; buildMenu reads entries and returns early unless the
        // page is active.
        this.entries = entries;
        super.activate();
    }

    private int contentWidth() {
        return form.getContentWidth();
    }

    public final Command2 getLeftCommand() {
        if (!Platform.hasTouch()) {
            return Settings.SELECT;
        }
        return null;
    }

    public final Command2 getRightCommand() {
        return Settings.CANCEL;
    }

    public LinkMenuScreen(NavigationController controller, Listener3 navigator) {
        super(controller, null);
        this.navigator = navigator;
    }

    private void buildMenu() {
        // When inactive nothing is built, and screen and form keep their previous values.
        if (!active) {
            return;
        }

        screen = Formatter.createBox(false, true);
        form = (ScrollableContainer) screen.getContent();

        // one block per distinct job, even if several entries refer to it
        boolean[] seen = new boolean[entries.getStepCount()];

        ScreenBase.createColoredTextRow(form, titleText, labelFont);

        for (int i = 0; i < entries.getEntryCount(); i++) {
            // seen is sized by getStepCount, so each entry index must be below it. If entries 0
            // and 2 both carry index 1, entry 0 adds the block and entry 2 is skipped; an index
            // whose job is null adds nothing and is not marked.
            int index = ((RouteItem) entries.getEntry(i)).getIndex();
            HttpJob job = entries.getJob(index);
            if (job == null || seen[index]) {
                continue;
            }
            seen[index] = true;
            String kind = Formatter.format(TextItem2.typeNames.lookup(((RouteItem) entries.getEntry(i)).getKind()));
            TextFont font = Platform.fitText(linkFont, kind, 1, 1);
            // The label is the kind text and the job fragment joined by one space, drawn in the
            // font that fitText chose for the kind.
            String label = new StringBuffer().append(kind).append(" ").append(job.fragment).toString();
            form.addChild(new TextItem2(4, 0, contentWidth(), font, label));

            if (!Strings.isEmpty(job.path)) {
                // The prefix marks path lines, and handleEvent later recognises them by how they
                // start.
                String path = Strings.concat(schemePrefix, job.path);
                ScreenBase.createTextItem(form, path, false, TextItem2.DEFAULT_STYLE);
            }

            if (!Strings.isEmpty(job.url)) {
                String url = job.url;
                if (!Strings.isEmpty(url)) {
                    String lowerUrl = url.toLowerCase();
                    if (!lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:")) {
                        url = new StringBuffer().append("http://").append(url).toString();
                    }
                    String[] parts = Screen.splitUrl(url);
                    Widget link = new LinkButton(4, 0, contentWidth(), linkFont, parts[1], parts[0], 4);
                    link.enabled = true;
                    form.appendChild(link);
                }
            }

            // A spacer of 4 follows every block, also one that holds only the label.
            ScreenBase.addSpacer(form, 4);
        }

        // Focus and scroll go to the first interactive child, for example the first link button,
        // if there is one.
        form.focusFirstItem();
    }

    public final int handleEvent(CharRange event) {
        // Code 8 returns 1 at once and is not passed on to the box.
        if (event.lastCode == 8) {
            return 1;
        }
        if (event.lastCode == 7) {
            Widget focused = screen.getContent().getIfAttached();
            // Focused widgets that are not TextItem3 get an empty label, so the prefix test fails for
            // them.
            String label = focused instanceof TextItem3 ? ((TextItem3) focused).getText() : "";

            Widget item = form.getIfAttached();

            // Only the prefix without its last four characters is compared, so with a 10-character
            // prefix the label must start with its first 6. A matching label wins over a focused
            // link button.
            if (label.startsWith(schemePrefix.substring(0, schemePrefix.length() - 4))) {
                DirectionsPanel.logDa("ac");
                // The digitsOnly result of the label is appended after "tel:" and handed to the
                // navigator.
                navigator.open(new StringBuffer().append("tel:").append(Placemark.digitsOnly(label)).toString());
            } else if (item instanceof LinkButton) {
                DirectionsPanel.logDa("al");
                navigator.open(((LinkButton) item).url);
            }
        }
        // Every event except code 8, code 7 included, goes on to the box's key handling, and 3 is
        // returned.
        screen.getKeyAction(event);
        return 3;
    }
}
