import java.io.IOException;
import java.io.Reader;

/**
 * Reads HTML into a tree of Elements, one char at a time through a CharReader: tags with their
 * attributes, and text with the entities amp, lt, gt, quot, apos, nbsp and &#n; read. Comments
 * and declarations are skipped. br, img, hr, meta, input and link take no children; a closing
 * tag closes the nearest open element of its name.
 */
final class HtmlParser {
	// What CharReader gives at the end of the input.
	private static final char EOF = '\uFFFF';
	private static final String EMPTY = " br img hr meta input link ";
	private CharReader in;

	/** The document's root element (name ""), whose children are the top-level nodes. */
	Element parse(Reader reader) throws IOException {
		in = new CharReader(this, reader);
		Element root = ElementFactory.create();
		root.name = "";
		Element open = root;
		StringBuffer text = new StringBuffer();
		for (char c = in.readChar(); c != EOF; c = in.readChar()) {
			if (c == '&') {
				text.append(entity());
				continue;
			}
			if (c != '<') {
				text.append(c);
				continue;
			}
			if (text.length() > 0)
				open.add(text.toString());
			text.setLength(0);
			c = in.readChar();
			if (c == '!' || c == '?') {
				skipDeclaration();
			} else if (c == '/') {
				String name = name();
				skipTo('>');
				for (Element e = open; e != root; e = e.parent) {
					if (e.name.equals(name)) {
						open = e.parent;
						break;
					}
				}
			} else {
				in.pushback = c;
				Element e = ElementFactory.create();
				e.name = name();
				boolean closed = attributes(e);
				open.add(e);
				if (!closed && EMPTY.indexOf(" " + e.name + " ") < 0)
					open = e;
			}
		}
		if (text.length() > 0)
			open.add(text.toString());
		return root;
	}

	private String name() throws IOException {
		StringBuffer b = new StringBuffer();
		char c;
		while ((c = in.readChar()) != EOF && c > ' ' && c != '>' && c != '/' && c != '=')
			b.append(c);
		in.pushback = c;
		return b.toString().toLowerCase();
	}

	/** Reads the attributes up to '>'; true when the tag ends with "/>". */
	private boolean attributes(Element e) throws IOException {
		boolean closed = false;
		for (;;) {
			char c = in.readChar();
			if (c == EOF || c == '>')
				return closed;
			closed = c == '/';
			if (c <= ' ' || c == '/')
				continue;
			in.pushback = c;
			String key = name();
			while ((c = in.readChar()) != EOF && c <= ' ') {
			}
			if (c != '=') {
				in.pushback = c;
				e.attributes.put(key, "");
				continue;
			}
			while ((c = in.readChar()) != EOF && c <= ' ') {
			}
			StringBuffer value = new StringBuffer();
			char quote = c == '"' || c == '\'' ? c : 0;
			if (quote == 0)
				in.pushback = c;
			while ((c = in.readChar()) != EOF && (quote != 0 ? c != quote : c > ' ' && c != '>'))
				value.append(c);
			if (quote == 0)
				in.pushback = c;
			e.attributes.put(key, value.toString());
		}
	}

	private String entity() throws IOException {
		StringBuffer b = new StringBuffer();
		char c;
		while ((c = in.readChar()) != EOF && c != ';' && b.length() < 10 && (c == '#' || Character.isDigit(c)
				|| Character.isLowerCase(c) || Character.isUpperCase(c)))
			b.append(c);
		String name = b.toString();
		if (c != ';') {
			in.pushback = c;
			return "&" + name;
		}
		String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp"};
		String chars = "&<>\"'\u00a0";
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return chars.substring(i, i + 1);
		try {
			if (name.startsWith("#x"))
				return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
			if (name.startsWith("#"))
				return String.valueOf((char) Integer.parseInt(name.substring(1)));
		} catch (NumberFormatException e) {
		}
		return "&" + name + ";";
	}

	private void skipDeclaration() throws IOException {
		char c = in.readChar();
		if (c != '-') {
			in.pushback = c;
			skipTo('>');
			return;
		}
		// a comment: up to "-->"
		int dashes = 0;
		while ((c = in.readChar()) != EOF && !(c == '>' && dashes >= 2))
			dashes = c == '-' ? dashes + 1 : 0;
	}

	private void skipTo(char end) throws IOException {
		char c;
		while ((c = in.readChar()) != EOF && c != end) {
		}
	}
}
