package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** An element of a browser page's document tree: tag, attributes, child elements and text. */
public class Element {

    public Page page;
    public String tag;
    public Element parent;
    public Metrics metrics;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();

    public Element(Page page, String tag, Element parent) {
        this.page = page;
        this.tag = tag;
        this.parent = parent;
        if (parent != null) {
            parent.children.addElement(this);
        }
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    /** A null value removes the attribute. */
    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public int getIntAttribute(String name, int defaultValue) {
        String value = getAttribute(name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public int childCount() {
        return children.size();
    }

    /** 1 for an element child, 0 for a text child. */
    public int childType(int index) {
        return children.elementAt(index) instanceof Element ? 1 : 0;
    }

    public Element child(int index) {
        return (Element) children.elementAt(index);
    }

    public void removeChild(int index) {
        children.removeElementAt(index);
    }

    public void addText(String text) {
        children.addElement(text);
    }

    /** The text of all the text children, nested ones included. */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            sb.append(child instanceof Element ? ((Element) child).getText() : (String) child);
        }
        return sb.toString();
    }

    /** The text of the text child at index. */
    public String textAt(int index) {
        return (String) children.elementAt(index);
    }

    /** The link (an a element with href) this element is part of, or null. */
    public Element getLink() {
        for (Element e = this; e != null; e = e.parent) {
            if ("a".equals(e.tag) && e.hasAttribute("href")) {
                return e;
            }
        }
        return null;
    }

    /** Has the page draw this element's boxes again, as when its link gains or loses the focus. */
    public void invalidate() {
        if (page != null) {
            page.invalidateAll();
        }
    }

    /** True while the focused box of the page is a text of the same link as this element. */
    public boolean isBusy() {
        Element link = getLink();
        if (link == null || page == null) {
            return false;
        }
        Widget focused = page.getFocused();
        return focused instanceof ContentBox && ((ContentBox) focused).container.getLink() == link;
    }
}
