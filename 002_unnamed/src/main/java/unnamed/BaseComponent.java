package unnamed;

/*
 *
 * Base class for View Controller classes
 *
 * @see ActionListener
 * @see StyleFactory
 * @see LinkButton
 * @see CommandBar
 * @see Settings
 */
public abstract class BaseComponent extends AbstractPage implements ActionListener {
	/**
	 * Key shared by all instances; isWildcardField compares against it statically.
	 */
	private static final String wildcardKey = Platform.getString(366);
	private final String headerKey;
	private final String titleKey;
	public final String primaryStyle;
	public final String fallbackStyle;
	public final TextFont textStyle;
	private Platform factory2;
	public Dialog handle;
	public ScrollableContainer parentNode;
	public OutlinedBox pageModel;

	/**
	 * The wildcard field is marked with '*'.
	 */
	public final Widget createWildcardField(ScrollableContainer container) {
		final TextItem field = createField(container, wildcardKey, false);
		field.setMark('*', true);
		return field;
	}

	public final Widget createHeaderField(ScrollableContainer container) {
		return createField(container, headerKey, false);
	}

	public final TextItem createField(ScrollableContainer container, String key, boolean disabled) {
		return createFieldWithStyle(container, key, disabled, LinkButton.getTextHeight(textStyle));
	}

	public final TextItem createFieldWithStyle(ScrollableContainer container, String key, boolean disabled, int height) {
		return ScreenBase.createItemSized(container, key, disabled, height, TextItem2.DEFAULT_STYLE);
	}

	/**
	 * Controller for a form based screen
	 *
	 * @param headerKey		Key of the item that is used as the header field
	 * @param titleKey		Name key for the title bar
	 * @param primaryStyle	Section to be displayed when line-up is not empty
	 * @param secondaryStyle Section to be displayed when line-up is empty
	 */
	public BaseComponent(NavigationController navigator, MenuListener listener,
			String headerKey, String titleKey, String secondaryStyle, String primaryStyle, CommandBar commandBar) {
		super(navigator, listener);

		this.headerKey = headerKey;
		this.titleKey = titleKey;
		this.fallbackStyle = secondaryStyle;
		this.primaryStyle = primaryStyle;

		final Platform manager = Platform.current();

		this.textStyle = StyleFactory.createPlainStyle(true);
		this.factory2 = manager.derive();
	}

	public void paint(GraphicsContext g) {
		this.pageModel.paint(g, 0, 0);
	}

	public boolean canHandle(boolean b) {
		return recordElapsed(pageModel);
	}

	/**
	 * Throws if headerKey is null.
	 */
	public final boolean isHeaderField(ScrollableContainer container) {
		return headerKey.equals(ScreenBase.getFocusedText(container));
	}

	public static boolean isWildcardField(ScrollableContainer container) {
		return wildcardKey.equals(ScreenBase.getFocusedText(container));
	}

	public static int getIndex(ScrollableContainer container) {
		return container.getContentWidth();
	}

	public final void repaint() {
		updateContent();
	}

	/**
	 * Callback Method
	 *
	 * Deletes the Dialog, parentNode and pageModel.
	 */
	public void onHide() {
		this.handle = null;
		this.parentNode = null;
		this.pageModel = null;
	}

	/**
	 * Creates the dialog for this page.
	 */
	public void onShow() {
		// A new dialog is created on every show; onHide drops the references again.
		this.handle = this.factory2.createDialog(this, this.titleKey, Settings.OK, Settings.BACK);
		this.handle.setDuration(200);
	}

	/** Rebuilds the content and restores the focused index of parentNode */
	public void refresh() {
		if (active) {
			int index = -1;
			if (this.parentNode != null) {
				index = this.parentNode.translateIndex(this.parentNode.getFocusIndex());
			}

			updateContent();

			if (index != -1) {
				parentNode.scrollToIndex(parentNode.translateIndex(index));
			}
		}
	}

	/**
	 * Sets the section and creates a field for every entry of the descriptor.
	 *
	 * @see ScreenBase
	 */
	public final Widget createFields(ScrollableContainer pageModel) {
		final MruList descriptor = getDescriptor();
		final String[] items = descriptor.getAll();

		// The primary style is used when the descriptor has entries, the fallback style otherwise.
		final String sType = (descriptor.size() != 0) ? this.primaryStyle : this.fallbackStyle;
		TextItem result = null;

		ScreenBase.createSimpleLabel(pageModel, sType);

		for (int i = 0; i < items.length; i++) {
			final String key = items[i];
			// The isOptionEnabled result is passed as the disabled flag.
			result = createField(pageModel, key, isOptionEnabled(i));
		}

		return result;
	}

	public abstract void updateContent();

	public abstract MruList getDescriptor();

	/**
	 * Tells whether the field at the given index is created disabled.
	 */
	public abstract boolean isOptionEnabled(int index);
}
