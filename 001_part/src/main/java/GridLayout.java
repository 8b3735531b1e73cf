/**
 * Lays the children out one after another: axis 2 stacks them top to bottom at the full width,
 * axis 1 puts them side by side at their preferred widths.
 */
public class GridLayout extends Layout {
	private final int axis;

	public GridLayout(int axis) {
		this.axis = axis;
	}

	int layout(Widget container, int width, int height) {
		int pos = 0, size = 0;
		for (int i = 0; i < container.children.size(); i++) {
			Widget w = container.childAt(i);
			if (axis == 1) {
				int pw = w.getPreferredWidth();
				w.setBounds(pos, 0, pw, w.getPreferredHeight());
				pos += pw;
				size = Math.max(size, w.height);
			} else {
				w.setBounds(0, pos, width, w.heightFor(width));
				pos += w.height;
				size = pos;
			}
		}
		return size;
	}
}
