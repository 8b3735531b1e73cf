/** Places the children of a container inside its width; returns the height they take. */
public abstract class Layout {
	abstract int layout(Widget container, int width, int height);
}
