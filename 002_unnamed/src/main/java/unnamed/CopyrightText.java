package unnamed;

/**
 * Every value is computed once, when the class loads.
 */
public final class CopyrightText {
	public static final String NOTICE = Platform.getString(37);
	public static final String YEAR = "\u00a92008";
	public static final String COPYRIGHT = YEAR + " Example Corp.";
	public static final String LABEL = Strings.format(Platform.getLabel(1), "");

	public CopyrightText() {
	}
}
