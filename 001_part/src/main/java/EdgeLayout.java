/**
 * Places children at the edges by their constraint: "North" at the top and "South" at the bottom
 * at their preferred heights, and the "Center" one in the room between.
 */
public class EdgeLayout extends Layout {
	int layout(Widget container, int width, int height) {
		int top = 0, bottom = height, need = 0;
		Widget center = null;
		for (int i = 0; i < container.children.size(); i++) {
			Widget w = container.childAt(i);
			Object where = container.constraints.elementAt(i);
			if ("North".equals(where)) {
				w.setBounds(0, top, width, w.heightFor(width));
				top += w.height;
				need += w.height;
			} else if ("South".equals(where)) {
				int h = w.heightFor(width);
				bottom -= h;
				w.setBounds(0, bottom, width, h);
				need += h;
			} else {
				center = w;
			}
		}
		if (center != null) {
			need += center.heightFor(width);
			center.setBounds(0, top, width, Math.max(0, bottom - top));
		}
		return Math.max(need, height);
	}
}
