/*
 * Clickable link widget for rendered HTML; a link split into parts keeps one root part (parent
 * null) and child parts that point to it. The root owns the child list and the pending-update
 * flag, so any part's activation goes through the root and reaches every part. A click resolves
 * the link text against the target label and either loads a page or jumps to an anchor.
 */
import java.util.Enumeration;
import java.util.Vector;

final class HtmlLink extends Button implements ClickListener {
	private String label;
	private HtmlLabel target;
	private Vector children;
	HtmlLink parent;
	boolean root;
	private boolean pendingUpdate;
	boolean positional;

	// Parts of a split link share the state of their root link.
	public final void setActive(boolean active) {
		// Routing through the parent makes a child part act as its root, so every part shows the
		// same active state.
		if (this.parent != null) {
			this.parent.propagate(active);
			this.parent.superSetActive(active);
		} else {
			propagate(active);
			super.setActive(active);
		}
	}

	private void propagate(boolean active) {
		if (this.parent != null)
			return;
		if (this.children != null) {
			Enumeration elements = this.children.elements();
			while (elements.hasMoreElements()) {
				HtmlLink child = (HtmlLink)elements
						.nextElement();
				child.superSetActive(active);
				child.repaint();
			}
		}
		// Set only through markPending on a root, so the container update happens only for roots
		// that asked for it.
		if (this.pendingUpdate) {
			getContainer().setActive(active);
			getContainer().refresh();
		}
	}

	final void markPending() {
		if (this.parent == null)
			this.pendingUpdate = true;
	}

	public final void handleEvent(ClickEvent event) {
		// A click x of -1 carries no position, so even a positional link then navigates with its
		// plain label.
		if ((!(this.positional)) || (event.getX() == -1))
			navigate(this.target, this.label);
		else {
			// Coordinates are made relative to the link: a click at (130, 60) on a link at (100,
			// 50) with label "map" navigates to "map?30,10".
			int x = event.getX() - getAbsoluteX();
			navigate(this.target,
					new StringBuffer().append(this.label).append("?").append(x)
							.append(",")
							.append(event.getY() - getAbsoluteY())
							.toString());
		}
	}

	static void navigate(HtmlLabel label, String link) {
		boolean allowed = true;
		// resolveUrl runs before the callback is asked, and its return value is dropped here; if
		// the callback refuses, nothing loads.
		if (label.getCallback() != null) {
			Predicate callback = label.getCallback();
			label.resolveUrl(link);
			allowed = callback.isAllowed();
		}
		if (allowed) {
			// A leading "#" means an anchor on the current page: "#top" jumps to anchor "top"
			// without resolving a URL.
			if (!(link.startsWith("#")))
				label.loadPage(label.resolveUrl(link));
			else
				label.goToAnchor(link.substring(1));
		}
	}

	HtmlLink(String text, String label, HtmlLabel target, HtmlLink parent, boolean root) {
		super(text);
		setStyleId("HTMLLink");
		this.label = label;
		this.target = target;
		this.parent = parent;
		this.root = root;
		setBorderPainted(false);
		addClickListener(this);
		// Child parts cannot take focus and are added to the parent's list, which is created on
		// first use.
		if (parent != null) {
			setFocusable(false);
			if (parent.children == null)
				parent.children = new Vector();
			parent.children.addElement(this);
		}
		// The first link built for a target label is recorded on that label; later links leave it
		// unchanged.
		if (target.firstLink == null)
			target.firstLink = this;
	}

	private void superSetActive(boolean active) {
		super.setActive(active);
	}
}
