/** A preferred size, as a widget's createPeer() gives it. */
public class ItemModel {
	final int width, height;

	ItemModel(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
