package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** An HTML page of the in-app browser: its element tree laid out as widgets in a container. */
public class Page extends Container {

    public static int counter;

    public final String url;
    public final PageLoader loader;
    public final ScrollableContainer container;
    public boolean loaded;

    public Page(int width, PageLoader loader, String url, ScrollableContainer container, boolean flag) {
        this.loader = loader;
        this.url = url;
        this.container = container;
        setWidth(width);
    }

    public void read(InputStream in, String encoding) throws IOException {
        // gap: parse the HTML into elements and build their boxes and widgets in this page
    }

    public void layout(int width, int height) {
        // gap: lay the page's boxes out in the width
    }

    public int getLinkCount() {
        // gap: the number of links on the page
        return 0;
    }

    public void scrollToAnchor(String name) {
        // gap: scroll the container to the element with this name or id
    }

    public Object lookup(String url, int kind, Object defaultValue) {
        // gap: the resource of this kind already loaded for url, else defaultValue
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

    public void addStyle(String url, String css) {
        // gap: apply the style sheet and lay the page out again
    }

    public void addImage(String url, BitmapImage image) {
        // gap: show the image in the elements that refer to url
    }

    public void addResource(String url, byte[] data) {
        // gap: keep the resource for the elements that refer to url
    }

    /** The URL of href as seen from this page: absolute, from the host's root, or beside the page. */
    public String resolveUrl(String href) {
        if (href == null) {
            return url;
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
