import java.util.Hashtable;
import java.util.Vector;

/** A node of a parsed HTML document: a tag name, its attributes, and its children (elements, and text as Strings). */
public abstract class Element {
	String name;
	final Hashtable attributes = new Hashtable();
	final Vector children = new Vector();
	Element parent;

	String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	void add(Object child) {
		if (child instanceof Element)
			((Element) child).parent = this;
		children.addElement(child);
	}
}
