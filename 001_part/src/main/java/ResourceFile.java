import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource file of themes, in UTF-8 text: a line "[name]" starts a theme, each "key=value" line
 * after it is one of its properties; blank lines and lines starting with '#' are skipped.
 */
public class ResourceFile {
	private final Vector names = new Vector();
	private final Hashtable themes = new Hashtable();

	private ResourceFile() {
	}

	/** Throws IOException when the resource is missing or unreadable. */
	public static ResourceFile open(String path) throws IOException {
		InputStream in = ResourceFile.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException(path + " not found");
		ResourceFile res = new ResourceFile();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		try {
			Hashtable theme = null;
			StringBuffer line = new StringBuffer();
			for (int c = reader.read();; c = reader.read()) {
				if (c != -1 && c != '\n') {
					line.append((char) c);
					continue;
				}
				String s = line.toString().trim();
				line.setLength(0);
				if (s.startsWith("[") && s.endsWith("]")) {
					theme = new Hashtable();
					res.names.addElement(s.substring(1, s.length() - 1));
					res.themes.put(s.substring(1, s.length() - 1), theme);
				} else if (theme != null && s.indexOf('=') > 0 && !s.startsWith("#")) {
					theme.put(s.substring(0, s.indexOf('=')).trim(), s.substring(s.indexOf('=') + 1).trim());
				}
				if (c == -1)
					break;
			}
		} finally {
			reader.close();
		}
		return res;
	}

	public String[] getThemeNames() {
		String[] out = new String[names.size()];
		names.copyInto(out);
		return out;
	}

	public Hashtable getTheme(String name) {
		return (Hashtable) themes.get(name);
	}
}
