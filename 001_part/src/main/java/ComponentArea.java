/** A rectangle of a widget: its position in its parent and its size. */
public class ComponentArea {
	final int x, y, width, height;

	ComponentArea(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
