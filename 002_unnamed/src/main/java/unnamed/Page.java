package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An HTML page of the in-app browser: its element tree laid out as widgets in a container. The
 * network thread fills it while the screen paints it, so the two are kept apart.
 */
public class Page extends Container {

    public static int counter;

    public final String url;
    public final PageLoader loader;
    public final ScrollableContainer container;
    public boolean loaded;
    private Element root;
    private LayoutItem box;
    private int links;
    /** The page's style rules, each a String[] of selector and declarations. */
    private final Vector rules = new Vector();
    /** Loaded style sheets, images and bytes by URL. */
    private final Hashtable resources = new Hashtable();
    private final Hashtable requested = new Hashtable();
    /** Resources to ask the loader for: URL and kind (2 image, 3 style sheet) in turn. */
    private final Vector requests = new Vector();
    private final Hashtable anchors = new Hashtable();
    private final Vector pendingAnchors = new Vector();
    /** Images still loading: the box that stands in for each, and its URL, in turn. */
    private final Vector images = new Vector();

    /** Tags that never hold content. */
    private static final String VOID = " area base br col hr img input link meta param ";
    /** Tags before which an open p ends. */
    private static final String BLOCKS = " p div ul ol dl li table h1 h2 h3 h4 h5 h6 form pre blockquote hr center address ";

    public Page(int width, PageLoader loader, String url, ScrollableContainer container, boolean flag) {
        this.loader = loader;
        this.url = url;
        this.container = container;
        setWidth(width);
    }

    /**
     * Parses the HTML into elements, styles them and builds their boxes in this page, in place of
     * what the page held before; then lays them out and asks the loader for the style sheets and
     * images the page refers to. A tag or comment left open at the end ends the page there.
     */
    public synchronized void read(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        Bounds parser = new Bounds(new String(bytes.toByteArray(), encoding));
        root = new Element(this, "html", null);
        links = 0;
        rules.removeAllElements();
        requested.clear();
        Element current = root;
        try {
            for (int token = parser.next(); token != Bounds.END; token = parser.next()) {
                if (token == Bounds.TEXT) {
                    // text between a select's options is not kept, so its children are options
                    if (!"select".equals(current.tag)) {
                        current.addText(parser.text);
                    }
                } else if (token == Bounds.END_TAG) {
                    for (Element e = current; e != root; e = e.parent) {
                        if (e.tag.equals(parser.name)) {
                            current = e.parent;
                            break;
                        }
                    }
                } else {
                    String tag = parser.name;
                    Element e = root;
                    if (!tag.equals("html")) {
                        while (current != root && closes(current.tag, tag)) {
                            current = current.parent;
                        }
                        e = new Element(this, tag, current);
                    }
                    for (Enumeration names = parser.attributes.keys(); names.hasMoreElements();) {
                        String name = (String) names.nextElement();
                        e.setAttribute(name, (String) parser.attributes.get(name));
                    }
                    if ("a".equals(tag) && e.hasAttribute("href")) {
                        links++;
                    }
                    if (e != root && !parser.empty && VOID.indexOf(" " + tag + " ") == -1) {
                        current = e;
                    }
                }
            }
        } catch (ParseException e) {
        }
        collect(root);
        build();
        layout(width, Integer.MAX_VALUE);
        request();
    }

    /** Whether the start of tag ends the open element, as HTML leaves p, li, option, dt, dd and table parts open. */
    private static boolean closes(String open, String tag) {
        if (open.equals("p")) {
            return BLOCKS.indexOf(" " + tag + " ") != -1;
        } else if (open.equals("li") || open.equals("option") || open.equals("tr")) {
            return tag.equals(open);
        } else if (open.equals("dt") || open.equals("dd")) {
            return tag.equals("dt") || tag.equals("dd");
        } else if (open.equals("td") || open.equals("th")) {
            return tag.equals("td") || tag.equals("th") || tag.equals("tr");
        }
        return false;
    }

    /** Takes the rules of style elements, and asks for the style sheets of link elements. */
    private void collect(Element e) {
        if ("style".equals(e.tag)) {
            Metrics.parseSheet(e.getText(), rules);
        } else if ("link".equals(e.tag) && e.getAttribute("href") != null
                && ("" + e.getAttribute("rel")).toLowerCase().indexOf("stylesheet") != -1) {
            request(resolveUrl(e.getAttribute("href")), 3);
        }
        for (int i = 0; i < e.childCount(); i++) {
            if (e.childType(i) == 1) {
                collect(e.child(i));
            }
        }
    }

    private void request(String resource, int kind) {
        if (requested.get(resource) == null) {
            requested.put(resource, resource);
            requests.addElement(resource);
            requests.addElement(new Integer(kind));
        }
    }

    private void request() {
        Vector asked = new Vector();
        for (int i = 0; i < requests.size(); i++) {
            asked.addElement(requests.elementAt(i));
        }
        requests.removeAllElements();
        for (int i = 0; i < asked.size(); i += 2) {
            loader.load(this, 1, (String) asked.elementAt(i), ((Integer) asked.elementAt(i + 1)).intValue(), null);
        }
    }

    /** Styles the elements and builds the page's box tree anew. */
    private void build() {
        removeAll();
        anchors.clear();
        pendingAnchors.removeAllElements();
        images.removeAllElements();
        style(root, null);
        box = new LayoutItem(root, new boolean[] {false, true});
        box.parent = this;
        children.addElement(box);
    }

    /**
     * The browser's rules, then the page's, then the align and width attributes and the style
     * attribute make the element's style; the inherited properties pass on to its children.
     */
    private void style(Element e, Metrics parent) {
        Metrics m = new Metrics(parent);
        Vector[] sheets = {Metrics.DEFAULT_RULES, rules};
        for (int k = 0; k < sheets.length; k++) {
            for (int i = 0; i < sheets[k].size(); i++) {
                String[] rule = (String[]) sheets[k].elementAt(i);
                if (Metrics.matches(rule[0], e)) {
                    m.apply(rule[1]);
                }
            }
        }
        String align = e.getAttribute("align");
        if (align != null && !"img".equals(e.tag) && !"table".equals(e.tag)) {
            m.set("text-align", align.toLowerCase());
        }
        String width = e.getAttribute("width");
        if (width != null && ("td".equals(e.tag) || "th".equals(e.tag) || "table".equals(e.tag))) {
            m.set("width", width.toLowerCase());
        }
        if (e.getAttribute("style") != null) {
            m.apply(e.getAttribute("style"));
        }
        e.metrics = m;
        for (int i = 0; i < e.childCount(); i++) {
            if (e.childType(i) == 1) {
                style(e.child(i), m);
            }
        }
    }

    /** The box of an img element: its image when loaded, else an empty box that addImage fills. */
    Widget createImage(Element e) {
        String src = e.getAttribute("src");
        Object image = src == null ? null : resources.get(resolveUrl(src));
        if (image instanceof BitmapImage) {
            return new ImageCanvas((BitmapImage) image);
        }
        ImageCanvas empty = new ImageCanvas(null);
        if (src != null) {
            images.addElement(empty);
            images.addElement(resolveUrl(src));
            request(resolveUrl(src), 2);
        }
        return empty;
    }

    /** Keeps the id (or an a element's name) of the element for the next box placed. */
    void anchor(Element e) {
        String name = e.getAttribute("id");
        if (name == null && "a".equals(e.tag)) {
            name = e.getAttribute("name");
        }
        if (name != null) {
            pendingAnchors.addElement(name);
        }
    }

    /** The box placed next after anchor elements becomes their target. */
    void placed(Widget widget) {
        for (int i = 0; i < pendingAnchors.size(); i++) {
            anchors.put(pendingAnchors.elementAt(i), widget);
        }
        pendingAnchors.removeAllElements();
    }

    /** Lays the page's boxes out in the width; the page takes their height. */
    public synchronized void layout(int width, int height) {
        if (box != null && width > 0) {
            box.setPosition(0, 0);
            box.relayout(width, null, false);
            setSize(width, box.height);
        }
    }

    /** Lays the boxes out again first when a change (a form control's new value, an image) left them invalid. */
    public synchronized void paint(GraphicsContext g, int x, int y) {
        if (box != null && !box.valid) {
            layout(width, Integer.MAX_VALUE);
        }
        super.paint(g, x, y);
    }

    /** The widget at the end of the page's chain of focused children. */
    public Widget getFocused() {
        Widget widget = this;
        while (widget instanceof Container && ((Container) widget).getSelected() != null) {
            widget = ((Container) widget).getSelected();
        }
        return widget;
    }

    /** A key goes to the focused box first; select on a link that leaves it then loads the link's target. */
    public synchronized int getKeyAction(CharRange key) {
        int result = super.getKeyAction(key);
        if (result == -1 && key.lastCode == 7) {
            Widget focused = getFocused();
            Element link = focused instanceof ContentBox ? ((ContentBox) focused).container.getLink() : null;
            // the terms page of HelpScreen has no loader: its links lead nowhere
            if (link != null && loader != null) {
                loader.load(this, 1, resolveUrl(link.getAttribute("href")), 1, null);
                return -2;
            }
        }
        return result;
    }

    public int getLinkCount() {
        return links;
    }

    /** Scrolls the container to the element with this id or name, and focuses it if it takes the focus. */
    public void scrollToAnchor(String name) {
        Widget target = (Widget) anchors.get(name);
        if (target != null) {
            container.scrollToAndFocus(target);
        }
    }

    /** The resource loaded for url if it is of the kind (1 bytes, 2 an image, 3 a style sheet), else defaultValue. */
    public Object lookup(String url, int kind, Object defaultValue) {
        Object resource = resources.get(url);
        if (kind == 1 ? resource instanceof byte[] : kind == 2 ? resource instanceof BitmapImage : resource instanceof String) {
            return resource;
        }
        return defaultValue;
    }

    /** Adds a loaded resource: a style sheet, an image or raw bytes. */
    public void store(String url, Object resource) {
        if (resource instanceof String) {
            addStyle(url, (String) resource);
        } else if (resource instanceof BitmapImage) {
            addImage(url, (BitmapImage) resource);
        } else {
            addResource(url, (byte[]) resource);
        }
    }

    /** Applies the style sheet: the page is styled, built and laid out again. */
    public synchronized void addStyle(String url, String css) {
        resources.put(url, css);
        Metrics.parseSheet(css, rules);
        if (root != null) {
            build();
            layout(width, Integer.MAX_VALUE);
            request();
        }
    }

    /** Shows the image in the img elements that refer to url, and lays the page out again. */
    public synchronized void addImage(String url, BitmapImage image) {
        resources.put(url, image);
        for (int i = images.size() - 2; i >= 0; i -= 2) {
            if (url.equals(images.elementAt(i + 1))) {
                Widget empty = (Widget) images.elementAt(i);
                ImageCanvas shown = new ImageCanvas(image);
                shown.parent = empty.parent;
                empty.parent.children.setElementAt(shown, empty.parent.indexOf(empty));
                ((LayoutItem) empty.parent).invalidate();
                images.removeElementAt(i + 1);
                images.removeElementAt(i);
            }
        }
        layout(width, Integer.MAX_VALUE);
    }

    /** Keeps the bytes for url; a page kept this way opens without a request. */
    public void addResource(String url, byte[] data) {
        resources.put(url, data);
    }

    /** The URL of href as seen from this page: absolute, from the host's root, or beside the page. */
    public String resolveUrl(String href) {
        if (href == null) {
            return url;
        }
        if (href.startsWith("#")) {
            return url + href;
        }
        int colon = href.indexOf(':');
        int slash = href.indexOf('/');
        if (colon > 0 && (slash == -1 || colon < slash)) {
            return href;
        }
        int start = url.indexOf("//");
        int root = url.indexOf('/', start == -1 ? 0 : start + 2);
        if (href.startsWith("/")) {
            return (root == -1 ? url : url.substring(0, root)) + href;
        }
        int query = url.indexOf('?');
        String path = query == -1 ? url : url.substring(0, query);
        int dir = path.lastIndexOf('/');
        if (dir < root || root == -1) {
            return path + "/" + href;
        }
        return path.substring(0, dir + 1) + href;
    }
}
