/*
 * Builds TextFont styles through the current platform's font factory. Each method fixes only a
 * size, a bold flag and a color, then calls createStyleFor. For methods that take small, a true
 * value picks styleVariant, which is 2 on high-res platforms and 1 otherwise, and false always
 * picks size 1.
 */
package unnamed;

/**
 *
 * Factory for getting fonts with commonly used styles for given devices.
 */
public final class StyleFactory {
	private static final int styleVariant = Platform.isHighRes() ? 2 : 1;

	public static TextFont createPlainStyle(boolean small) {
		int size = small ? styleVariant : 1;
		return createStyleFor(size, false, 0xFF000000);
	}

	public static TextFont createBoldStyle(boolean small) {
		int size = small ? styleVariant : 1;
		return createStyleFor(size, true, 0xFF000000);
	}

	public static TextFont createGrayStyle(boolean small) {
		int size = small ? styleVariant : 1;
		// Unlike createGrayPlain, this variant passes true for bold with the same color.
		return createStyleFor(size, true, 0xFF4B4B4B);
	}

	public static TextFont createDefaultStyle() {
		return createStyleFor(2, false, 0xFF000000);
	}

	public static TextFont createBoldBlack() {
		return createStyleFor(1,true,0xFF000000);
	}
	
	public static TextFont createGrayPlain(boolean small) {
		int size = small ? styleVariant : 1;
		return createStyleFor(size, false, 0xFF4B4B4B);
	}

	public static TextFont createHeaderStyle() {
		return createStyleFor(2, true, 0xFF000000);
	}

	public static TextFont createStyleFor(int size, boolean bold, int color) {
		return Platform.current().fontFactory().createTextStyle(size, bold, false, color, true);
	}
}
