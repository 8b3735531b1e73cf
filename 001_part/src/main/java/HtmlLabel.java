import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * A small HTML view. HtmlParser reads the HTML into elements; the label knows body (its
 * background-color style), h1 to h6 (large bold), b and strong (bold), p, div, br and li (line
 * breaks), head, script and style (not shown), and a: with href a link (an HtmlLink for each line
 * it spans), with name an anchor. The text is word-wrapped to the label's width. Following a link
 * asks the callback, then loads the page it resolves to, from the MIDlet's resources or through
 * Connector for a URL with a scheme, or for "#name" scrolls to that anchor.
 */
public class HtmlLabel extends Widget {
	private final Predicate callback;
	// The first link made for the text shown.
	HtmlLink firstLink;
	private String pageUrl;
	// The document as words {String word, ToolkitFont font, Element link or null}; null is a line
	// break, a String an anchor's name.
	private final Vector words = new Vector();
	// The words outside links placed at laidWidth: {String word, ToolkitFont font, int[] {x, y}}.
	private Vector placed = new Vector();
	// anchor name -> Integer y in the label
	final Hashtable anchors = new Hashtable();
	private int laidWidth = -1, laidHeight;

	public HtmlLabel(Predicate callback) {
		super("HTMLComponent");
		this.callback = callback;
	}

	public Predicate getCallback() {
		return callback;
	}

	/**
	 * html is a whole document, or with fullDocument false the body's content; both are read the
	 * same way. encoding and title are not used.
	 */
	public void setHtml(String html, String encoding, String title, boolean fullDocument) {
		Element root;
		try {
			root = new HtmlParser().parse(new InputStreamReader(new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8"));
		} catch (IOException e) {
			root = ElementFactory.create();
			root.name = "";
		}
		synchronized (words) {
			words.removeAllElements();
			walk(root, ToolkitFont.create(0, 1, 0), ToolkitFont.create(0, 1, 16), 0, false, null);
			laidWidth = -1;
		}
		repaint();
	}

	private void walk(Element e, ToolkitFont bold, ToolkitFont heading, int boldDepth, boolean inHeading, Element link) {
		String n = e.name;
		if (n.equals("head") || n.equals("script") || n.equals("style"))
			return;
		boolean h = n.length() == 2 && n.charAt(0) == 'h' && n.charAt(1) >= '1' && n.charAt(1) <= '6';
		boolean block = h || n.equals("p") || n.equals("div") || n.equals("br") || n.equals("li");
		if (n.equals("b") || n.equals("strong"))
			boldDepth++;
		if (n.equals("a") && e.getAttribute("href") != null)
			link = e;
		if (n.equals("a") && e.getAttribute("name") != null)
			words.addElement(e.getAttribute("name"));
		String style = e.getAttribute("style");
		int bg = style == null ? -1 : style.indexOf("background-color:#");
		if (n.equals("body") && bg >= 0)
			getStyle().setBgColor(Integer.parseInt(style.substring(bg + 18, bg + 24), 16));
		if (block)
			lineBreak();
		ToolkitFont font = inHeading || h ? heading : boldDepth > 0 ? bold : getStyle().font;
		for (int i = 0; i < e.children.size(); i++) {
			Object child = e.children.elementAt(i);
			if (child instanceof Element) {
				walk((Element) child, bold, heading, boldDepth, inHeading || h, link);
				continue;
			}
			String text = (String) child;
			for (int start = 0, end = 0; end <= text.length(); end++) {
				if (end < text.length() && text.charAt(end) > ' ')
					continue;
				if (end > start)
					words.addElement(new Object[] {text.substring(start, end), font, link});
				start = end + 1;
			}
		}
		if (block)
			lineBreak();
	}

	private void lineBreak() {
		if (words.size() > 0 && words.lastElement() != null)
			words.addElement(null);
	}

	/** Places the words at width w; a link gets an HtmlLink part on each line it spans. */
	private void wrap(int w) {
		synchronized (words) {
			// another thread may have placed them at this width while this one waited
			if (w == laidWidth)
				return;
			Vector out = new Vector();
			anchors.clear();
			firstLink = null;
			int pad = getStyle().padding, x = pad, y = pad, lineHeight = 0;
			HtmlLink part = null, rootPart = null;
			Element partOf = null;
			Vector pending = new Vector();
			synchronized (children) {
				children.removeAllElements();
				constraints.removeAllElements();
				for (int i = 0; i < words.size(); i++) {
					Object item = words.elementAt(i);
					if (item instanceof String) {
						pending.addElement(item);
						continue;
					}
					Object[] word = (Object[]) item;
					ToolkitFont font = word == null ? null : (ToolkitFont) word[1];
					int ww = word == null ? 0 : font.measureText((String) word[0]);
					boolean newLine = x > pad && (word == null || x + ww > w - pad);
					if (newLine) {
						x = pad;
						y += lineHeight;
						lineHeight = 0;
					}
					if (word == null)
						continue;
					// an anchor is at the line of the word after it
					for (; pending.size() > 0; pending.removeElementAt(0))
						anchors.put(pending.elementAt(0), new Integer(y));
					Element link = (Element) word[2];
					if (link == null) {
						out.addElement(new Object[] {word[0], font, new int[] {x, y}});
					} else if (link == partOf && !newLine) {
						part.setText(part.getText() + " " + word[0]);
						part.width = x + ww - part.x;
					} else {
						part = new HtmlLink((String) word[0], link.getAttribute("href"), this, link == partOf ? rootPart : null, link != partOf);
						if (link != partOf)
							rootPart = part;
						partOf = link;
						part.getStyle().setFont(font);
						part.getStyle().padding = 0;
						add(part, null);
						part.setBounds(x, y, ww, font.getHeight());
					}
					x += ww + font.measureChar(' ');
					lineHeight = Math.max(lineHeight, font.getHeight());
				}
			}
			for (int i = 0; i < pending.size(); i++)
				anchors.put(pending.elementAt(i), new Integer(y));
			placed = out;
			laidWidth = w;
			laidHeight = y + lineHeight + pad;
		}
	}

	protected Dimension calcPreferredSize() {
		int w = width > 0 ? width : Engine.getInstance().getDisplayWidth();
		if (w != laidWidth)
			wrap(w);
		return new Dimension(w, laidHeight);
	}

	public void paint(GraphicsContext context) {
		if (width != laidWidth)
			wrap(width);
		Vector words = placed;
		for (int i = 0; i < words.size(); i++) {
			Object[] word = (Object[]) words.elementAt(i);
			int[] at = (int[]) word[2];
			context.drawString((ToolkitFont) word[1], (String) word[0], at[0], at[1], getStyle().fgColor);
		}
	}

	/**
	 * A link as a page URL: against the page shown, "/x" from its root, "x" and "../x" from its
	 * folder, "#x" on the page itself. A link with a scheme, or any link while no page was loaded,
	 * stays as it is.
	 */
	public String resolveUrl(String link) {
		if (pageUrl == null || link.indexOf("://") > 0)
			return link;
		if (link.startsWith("#"))
			return pageUrl + link;
		int scheme = pageUrl.indexOf("://");
		int start = scheme < 0 ? 0 : pageUrl.indexOf('/', scheme + 3);
		if (start < 0)
			start = pageUrl.length();
		String origin = pageUrl.substring(0, start), path = pageUrl.substring(start);
		path = link.startsWith("/") ? link : path.substring(0, path.lastIndexOf('/') + 1) + link;
		Vector segments = new Vector();
		for (int i = 0, j; i <= path.length(); i = j + 1) {
			j = path.indexOf('/', i);
			if (j < 0)
				j = path.length();
			String segment = path.substring(i, j);
			if (segment.equals("..") && segments.size() > 1)
				segments.removeElementAt(segments.size() - 1);
			else if (!segment.equals(".") && !segment.equals(".."))
				segments.addElement(segment);
		}
		StringBuffer out = new StringBuffer(origin);
		for (int i = 0; i < segments.size(); i++)
			out.append(i > 0 ? "/" : "").append(segments.elementAt(i));
		return out.toString();
	}

	/** Shows the page at url ("#name" after it scrolls to that anchor, else to the top). */
	public void loadPage(String url) {
		int hash = url.indexOf('#');
		String page = hash < 0 ? url : url.substring(0, hash);
		InputConnection connection = null;
		try {
			InputStream in;
			if (page.indexOf("://") > 0)
				in = (connection = (InputConnection) Connector.open(page)).openInputStream();
			else
				in = getClass().getResourceAsStream(page);
			if (in == null)
				throw new IOException(page + " not found");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			in.close();
			pageUrl = page;
			setHtml(new String(bytes.toByteArray(), "UTF-8"), "UTF-8", null, true);
		} catch (IOException e) {
			setHtml("Cannot load " + page, null, null, false);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
		scrollTo(hash < 0 ? null : url.substring(hash + 1));
	}

	/** Scrolls the panel so that the anchor "name" is at the top. */
	public void goToAnchor(String name) {
		scrollTo(name);
	}

	private void scrollTo(String anchor) {
		DialogPanel form = getForm();
		if (form == null)
			return;
		synchronized (form) {
			form.layoutPanel();
			Integer y = anchor == null ? new Integer(0) : (Integer) anchors.get(anchor);
			if (y == null)
				return;
			Widget pane = form.contentPane;
			pane.scrollY = getAbsoluteY() - pane.getAbsoluteY() + pane.scrollY + y.intValue();
			form.layoutPanel();
		}
		repaint();
	}
}
