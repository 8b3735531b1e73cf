/** A click on a widget or a fired command; x and y are the tap's screen position, or -1 for a key. */
public class ClickEvent {
	private final Object source;
	private final int x, y;

	public ClickEvent(Object source, int x, int y) {
		this.source = source;
		this.x = x;
		this.y = y;
	}

	public Object getSource() {
		return source;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
