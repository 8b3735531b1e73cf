import java.util.Vector;

/** The items of a ListView and which one is selected (-1: none). */
public class DefaultItemModel {
	private final Vector items = new Vector();
	private int selectedIndex = -1;

	public DefaultItemModel() {
	}

	/** Adds an item; the first one added becomes the selection. */
	public void addItem(Object item) {
		items.addElement(item);
		if (selectedIndex < 0)
			selectedIndex = 0;
	}

	public Object getItemAt(int index) {
		return index < 0 || index >= items.size() ? null : items.elementAt(index);
	}

	public int getSize() {
		return items.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = Math.max(-1, Math.min(index, items.size() - 1));
	}
}
