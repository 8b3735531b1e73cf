/**
 * Text component base that requires subclasses to implement limit and name setters.
 */
abstract class AbstractTextSink extends TextComponent {
	public abstract void setLimit(int limit);
	public abstract void setName(String name);
}
