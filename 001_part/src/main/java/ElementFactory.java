/**
 * Produces elements; create always returns a new DefaultElement.
 */
public final class ElementFactory {
	private static ElementFactory instance;

	public static Element create() {
		return new DefaultElement();
	}

	static {
		instance = new ElementFactory();
	}

	protected ElementFactory() {
	}
}
