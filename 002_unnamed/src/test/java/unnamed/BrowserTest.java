/*
 * Tests the page browser in two ways. Most tests build a Page straight from an HTML string, inside
 * a 200-pixel wide ScrollableContainer. Its loader only records each call in loads, so the
 * resulting layout, focus and requests can be checked with no network. Helpers find widgets by
 * class or text and add parent offsets to get page coordinates. The last test drives the whole app
 * through App: it opens pages from the replacement server, follows links, goes back with the right
 * soft key and fills and sends forms, polling until the wanted page shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-app browser: HTML laid out in boxes, links, forms, and the browser in the app against the server. */
public class BrowserTest {

    private static final String URL = "gmm://host/gmm/page.html";
    /**
     * The key event the tests hand to getKeyAction and handleInput to press select on the focused
     * widget.
     */
    private static final CharRange SELECT = new CharRange(10, 10, 7, false);

    /** The loader calls the page made, each {source, url, kind, body}. */
    private final Vector loads = new Vector();
    /**
     * Set by each call to page(). JUnit makes a new instance for each test, so this and loads
     * start afresh every test.
     */
    private ScrollableContainer container;

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void device() throws Exception {
        Rms.up();
    }

    /** A page read from the HTML as HttpJob.read does, in a 200-pixel wide scrolling container. */
    private Page page(String html) throws Exception {
        // The page's width is taken from this container's content width, so every layout check
        // depends on the 200-pixel width here.
        container = new ScrollableContainer(0, 0, 200, 300, false);
        Page page = new Page(container.getContentWidth(), new PageLoader() {
            public void load(Page p, int source, String url, int kind, byte[] data) {
                loads.addElement(new Object[] {new Integer(source), url, new Integer(kind), data});
            }
        }, URL, container, false);
        // The page is added to its container before read, so it is already in its container as
        // soon as reading begins.
        container.addChild(page);
        // The whole HTML goes in as UTF-8 bytes with that charset named, so entities and text come
        // out as written.
        page.read(new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8");
        return page;
    }

    /** The widgets of the class under w, in document order. */
    private static Vector find(Widget w, Class type, Vector found) {
        // Walks the tree depth first, adding a match before its children. Results therefore follow
        // document order, which the tests' indices such as elementAt(7) rely on.
        if (type.isInstance(w)) {
            found.addElement(w);
        }
        if (w instanceof Container) {
            // Descends through child indices 0 to getColumnCount() - 1 of each Container.
            for (int i = 0; i < ((Container) w).getColumnCount(); i++) {
                find(((Container) w).getChild(i), type, found);
            }
        }
        return found;
    }

    private static ContentBox text(Page page, String text) {
        // Matches only a box whose text is exactly the given string, spaces included ("Name: " and
        // not "Name:"), and returns the first such box in document order.
        Vector boxes = find(page, ContentBox.class, new Vector());
        for (int i = 0; i < boxes.size(); i++) {
            if (((ContentBox) boxes.elementAt(i)).text.equals(text)) {
                return (ContentBox) boxes.elementAt(i);
            }
        }
        // An AssertionError fails the calling test with the missing text named.
        throw new AssertionError("no text " + text);
    }

    /** The position of w on the page. */
    private static int absX(Widget w) {
        // Adds each x offset up the parent chain until it reaches the Page, which counts as 0. A
        // box at x 4 in a container at x 10 on the page gives 14. w must lie under a Page.
        return w instanceof Page ? 0 : w.x + absX(w.parent);
    }

    private static int absY(Widget w) {
        return w instanceof Page ? 0 : w.y + absY(w.parent);
    }

    private Object[] lastLoad() {
        // Vector.lastElement throws if nothing was loaded yet, so callers use this only after an
        // action that loads.
        return (Object[]) loads.lastElement();
    }

    @Test
    public void pageIsLaidOutInLinesBlocksAndTables() throws Exception {
        Page page = page("<html><head><title>T</title><style>.c{text-align:center}</style></head><body>\n"
                + "<p>alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu nu xi omicron pi</p>\n"
                + "<p class=\"c\">mid</p>\n<table><tr><td>one</td><td>two</td></tr></table>\n"
                + "<p>Name: <input name=\"q\" size=\"6\"> <b>bold</b></p></body></html>");
        int width = page.width;
        // The page fills the container's content width.
        assertEquals(container.getContentWidth(), width);

        ContentBox para = text(page, "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu nu xi omicron pi");
        TextFont font = para.getMetrics();
        assertTrue(para.getLineCount() > 1);
        // segments holds three ints per line: two text indices, then the line's x offset. Each
        // line's right edge must stay within the page width.
        for (int i = 0; i < para.segments.length; i += 3) {
            assertTrue("line inside the width",
                    absX(para) + para.segments[i + 2] + font.getTruncatedWidth(para.text, para.segments[i], para.segments[i + 1]) <= width);
        }
        // Each wrapped line takes one font height, so three lines of a 12-pixel font make a
        // 36-pixel box.
        assertEquals(para.getLineCount() * font.getHeight(), para.height);

        ContentBox mid = text(page, "mid");
        assertTrue("blocks stack", absY(mid) >= absY(para) + para.height);
        // Centred within one pixel: on a 200-pixel page a 20-pixel box starts at 90.
        assertEquals("centred", (width - mid.width) / 2, absX(mid), 1);

        ContentBox one = text(page, "one");
        ContentBox two = text(page, "two");
        assertEquals("cells share a row", absY(one), absY(two));
        assertTrue("cells side by side", absX(two) >= absX(one) + one.width);
        assertTrue(absY(one) >= absY(mid) + mid.height);

        FormInput input = (FormInput) find(page, FormInput.class, new Vector()).elementAt(0);
        ContentBox label = text(page, "Name: ");
        // The input's width is size times half the font height plus 2. With size 6 and a 12-pixel
        // font that is 6 * 12 / 2 + 2 = 38.
        assertEquals("size gives the width", 6 * font.getHeight() / 2 + 2, input.width);
        // The field starts after the label's "Name:" text. The allowed error of one space width
        // covers the trailing space.
        assertEquals("the field follows its label", absX(label) + font.stringWidth("Name:"), absX(input), font.charWidth(' '));
        ContentBox bold = text(page, "bold");
        assertTrue(absX(bold) > absX(input) + input.width);
        // The page's height must reach at least the bottom of its last box.
        assertTrue("the page takes the height of its boxes", page.height >= absY(input) + input.height);
    }

    @Test
    public void linksTakeTheFocusAndLoadTheirTarget() throws Exception {
        Page page = page("<p id=\"top\">See <a href=\"terms.html\">the terms</a> or <a href=\"/legal#x\">legal</a> or "
                + "<a href=\"#top\">top</a>.</p>");
        // All three anchors count as links, the in-page "#top" among them. Plain text around them
        // is not interactive.
        assertEquals(3, page.getLinkCount());
        ContentBox terms = text(page, "the terms");
        ContentBox legal = text(page, "legal");
        assertTrue(terms.isInteractive());
        assertFalse(text(page, "See ").isInteractive());

        // Scrolling to index 2 puts the focus on the first link.
        container.scrollToIndex(2);
        assertEquals(terms, page.getFocused());
        // Only the focused link's container reports busy.
        assertTrue(terms.container.isBusy());
        assertFalse(legal.container.isBusy());
        // Select on a link returns -2 and calls the loader with the resolved URL, kind 1.
        assertEquals(-2, page.getKeyAction(SELECT));
        assertEquals("gmm://host/gmm/terms.html", lastLoad()[1]);
        assertEquals(new Integer(1), lastLoad()[2]);

        // Action 2 moves the focus on to the next link. The fragment is kept in the loaded URL.
        assertTrue(container.tryAction(2));
        assertEquals(legal, page.getFocused());
        page.getKeyAction(SELECT);
        assertEquals("gmm://host/legal#x", lastLoad()[1]);
        container.tryAction(2);
        page.getKeyAction(SELECT);
        // "#top" resolves against the page's own URL.
        assertEquals(URL + "#top", lastLoad()[1]);

    }

    @Test
    public void parserMendsLooseHtmlAndLoadsItsResources() throws Exception {
        // Loose HTML: li and p left open, entities &amp; and &#33;, an unquoted attribute, a
        // comment and a cut-off tag at the end.
        Page page = page("<link rel=stylesheet href=\"s.css\"><ul><li>One<li>Two &amp; more&#33;</ul>"
                + "<p>A<p>B<br>C<img src=\"i.png\"><input name=q size=2>D<!-- note --><b");
        assertEquals("One", text(page, "One").container.getText());
        assertEquals("li", text(page, "Two & more!").container.tag);
        assertEquals("ul", text(page, "One").container.parent.tag);
        ContentBox b = text(page, "B");
        ContentBox d = text(page, "D");
        assertEquals("p", b.container.tag);
        // A new p closes the open one instead of nesting inside it.
        assertEquals("the second p is not in the first", "html", b.container.parent.tag);
        assertEquals("img and input hold no content", b.container, d.container);
        assertTrue("br breaks the line", absY(text(page, "C")) > absY(b));

        // Exactly two loads, in document order: the stylesheet with kind 3, then the image with
        // kind 2.
        assertEquals(2, loads.size());
        assertEquals("gmm://host/gmm/s.css", ((Object[]) loads.elementAt(0))[1]);
        assertEquals(new Integer(3), ((Object[]) loads.elementAt(0))[2]);
        assertEquals("gmm://host/gmm/i.png", ((Object[]) loads.elementAt(1))[1]);
        assertEquals(new Integer(2), ((Object[]) loads.elementAt(1))[2]);

        ImageCanvas empty = (ImageCanvas) find(page, ImageCanvas.class, new Vector()).elementAt(0);
        // An image with no data yet takes no width.
        assertEquals(0, empty.width);
        // Storing the image relays the line: the image becomes 30 wide and the input right after
        // it moves along.
        page.store("gmm://host/gmm/i.png", new BitmapImage(Image.createImage(30, 20)));
        ImageCanvas shown = (ImageCanvas) find(page, ImageCanvas.class, new Vector()).elementAt(0);
        assertEquals(30, shown.width);
        FormInput input = (FormInput) find(page, FormInput.class, new Vector()).elementAt(0);
        assertEquals("the image takes its width in the line", absX(shown) + 30, absX(input));

        int x = absX(text(page, "B"));
        // Storing the sheet restyles the page, so B shifts by the 20-pixel margin while the stored
        // image keeps its width.
        page.store("gmm://host/gmm/s.css", "p { margin-left: 20px } /* wider */");
        assertEquals("the sheet applies", x + 20, absX(text(page, "B")));
        assertEquals(30, ((ImageCanvas) find(page, ImageCanvas.class, new Vector()).elementAt(0)).width);
        // Relayout reuses what was stored, so no third load is made.
        assertEquals("resources are not asked for twice", 2, loads.size());
        assertTrue(page.lookup("gmm://host/gmm/i.png", 2, null) instanceof BitmapImage);
        // Lookups match the kind as well as the URL: the image stored as kind 2 is not found as
        // kind 1.
        assertNull(page.lookup("gmm://host/gmm/i.png", 1, null));
    }

    /**
     * The %s placeholder takes the method. The password value holds an entity and the textarea
     * holds a newline, to exercise encoding.
     */
    private static final String FORM = "<form action=\"submit\" method=\"%s\"><input name=\"name\" value=\"Ann Lee\">"
            + "<input type=checkbox name=news value=yes><input type=radio name=map value=roads checked>"
            + "<input type=radio name=map value=sat><select name=country>\n<option value=us selected>US\n"
            + "<option>UK</select><input type=hidden name=h value=1><input type=password name=pw value=\"s&amp;t\">"
            + "<textarea name=note>two\nlines</textarea><input type=submit value=Send></form>";

    /** Checks the box, picks the second radio and the second option, then presses Send. */
    private Object[] submit(String method) throws Exception {
        // Send sits at FormInput index 7, after name, box, two radios, the select, password and
        // textarea.
        Page page = page(FORM.replace("%s", method));
        Vector inputs = find(page, FormInput.class, new Vector());
        assertEquals(-2, ((FormInput) inputs.elementAt(1)).handleInput(SELECT));
        ((FormInput) inputs.elementAt(3)).handleInput(SELECT);
        ((FormInput) inputs.elementAt(4)).handleInput(new CharRange(4, 4, 4, false));
        ((FormInput) inputs.elementAt(7)).handleInput(SELECT);
        return lastLoad();
    }

    private static void assertFields(String query) {
        Vector pairs = new Vector();
        // Order is not checked, only the exact set: seven pairs, with space as +, & as %26 and
        // newline as %0A. The first radio and the Send button are absent.
        String[] parts = Strings.split(query, '&');
        for (int i = 0; i < parts.length; i++) {
            pairs.addElement(parts[i]);
        }
        assertEquals(7, pairs.size());
        String[] expected = {"name=Ann+Lee", "news=yes", "map=sat", "country=UK", "h=1", "pw=s%26t", "note=two%0Alines"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(query, pairs.contains(expected[i]));
        }
    }

    @Test
    public void formSubmitsItsFieldsByGetInTheUrlAndByPostInTheBody() throws Exception {
        // GET reports source 1 with the fields in the query and no body.
        Object[] load = submit("get");
        assertEquals(new Integer(1), load[0]);
        String url = (String) load[1];
        assertTrue(url, url.startsWith("gmm://host/gmm/submit?"));
        assertFields(url.substring(url.indexOf('?') + 1));
        assertNull(load[3]);

        // The uppercase "POST" gives source 2, a URL without a query, and the fields as the UTF-8
        // body.
        load = submit("POST");
        assertEquals(new Integer(2), load[0]);
        assertEquals("gmm://host/gmm/submit", load[1]);
        assertFields(new String((byte[]) load[3], "UTF-8"));
    }

    @Test
    public void aSelectWithoutAChoiceAndControlsOutsideAFormStillWork() throws Exception {
        // The first select has no selected option. The second has no options at all. The radio and
        // Go sit after the form closes.
        Page page = page("<form action=\"submit\"><select name=c>\n<option>US<option>UK</select><select name=e>\n</select>"
                + "<input type=submit value=Send></form><input type=radio name=r value=a><input type=submit value=Go>");
        Vector inputs = find(page, FormInput.class, new Vector());
        CharRange right = new CharRange(4, 4, 4, false);
        Field shows = FormInput.class.getDeclaredField("value");
        shows.setAccessible(true);
        assertEquals("the first option shows until another is chosen", "US", shows.get(inputs.elementAt(0)));
        assertEquals(-2, ((FormInput) inputs.elementAt(0)).handleInput(right));
        // Pressing right on an empty select is handled (-2) but changes nothing.
        assertEquals("a select with no option has nothing to move", -2, ((FormInput) inputs.elementAt(1)).handleInput(right));
        ((FormInput) inputs.elementAt(2)).handleInput(SELECT);
        // The empty select adds no pair, so only c=UK is sent.
        assertEquals("gmm://host/gmm/submit?c=UK", lastLoad()[1]);
        FormInput radio = (FormInput) inputs.elementAt(3);
        assertEquals(-2, radio.handleInput(SELECT));
        assertEquals(-2, radio.handleInput(SELECT));
        assertTrue("a radio outside a form stays checked", radio.element.hasAttribute("checked"));
        ((FormInput) inputs.elementAt(4)).handleInput(SELECT);
        // Only the earlier submit inside the form loaded; Go adds no load.
        assertEquals("a submit outside a form sends nothing", 1, loads.size());
    }

    private static Page shown(HistoryBrowser browser) throws Exception {
        // Reads the browser's current page through the private currentPage; it may be null while
        // nothing shows.
        Method current = HistoryBrowser.class.getDeclaredMethod("currentPage");
        current.setAccessible(true);
        return (Page) current.invoke(browser);
    }

    private static boolean shows(HistoryBrowser browser, String url, String text) throws Exception {
        Page page = shown(browser);
        if (page == null || !page.url.startsWith(url)) {
            return false;
        }
        // Walks the boxes while holding the page's monitor, so the walk does not interleave with
        // other code that locks the same page.
        synchronized (page) {
            Vector boxes = find(page, ContentBox.class, new Vector());
            for (int i = 0; i < boxes.size(); i++) {
                if (((ContentBox) boxes.elementAt(i)).text.equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitShown(final HistoryBrowser browser, final String url, final String text) throws Exception {
        App.waitFor(url + " showing " + text, () -> shows(browser, url, text));
    }

    /** Fire on a text field opens the text box; this types the text there and presses its OK. */
    private static void type(String text) throws Exception {
        App.key(Canvas.FIRE);
        // Fire on a focused field hands the display to a TextBox.
        App.waitFor("the text box", () -> App.current() instanceof TextBox);
        final long shown = System.currentTimeMillis();
        // the box takes no command in its first second
        App.waitFor("a second", () -> System.currentTimeMillis() > shown + 1100);
        final Displayable box = App.current();
        ((TextBox) box).setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // Takes the box's first command as its OK and runs it on the UI thread, as a key press
        // would.
        final Command ok = (Command) ((Vector) commands.invoke(box)).elementAt(0);
        App.onUi(() -> App.display().commandAction(ok, box));
        App.waitFor("the map screen", () -> !(App.current() instanceof TextBox));
    }

    /** Presses the key, and waits while the page scrolls to the newly focused box. */
    private static void keys(final HistoryBrowser browser, int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            App.key(key);
            // Done when scrollY equals the viewport's y shifted left by 8, that is y times 256. A
            // viewport at y 40 needs scrollY 10240.
            App.waitFor("scrolled", () -> shown(browser).container.scrollY == shown(browser).container.scroller.viewport.y << 8);
        }
    }

    @Test
    public void appBrowsesFollowsLinksGoesBackAndSubmitsForms() throws Exception {
        final AppController app = App.startOnMap();
        // The http address is opened through the app's own path. The test then expects the same
        // page under the gmm scheme.
        App.onUi(() -> app.pages.searchSuggest("http://www.google.com/gmm/privacy.html"));
        final HistoryBrowser browser = (HistoryBrowser) app.pages.currentState;
        String gmm = "gmm://www.google.com/gmm/";
        waitShown(browser, gmm + "privacy.html", "Terms of service");
        App.waitFor("the first link focused", () -> shown(browser).getFocused() instanceof ContentBox);
        App.key(Canvas.FIRE);
        // Fire on the first focused link loads terms.html. The right soft key then goes back to
        // privacy.html.
        waitShown(browser, gmm + "terms.html", "privacy notice");
        App.softRight();
        waitShown(browser, gmm + "privacy.html", "Terms of service");
        keys(browser, Canvas.DOWN, 1);
        App.key(Canvas.FIRE);
        waitShown(browser, gmm + "forms.html", "Feedback (GET)");
        App.waitFor("the first field focused", () -> shown(browser).getFocused() instanceof FormInput);
        // The key walk from the name field sets the form. The server's echo must list name Ann
        // Lee, map satellite and country uk, and no subscribe.
        type("Ann Lee");
        keys(browser, Canvas.DOWN, 1);
        App.key(Canvas.FIRE);
        keys(browser, Canvas.DOWN, 2);
        App.key(Canvas.FIRE);
        keys(browser, Canvas.DOWN, 1);
        App.key(Canvas.RIGHT);
        keys(browser, Canvas.DOWN, 1);
        App.key(Canvas.FIRE);
        waitShown(browser, gmm + "submit?", "The server received these fields by GET:");
        String[] fields = {"name", ": Ann Lee", "map", ": satellite", "country", ": uk"};
        for (int i = 0; i < fields.length; i++) {
            assertTrue(fields[i], shows(browser, gmm + "submit?", fields[i]));
        }
        assertFalse(shows(browser, gmm + "submit?", "subscribe"));

        // Back to the forms page. The second form is filled with bob and secret and sent by POST,
        // then the right soft key returns once more.
        App.softRight();
        waitShown(browser, gmm + "forms.html", "Feedback (GET)");
        keys(browser, Canvas.DOWN, 1);
        type("bob");
        keys(browser, Canvas.DOWN, 1);
        type("secret");
        keys(browser, Canvas.DOWN, 2);
        App.key(Canvas.FIRE);
        waitShown(browser, gmm + "submit", "The server received these fields by POST:");
        assertTrue(shows(browser, gmm + "submit", ": bob"));
        assertTrue(shows(browser, gmm + "submit", ": secret"));
        App.softRight();
        waitShown(browser, gmm + "forms.html", "Feedback (GET)");
    }
}
