import java.util.Hashtable;

/**
 * Holds the theme's properties and gives each UIID its first style from them: "UIID.bgColor" and
 * "UIID.fgColor", hex colours. A theme constant "@name" is "true" or "false".
 */
public class ThemeManager {
	private static final ThemeManager instance = new ThemeManager();
	private Hashtable props = new Hashtable();
	private final LookAndFeel lookAndFeel = new LookAndFeel();

	public static ThemeManager getInstance() {
		return instance;
	}

	public void setThemeProps(Hashtable props) {
		this.props = props;
	}

	public WidgetStyle getComponentStyle(String uiid) {
		WidgetStyle style = new WidgetStyle();
		style.bgColor = color(uiid + ".bgColor", style.bgColor);
		style.fgColor = color(uiid + ".fgColor", style.fgColor);
		return style;
	}

	/** The theme's constant "@key", or dflt when the theme has none. */
	public boolean isThemeConstant(String key, boolean dflt) {
		String value = (String) props.get("@" + key);
		return value == null ? dflt : value.trim().equals("true");
	}

	public LookAndFeel getLookAndFeel() {
		return lookAndFeel;
	}

	private int color(String key, int dflt) {
		String value = (String) props.get(key);
		return value == null ? dflt : Integer.parseInt(value.trim(), 16);
	}
}
