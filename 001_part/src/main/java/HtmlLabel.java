import java.util.Vector;

/**
 * A small HTML view. It knows body (its background-color style), h1 to h6 (large bold), b and
 * strong (bold), and p, div, br and li (line breaks); other tags are skipped. The text is
 * word-wrapped to the label's width.
 */
public class HtmlLabel extends Widget {
	private final Predicate callback;
	// The document as words {String word, TextBuffer font}; null is a line break.
	private final Vector words = new Vector();
	// The words placed at laidWidth: {String word, TextBuffer font, int[] {x, y}}.
	private Vector placed = new Vector();
	private int laidWidth = -1, laidHeight;

	public HtmlLabel(Predicate callback) {
		super("HTMLComponent");
		this.callback = callback;
	}

	/**
	 * html is a whole document, or with fullDocument false the body's content; the tags are read
	 * the same way. encoding and title are not used.
	 */
	public void setHtml(String html, String encoding, String title, boolean fullDocument) {
		words.removeAllElements();
		TextBuffer bold = TextBuffer.create(0, 1, 0), heading = TextBuffer.create(0, 1, 16);
		int boldDepth = 0, headingDepth = 0;
		StringBuffer word = new StringBuffer();
		for (int i = 0; i <= html.length(); i++) {
			char c = i < html.length() ? html.charAt(i) : ' ';
			if ((c == '<' || c <= ' ') && word.length() > 0) {
				TextBuffer font = headingDepth > 0 ? heading : boldDepth > 0 ? bold : getStyle().font;
				words.addElement(new Object[] {word.toString(), font});
				word.setLength(0);
			}
			if (c > ' ' && c != '<') {
				word.append(c);
			} else if (c == '<') {
				int end = html.indexOf('>', i);
				String tag = html.substring(i + 1, end < 0 ? html.length() : end).trim();
				i = end < 0 ? html.length() : end;
				boolean close = tag.startsWith("/");
				String name = (close ? tag.substring(1) : tag).toLowerCase();
				for (int k = 0; k < name.length(); k++)
					if (name.charAt(k) <= ' ' || name.charAt(k) == '/')
						name = name.substring(0, k);
				int step = close ? -1 : 1;
				if (name.equals("b") || name.equals("strong"))
					boldDepth += step;
				if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
					headingDepth += step;
					lineBreak();
				}
				if (name.equals("p") || name.equals("div") || name.equals("br") || name.equals("li"))
					lineBreak();
				int bg = tag.indexOf("background-color:#");
				if (name.equals("body") && !close && bg >= 0)
					getStyle().setBgColor(Integer.parseInt(tag.substring(bg + 18, bg + 24), 16));
			}
		}
		laidWidth = -1;
		repaint();
	}

	private void lineBreak() {
		if (words.size() > 0 && words.lastElement() != null)
			words.addElement(null);
	}

	private void wrap(int w) {
		Vector out = new Vector();
		int pad = getStyle().padding, x = pad, y = pad, lineHeight = 0;
		for (int i = 0; i < words.size(); i++) {
			Object[] word = (Object[]) words.elementAt(i);
			TextBuffer font = word == null ? null : (TextBuffer) word[1];
			int ww = word == null ? 0 : font.measureText((String) word[0]);
			if (x > pad && (word == null || x + ww > w - pad)) {
				x = pad;
				y += lineHeight;
				lineHeight = 0;
			}
			if (word == null)
				continue;
			out.addElement(new Object[] {word[0], font, new int[] {x, y}});
			x += ww + font.measureChar(' ');
			lineHeight = Math.max(lineHeight, font.getHeight());
		}
		placed = out;
		laidWidth = w;
		laidHeight = y + lineHeight + pad;
	}

	protected ItemModel createPeer() {
		int w = width > 0 ? width : Engine.getInstance().getDisplayWidth();
		if (w != laidWidth)
			wrap(w);
		return new ItemModel(w, laidHeight);
	}

	public void registerListener(LayoutContext context) {
		if (width != laidWidth)
			wrap(width);
		Vector words = placed;
		for (int i = 0; i < words.size(); i++) {
			Object[] word = (Object[]) words.elementAt(i);
			int[] at = (int[]) word[2];
			context.drawString((TextBuffer) word[1], (String) word[0], at[0], at[1], getStyle().fgColor);
		}
	}
}
