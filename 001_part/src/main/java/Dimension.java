/** A preferred size, as a widget's calcPreferredSize() gives it. */
public class Dimension {
	final int width, height;

	Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
