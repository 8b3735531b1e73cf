/** An HtmlLabel's callback: asked before a link is followed. */
public interface Predicate {
	boolean isAllowed();
}
