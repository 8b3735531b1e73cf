/*
 * Shows one selected item of a list model and, on the fire key or a pointer press, opens a popup
 * list over the same model and renderer for choosing another item. The constructor and setUIID
 * derive the renderer's and focus component's UIIDs from the box's own UIID, so a theme can style
 * the closed box, its items and its focus by suffixed names. showPopup builds the list through
 * createPopupList and picks one of three placements from the spinner flag and theme constants. It
 * then takes the command the popup returns and restores the earlier selection when that command is
 * cancel. Painting and preferred size come from the current look and feel.
 */
import javax.microedition.lcdui.Canvas;

public class ComboBox extends ListView {
    /**
     * When true, showPopup styles the list as a spinner that slides in at the bottom of the
     * display instead of a dropdown anchored to the box.
     */
    private boolean showSpinner = false;
    /**
     * Class-wide default that each new instance copies into actionsEnabled when it is constructed;
     * changing it later leaves boxes already built unchanged.
     */
    private static boolean defaultEnabled = true;
    /**
     * Decides whether the popup gets OK and cancel commands, and is copied into
     * DialogPanel.commandsInPopup while the popup is showing.
     */
    private boolean actionsEnabled;

    public ComboBox() {
        this(new DefaultItemModel());
    }

    /**
     * Takes the model so the public no-argument constructor can pass a fresh DefaultItemModel; it
     * hides item numbers and sets ComboBoxItem and ComboBoxFocus to match the base UIID ComboBox,
     * the same naming that setUIID applies.
     */
    private ComboBox(final DefaultItemModel model) {
        super(model);
        this.actionsEnabled = ComboBox.defaultEnabled;
        // super.setUIID is called here rather than this.setUIID, so the renderer and focus IDs are
        // set explicitly below with fixed names.
        super.setUIID("ComboBox");
        super.getRenderer().setShowNumbers(false);
        this.setInputOnFocus(false);
        this.setScrollVisible(false);
        this.setFixedSelection(1);
        // Only a renderer that is a Widget gets its own UIID, while the focus component is styled
        // whenever it is present.
        if (this.getRenderer() instanceof Widget) {
            this.getRenderer().setUIID("ComboBoxItem");
        }
        if (this.getRenderer().getFocusComponent() != null) {
            this.getRenderer().getFocusComponent().setUIID("ComboBoxFocus");
        }
    }

    /**
     * Keeps renderer styling in step with the box: for an id of Foo, a Widget renderer becomes
     * FooItem and a non-null focus component becomes FooFocus.
     */
    public final void setUIID(final String id) {
        super.setUIID(id);
        if (this.getRenderer() instanceof Widget) {
            this.getRenderer().setUIID(id + "Item");
        }
        if (this.getRenderer().getFocusComponent() != null) {
            this.getRenderer().getFocusComponent().setUIID(id + "Focus");
        }
    }

    protected final void reset() {
    }

    /**
     * Returns the box's existing component area instead of building a new renderer.
     */
    protected final ComponentArea createItemRenderer() {
        return this.getComponentArea();
    }

    public final void selectIndex(final int index) {
        super.selectItemWithFlag(index, false);
    }

    /**
     * Whatever scroll value the caller passes, false is forwarded to the superclass, the same call
     * selectIndex makes.
     */
    public final void selectItemWithFlag(final int index, final boolean scroll) {
        super.selectItemWithFlag(index, false);
    }

    /**
     * The inherited range and selection-change callbacks are overridden as no-ops on the closed
     * box.
     */
    public final void onSelectionRange(final int[] array, final int[] array2) {
    }

    public final void onSelectionChanged(final int[] array, final int[] array2) {
    }

    protected final void showPopup() {
        final ListView list = this.createPopupList();
        // Sharing the listener collection and setting eventSource to this makes events raised by
        // the popup list carry the combo box as their source; closeOnSelection lets a pick dismiss
        // the popup.
        list.listeners = this.listeners;
        list.eventSource = this;
        list.closeOnSelection = true;
        final DialogPanel form;
        // The form's tint is saved and set to 0 while the popup is up, then restored from
        // tintColor after the popup returns.
        final int tintColor = (form = this.getForm()).getTintColor();
        form.setTintColor(0);
        final ComboBox comboBox = this;
        final PopupWindow popupWindow;
        (popupWindow = new PopupWindow(comboBox.getUIID() + "Popup", comboBox.getUIID() + "PopupTitle")).setScrollable(false);
        popupWindow.getContentPane().setTensile(false);
        popupWindow.setTensile(false);
        popupWindow.getContentPane().setUIID("PopupContentPane");
        popupWindow.setDisposeOnOutsideTap(true);
        popupWindow.setTransitionIn(Transitions.empty());
        popupWindow.setTransitionOut(Transitions.empty());
        popupWindow.setLayout(new EdgeLayout());
        popupWindow.addComponent("Center", list);
        final PopupWindow popupWindow2 = popupWindow;
        // Captured before the popup shows so that a cancel result can reselect this index
        // afterwards.
        final int selectedIndex = this.getSelectedIndex();
        // A class-wide flag that is set only while this popup is showing and reset to false once
        // it returns.
        DialogPanel.commandsInPopup = this.actionsEnabled;
        final PopupWindow popupWindow3 = popupWindow2;
        if (ThemeManager.getInstance().isThemeConstant("popupTitleBool", false)) {
            final ComboBox comboBox2 = comboBox;
        }
        // Command layout depends on the device. With a third soft button, only cancel is added,
        // and only as a body button when the theme asks for it. Otherwise OK and cancel are both
        // added, in an order that follows whether the soft buttons are reversed.
        if (comboBox.actionsEnabled) {
            popupWindow3.setBackCommand(popupWindow3.getCommandSet().getCancelCommand());
            if (Engine.getInstance().hasThirdSoftButton()) {
                if (ThemeManager.getInstance().isThemeConstant("popupCancelBodyBool", false)) {
                    popupWindow3.setButtonCommands(new Command[] { popupWindow3.getCommandSet().getCancelCommand() });
                }
            }
            else if (Engine.getInstance().isReverseSoftButtons()) {
                popupWindow3.addCommand(popupWindow3.getCommandSet().getOkCommand());
                popupWindow3.addCommand(popupWindow3.getCommandSet().getCancelCommand());
            }
            else {
                popupWindow3.addCommand(popupWindow3.getCommandSet().getCancelCommand());
                popupWindow3.addCommand(popupWindow3.getCommandSet().getOkCommand());
            }
        }
        Command result;
        // The spinner's top inset is the display height minus the title's preferred height, so the
        // popup fills only a strip at the bottom and slides in and out.
        if (comboBox.showSpinner) {
            list.setFixedSelection(12);
            list.setUIID("Spinner");
            list.overlayStyle = ThemeManager.getInstance().getComponentStyle("SpinnerOverlay");
            list.overlayStyle.setMargin(0, 0, 0, 0);
            list.setTensile(false);
            final WidgetStyle overlayStyle = list.overlayStyle;
            // An overlay painter is installed only when the themed SpinnerOverlay style has no
            // background painter, so a themed painter takes precedence.
            if (overlayStyle.getBgPainter() == null) {
                overlayStyle.setBgPainter(new OverlayPainter(list, overlayStyle));
            }
            popupWindow3.setDialogUIID("Container");
            popupWindow3.setUIID("Container");
            popupWindow3.getDialogBody().setUIID("Container");
            popupWindow3.setTransitionIn(Transitions.slide(1, true, 200));
            popupWindow3.setTransitionOut(Transitions.slide(1, false, 200));
            result = popupWindow3.showWithInsets(Engine.getInstance().getDisplayHeight() - popupWindow3.getTitleComponent().getPreferredHeight(), 0, 0, 0, true, true);
        }
        else if (ThemeManager.getInstance().isThemeConstant("centeredPopupBool", false)) {
            result = popupWindow3.showPacked("Center", true);
        }
        else {
            final DialogPanel parentForm = comboBox.getForm();
            int max;
            // Width is the wider of the box and the list's preferred width, plus the scroll bar
            // width, capped at the content pane width: box 100, list 140, scroll 6 and pane 120
            // give min(146, 120) = 120.
            final int popupWidth = Math.min((max = Math.max(comboBox.getWidth(), list.getPreferredWidth())) + ThemeManager.getInstance().getLookAndFeel().getScrollWidth(), parentForm.getContentPane().getWidth());
            final Widget title;
            final WidgetStyle titleStyle = (title = popupWindow3.getTitleComponent()).getStyle();
            final int titleHeight = title.getPreferredHeight() + titleStyle.getMargin(false, TOP) + titleStyle.getMargin(false, BOTTOM);
            final Widget titleArea = popupWindow3.titleArea;
            // Vertical space taken by the title and the title area, margins included, which the
            // insets must leave room for above the list.
            final int chromeHeight = titleHeight + (titleArea.getPreferredHeight() + titleArea.getStyle().getMargin(false, TOP) + titleArea.getStyle().getMargin(false, BOTTOM));
            int bottom = 0;
            final int absoluteY = comboBox.getAbsoluteY();
            int formHeight = parentForm.getHeight();
            // When the form has more than one component, the first child's height and its padding
            // at sides TOP and BOTTOM are taken off the usable height.
            if (parentForm.getComponentCount() > 1) {
                final Widget firstChild = parentForm.getComponentAt(0).getInnerComponent();
                final int remaining = formHeight - firstChild.getHeight();
                final WidgetStyle firstStyle = firstChild.getStyle();
                formHeight = remaining - (firstStyle.getPadding(TOP) + firstStyle.getPadding(BOTTOM));
            }
            int top;
            // If the chrome fits, the popup opens above the box when the box sits in the lower
            // half and below it otherwise: formHeight 300, chromeHeight 40 and a box at y 200 give
            // bottom 100 and top 160. Otherwise top and bottom both stay 0.
            if (chromeHeight < formHeight) {
                if (absoluteY > formHeight / 2) {
                    bottom = formHeight - absoluteY;
                    top = absoluteY - chromeHeight;
                }
                else {
                    top = absoluteY + comboBox.getHeight();
                    bottom = formHeight - top - chromeHeight;
                }
            }
            else {
                top = 0;
            }
            int left = comboBox.getAbsoluteX();
            int right;
            // When the popup would run past the form's right edge, right comes out negative and
            // left is shifted by that amount: form 240, box x 180 and width 100 give right -40, so
            // left becomes 140 and right 0.
            if ((right = parentForm.getWidth() - left - popupWidth) < 0) {
                left += right;
                right = 0;
            }
            popupWindow3.setBackCommand(popupWindow3.getCommandSet().getCancelCommand());
            // Each inset is clamped at zero because top and left can come out negative in the
            // cases above.
            result = popupWindow3.showWithInsets(Math.max(top, 0), Math.max(bottom, 0), Math.max(left, 0), Math.max(right, 0), false, true);
        }
        DialogPanel.commandsInPopup = false;
        form.setTintColor(tintColor);
        // Only a cancel result restores the saved index; any other result keeps whatever the popup
        // selected.
        if (result == popupWindow2.getCommandSet().getCancelCommand()) {
            super.selectItemWithFlag(selectedIndex, false);
        }
    }

    /**
     * Builds the popup list over this box's model, copying gap, fixed selection, renderer and
     * orientation so it matches the closed box. The theme constant otherPopupRendererBool swaps in
     * a separate renderer styled PopupItem and PopupFocus. showPopup then overwrites the list's
     * listener and event fields.
     */
    protected ListView createPopupList() {
        final ListView list;
        (list = new ListView(this.getModel())).setItemGap(this.getItemGap());
        list.setFixedSelection(this.getFixedSelection());
        list.setRenderer(this.getRenderer());
        list.setOrientation(this.getOrientation());
        list.setUIID("ComboBoxList");
        if (ThemeManager.getInstance().isThemeConstant("otherPopupRendererBool", false)) {
            final DefaultItemRenderer renderer;
            (renderer = new DefaultItemRenderer()).setUIID("PopupItem");
            renderer.getFocusComponent().setUIID("PopupFocus");
            list.setRenderer(renderer);
        }
        return list;
    }

    /**
     * The fire game action opens the popup and stops there; every other key goes to ListView's key
     * handling.
     */
    public final void handleKey(final int keyCode) {
        if (Engine.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            this.showPopup();
            return;
        }
        super.handleKeyPress(keyCode);
    }

    final void onLayoutChanged(final int n) {
    }

    public final void onScrollStart(final int n, final int n2) {
    }

    public final void onScrollEnd(final int n, final int n2) {
    }

    /**
     * Any press on an enabled box opens the popup, wherever it lands.
     */
    public final void onPointerPress(final int x, final int y) {
        if (this.isEnabled()) {
            this.showPopup();
        }
    }

    /**
     * Drawing and preferred size are both delegated to the look and feel's combo box routines.
     */
    public final void paint(final GraphicsContext context) {
        ThemeManager.getInstance().getLookAndFeel().drawComboBox(context, this);
    }

    protected final Dimension calcPreferredSize() {
        return ThemeManager.getInstance().getLookAndFeel().getComboBoxPreferredSize(this);
    }

    public final int getItemType() {
        return 2;
    }
}
