/** Draws and sizes what the look of the theme decides: the combo box, and the scroll bar's width. */
public class LookAndFeel {
	public int getScrollWidth() {
		return 4;
	}

	/** The selected item through the box's renderer, a down arrow on the right, and a frame. */
	public void drawComboBox(GraphicsContext context, ComboBox box) {
		int arrow = box.height / 2;
		DefaultItemModel model = box.getModel();
		Widget item = box.getRenderer().render(model.getItemAt(box.getSelectedIndex()), box.getSelectedIndex(), box.active);
		item.setBounds(0, 0, box.width - arrow - 2, box.height);
		item.paintTree(context);
		context.g.setColor(box.getStyle().fgColor);
		int ax = box.width - arrow - 2, ay = box.height / 2 - arrow / 4;
		context.g.fillTriangle(ax, ay, ax + arrow, ay, ax + arrow / 2, ay + arrow / 2);
		context.drawRect(box.getStyle().fgColor, 0, 0, box.width - 1, box.height - 1);
	}

	/** Room for the widest item and the arrow. */
	public Dimension getComboBoxPreferredSize(ComboBox box) {
		DefaultItemModel model = box.getModel();
		int w = 0, h = box.getRenderer().render("", 0, false).getPreferredHeight();
		for (int i = 0; i < model.getSize(); i++)
			w = Math.max(w, box.getRenderer().render(model.getItemAt(i), i, false).getPreferredWidth());
		return new Dimension(w + h / 2 + 2, h);
	}
}
