import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of the items of its model, painted one under another by its renderer. UP and DOWN move
 * the selection (unless setInputOnFocus(false): then they move the focus on), FIRE or a tap picks
 * the selected item: the click listeners hear of it with eventSource as the source, and with
 * closeOnSelection the popup the list is on closes with its OK command.
 */
public class ListView extends Widget {
	private final DefaultItemModel model;
	private DefaultItemRenderer renderer = new DefaultItemRenderer();
	Object eventSource = this;
	boolean closeOnSelection;
	// Painted over the items by its background painter, when it has one.
	WidgetStyle overlayStyle;
	private boolean inputOnFocus = true;
	private boolean scrollVisible = true;
	private int fixedSelection;
	private int itemGap;
	private int orientation;

	public ListView(DefaultItemModel model) {
		super("List");
		this.model = model;
		setFocusable(true);
	}

	public DefaultItemModel getModel() {
		return model;
	}

	public DefaultItemRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(DefaultItemRenderer renderer) {
		this.renderer = renderer;
	}

	public void setInputOnFocus(boolean inputOnFocus) {
		this.inputOnFocus = inputOnFocus;
	}

	public void setScrollVisible(boolean visible) {
		scrollVisible = visible;
	}

	/** How the selection sits as the list scrolls; the list keeps it and hands it on. */
	public void setFixedSelection(int mode) {
		fixedSelection = mode;
	}

	public int getFixedSelection() {
		return fixedSelection;
	}

	public void setItemGap(int gap) {
		itemGap = gap;
	}

	public int getItemGap() {
		return itemGap;
	}

	/** The list is drawn top to bottom; the orientation is kept and handed on. */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	public ComponentArea getComponentArea() {
		return new ComponentArea(x, y, width, height);
	}

	/** Selects an item; with scroll true the list scrolls to show it. */
	public void selectItemWithFlag(int index, boolean scroll) {
		model.setSelectedIndex(index);
		int top = model.getSelectedIndex() * rowHeight();
		if (scroll && top < scrollY)
			scrollY = top;
		else if (scroll && top + rowHeight() > scrollY + height)
			scrollY = top + rowHeight() - height;
		repaint();
	}

	int rowHeight() {
		return renderer.render("", 0, false).getPreferredHeight() + itemGap;
	}

	public void handleKey(int keyCode) {
		handleKeyPress(keyCode);
	}

	void handleKeyPress(int keyCode) {
		int action = Engine.getInstance().getGameAction(keyCode);
		int next = getSelectedIndex() + (action == Canvas.DOWN ? 1 : action == Canvas.UP ? -1 : 0);
		if (action == Canvas.FIRE)
			pick();
		else if (inputOnFocus && next != getSelectedIndex() && next >= 0 && next < model.getSize())
			selectItemWithFlag(next, true);
		else
			super.handleKey(keyCode);
	}

	public void onPointerPress(int px, int py) {
		int index = (py - getAbsoluteY() + scrollY) / rowHeight();
		if (index < model.getSize()) {
			selectItemWithFlag(index, true);
			pick();
		}
	}

	private void pick() {
		Vector all = listeners;
		ClickEvent event = new ClickEvent(eventSource, -1, -1);
		for (int i = 0; i < all.size(); i++)
			((ClickListener) all.elementAt(i)).handleEvent(event);
		DialogPanel form = getForm();
		if (closeOnSelection && form instanceof PopupWindow)
			((PopupWindow) form).close(((PopupWindow) form).getCommandSet().getOkCommand());
	}

	protected Dimension calcPreferredSize() {
		int w = 0;
		for (int i = 0; i < model.getSize(); i++)
			w = Math.max(w, renderer.render(model.getItemAt(i), i, false).getPreferredWidth());
		return new Dimension(w, model.getSize() * rowHeight());
	}

	public void paint(GraphicsContext context) {
		int row = rowHeight();
		for (int i = 0; i < model.getSize(); i++) {
			Widget item = renderer.render(model.getItemAt(i), i, i == getSelectedIndex());
			item.setBounds(0, i * row - scrollY, width, row - itemGap);
			item.paintTree(context);
		}
		int all = model.getSize() * row;
		if (scrollVisible && all > height) {
			int bar = ThemeManager.getInstance().getLookAndFeel().getScrollWidth();
			context.fillRect(getStyle().fgColor, width - bar, height * scrollY / all, bar, height * height / all);
		}
		if (overlayStyle != null && overlayStyle.getBgPainter() != null)
			overlayStyle.getBgPainter().paint(context, width, height);
	}
}
