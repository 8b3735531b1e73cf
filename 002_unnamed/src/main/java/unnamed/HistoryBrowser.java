/*
 * Shows pages of markup inside one scrolling view and keeps a back history of them. history holds
 * Page objects and historyIndex points at the one shown, with -1 meaning none. load reuses or
 * builds a page for a gmm: URL, puts it just after the current entry and shows it. Back keys step
 * the index down until the first entry, where the browser deactivates. Other resource kinds come
 * from pages already in history or from glyph icons, or an HttpJob fetches them for the page that
 * asked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class HistoryBrowser extends AbstractPage implements Saveable, PageLoader {

    private Vector history = new Vector();
    private int historyIndex = -1;
    private final Listener3 navigator;
    private Slider view;

    public final int handleInput(InputEvent event) {
        return this.view.hitTestEvent(event);
    }

    public final boolean canHandle(boolean flag) {
        return recordElapsed(this.view);
    }

    private void showPage(Page page) {
        this.view.setContent(page.container);
        refresh();
    }

    public final void onShow() {
    }

    public final void paint(GraphicsContext graphics) {
        this.view.paintIfOverlaps(graphics, 0, 0);
    }

    /**
     * Collapses history to the page shown alone: [A,B,C] at index 1 becomes [B] at index 0. With
     * index -1, the size check empties the history.
     */
    public final void reset() {
        if (this.historyIndex > 0) {
            this.history.setElementAt(this.history.elementAt(this.historyIndex), 0);
            this.historyIndex = 0;
        }
        if (this.history.size() > this.historyIndex + 1) {
            this.history.setSize(this.historyIndex + 1);
        }
    }

    /**
     * Keeps the current entry and at most one after it; e.g. size 5 at index 1 shrinks to 3.
     */
    private void trimForward() {
        if (this.history.size() > this.historyIndex + 2) {
            this.history.setSize(this.historyIndex + 2);
        }
    }

    public final Command2 getLeftCommand() {
        Widget focused = this.view.getIfAttached();
        // SELECT is offered only on non-touch devices, and only when getIfAttached returns a
        // widget that is not a ScrollableContainer.
        if (!Platform.isTouchEnabled() && focused != null && !(focused instanceof ScrollableContainer)) {
            return Settings.SELECT;
        }
        return null;
    }

    public final Command2 getRightCommand() {
        return Settings.CANCEL;
    }

    public final void refresh() {
        // The view is resized to the screen width and getViewHeight(false) before the page is laid
        // out. The page gets the view's available width and an Integer.MAX_VALUE height limit.
        this.view.setBounds(this.view.x, this.view.y, this.factory.screenWidth, this.factory.getViewHeight(false));
        Page page = currentPage();
        if (page != null) {
            ScrollableContainer container = page.container;
            container.setWidth(this.view.getAvailableWidth());
            container.setHeight(this.view.getSegmentCount());
            page.layout(container.getContentWidth(), Integer.MAX_VALUE);
        }
    }

    public final void onHide() {
        // The position is forgotten but the first entry stays, so findCached can still search it.
        this.historyIndex = -1;
        if (this.history.size() > 1) {
            this.history.setSize(1);
        }
    }

    private Page currentPage() {
        if (this.historyIndex >= 0 && this.historyIndex < this.history.size()) {
            return (Page) this.history.elementAt(this.historyIndex);
        }
        return null;
    }

    public final int handleEvent(CharRange key) {
        // Codes 8 and 5 both go back. On the first entry, or with nothing shown, the page
        // deactivates instead. Going back keeps the page just left as the single forward entry.
        if (key.lastCode == 8 || key.lastCode == 5) {
            if (this.historyIndex <= 0) {
                deactivate();
                return -2;
            }
            showPage((Page) this.history.elementAt(--this.historyIndex));
            trimForward();
            return -2;
        }
        if (key.lastCode == 6) {
            // Code 6 is passed to the shown page as a fixed CharRange in place of the original
            // key, so currentPage() must not be null here.
            currentPage().getKeyAction(new CharRange(10, 10, 7, false));
            return -2;
        }
        return this.view.getKeyAction(key);
    }

    public HistoryBrowser(NavigationController controller, MenuListener menu, Listener3 navigator) {
        super(controller, menu);
        this.navigator = navigator;
        this.view = Formatter.createBox(false, false);
        Serializer.register(this);
    }

    public final void load(String url) {
        // The part after http: is kept under a gmm: prefix, so the link loads here rather than
        // externally. With the index reset to -1, the page, new or reused, goes into slot 0.
        if (url.startsWith("http:")) {
            url = new StringBuffer().append("gmm:").append(url.substring(5)).toString();
        }
        this.historyIndex = -1;
        load(null, 1, url, 1, null);
    }

    private Hashtable iconCache;

    private Object findCached(String url, int kind) {
        String httpUrl;
        if (url.startsWith("gmm:")) {
            String s = url.substring(3);
            httpUrl = new StringBuffer().append("http").append(s).toString();
        } else {
            httpUrl = url;
        }
        for (int i = 0; i < this.history.size(); i++) {
            Page page = (Page) this.history.elementAt(i);
            Object result = page.lookup(url, kind, null);
            if (result == null) {
                result = page.lookup(httpUrl, kind, null);
            }
            if (result != null) {
                return result;
            }
        }
        if (kind == 2) {
            String baseUrl = Route.getInstance().getServerAddress();
            if (httpUrl.startsWith(baseUrl)) {
                String suffix = httpUrl.substring(baseUrl.length());
                if (suffix.startsWith("/file/clienticons/")) {
                    String fileName = suffix.substring("/file/clienticons/".length());
                    int dot = fileName.indexOf(46);
                    BitmapImage image;
                    if (dot == -1) {
                        image = null;
                    } else {
                        try {
                            // The file name before the dot is the glyph's character code in hex.
                            Character character = new Character((char) Integer.parseInt(fileName.substring(0, dot), 16));
                            // Icons are cached per character for the life of this browser, so each
                            // glyph is drawn once. A character the glyph provider lacks is not
                            // cached and gives null.
                            if (this.iconCache == null) {
                                this.iconCache = new Hashtable();
                            }
                            image = (BitmapImage) this.iconCache.get(character);
                            if (image == null) {
                                GlyphProvider glyphs = this.factory.glyphProvider;
                                char c = character;
                                if (glyphs.hasGlyph(c)) {
                                    image = Platform.getInstance().getImageFactory().createImage(glyphs.getCharWidth(c), glyphs.getCharAscent(c));
                                    glyphs.drawGlyph(c, image.getCanvas(), 0, 0);
                                    this.iconCache.put(character, image);
                                }
                            }
                        } catch (NumberFormatException e) {
                            image = null;
                        }
                    }
                    if (image != null) {
                        return image;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Kind 1 navigates, and only gmm: URLs stay here; others go to navigator.openExternal. The
     * part before '#' names the page and the part after is an anchor to scroll to. For other
     * kinds, page gets the resource through store when it is cached, or an HttpJob fetches it.
     */
    public final void load(Page page, int source, String url, int kind, byte[] data) {
        if (kind == 1) {
            if (!url.startsWith("gmm:")) {
                this.navigator.openExternal(url);
                return;
            }
            int hash = url.indexOf('#');
            String baseUrl;
            if (hash == -1) {
                baseUrl = url;
            } else {
                baseUrl = url.substring(0, hash);
            }
            Object content = null;
            // Source 2 skips the history and cache lookups, so the page is always built anew and
            // fetched.
            if (source != 2) {
                for (int i = 0; i < this.history.size(); i++) {
                    Page candidate = (Page) this.history.elementAt(i);
                    if (candidate.url.equals(baseUrl) && candidate.loaded) {
                        // A reused page found ahead of the current entry is copied into the slot
                        // just after it, so it becomes the next step forward.
                        if (i > this.historyIndex) {
                            this.history.setElementAt(candidate, this.historyIndex + 1);
                            i = this.historyIndex + 1;
                        }
                        this.historyIndex = i;
                        trimForward();
                        showPage(candidate);
                        if (hash == -1) {
                            if (candidate.getLinkCount() > 0) {
                                candidate.container.scrollToIndex(2);
                                return;
                            }
                            return;
                        }
                        candidate.scrollToAnchor(url.substring(hash + 1));
                        return;
                    }
                }
                content = findCached(baseUrl, 1);
            }
            ScrollableContainer container = Formatter.createPage(this.view);
            container.enabled = true;
            final Page newPage = new Page(container.getContentWidth(), this, baseUrl, container, false);
            newPage.loaded = true;
            try {
                byte[] contentData;
                // With no cached bytes, the page first shows a placeholder body from platform
                // string 498 while the real content is fetched below.
                if (!(content instanceof byte[])) {
                    content = null;
                    contentData = new StringBuffer().append("<html><body>").append(Platform.getString(498)).append("</body></html>").toString().getBytes("UTF-8");
                } else {
                    contentData = (byte[]) content;
                }
                newPage.read(new ByteArrayInputStream(contentData), "UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            container.addChild(newPage);
            // Replaces the old forward entry, or appends one, so the new page always sits at
            // historyIndex, where showPage's refresh lays it out.
            this.historyIndex++;
            if (this.historyIndex < this.history.size()) {
                this.history.setElementAt(newPage, this.historyIndex);
                trimForward();
            } else {
                this.history.addElement(newPage);
            }
            showPage(newPage);
            container.scrollToIndex(2);
            // A null content means the placeholder is showing, so the real page is requested with
            // any post data, and the job fills newPage later. Only cached content scrolls to its
            // anchor at once.
            if (content == null) {
                HttpJob job = new HttpJob(newPage, url, 1);
                job.setPostData(data);
                ViewHost.getInstance().enqueue(job);
                return;
            }
            if (hash != -1) {
                newPage.scrollToAnchor(url.substring(hash + 1));
                return;
            }
        } else {
            Object cached = findCached(url, kind);
            if (cached == null) {
                HttpJob job = new HttpJob(page, url, kind);
                ViewHost.getInstance().enqueue(job);
            } else {
                page.store(url, cached);
            }
        }
    }
}
