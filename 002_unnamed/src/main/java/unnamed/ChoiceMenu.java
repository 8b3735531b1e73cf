package unnamed;

public final class ChoiceMenu extends AbstractPage implements ActionListener, ItemSource {
    private static final String KEY_PRIMARY = Platform.getString(199);
    private static final String KEY_SECONDARY = Platform.getString(405);
    private static final String KEY_TERTIARY = Platform.getString(210);
    private static final String KEY_QUATERNARY = Platform.getString(206);
    private final TextFont normalFont;
    private final TextFont titleFont;
    private final ViewHost sourceView;
    private int state;
    private boolean timeoutArmed;

    // number of rows above the first item row in the menu panel
    private int headerRows;
    private ViewHost statusLine;

    private boolean iconToggled = false;

    private String titleText;

    private ScrollableContainer menuPanel;

    private ScrollableContainer actionPanel;

    private Widget editButton;

    private Slider scroller;

    private ScreenListener targetItem;

    private Dialog nameDialog;

    private int lastResult;

    // time after which the busy state ends
    private long deadline;
    public int selectedIndex;
    public int anchorIndex;
    public String message;
    public short phase = -1;
    public Platform items;
    public byte mark;

    public final Tagged getCurrent() {
        return getEntry(getIndex());
    }

    public final int indexOf(int i) {
        return i;
    }

    public final byte getFlag() {
        return this.mark;
    }

    public final int getSize() {
        return this.items.size();
    }

    public final int getIndex() {
        this.selectedIndex = Math.min(this.selectedIndex, this.items.size() - 1);
        return this.selectedIndex;
    }

    private ScrollableContainer newPanel(boolean grid) {
        this.scroller = Formatter.createBox(grid, true);
        return (ScrollableContainer) this.scroller.getContent();
    }

    private int contentHeight() {
        return this.scroller.getContent().width - 8;
    }

    private void buildPanel(String rowText) {
        this.actionPanel = newPanel(true);
        applyStyle(this.actionPanel, Platform.getString(209));
        ScreenBase.createPlainTextRow(this.actionPanel, rowText);
        TextItem first = createButton(this.actionPanel, KEY_PRIMARY, true, false);
        this.editButton = createButton(this.actionPanel, KEY_TERTIARY, true, false);
        createButton(this.actionPanel, KEY_QUATERNARY, true, false);
        this.actionPanel.scrollToAndFocus(first);
        this.actionPanel.scrollToBottom();
    }

    public final void enterEditPhase() {
        this.anchorIndex = this.selectedIndex;
        this.targetItem = getItem(this.selectedIndex, false);
        this.phase = (short) 2;
        activate();
    }

    public final void reset() {
        deactivate();
    }

    public final void confirm() {
        this.phase = (short) 1;
        activate();
    }

    public final void beginEdit(ScreenListener actionInput) {
        this.phase = (short) 0;
        this.targetItem = actionInput;
        activate();
    }

    public final void showTitleMenu(String title) {
        this.phase = (short) 3;
        this.titleText = title;
        activate();
        showMenu();
    }

    public ChoiceMenu(NavigationController navigationController, MenuListener actionHandler, Platform itemSource, ViewHost viewContext, ViewHost viewStyle, CommandBar commandBar) {
        super(navigationController, actionHandler);
        this.selectedIndex = -1;
        this.anchorIndex = -1;
        this.message = null;
        this.timeoutArmed = false;
        this.items = new Platform(TextItem2.EMPTY);
        this.statusLine = viewStyle;
        this.sourceView = viewContext;
        this.normalFont = StyleFactory.createPlainStyle(true);
        this.titleFont = StyleFactory.createHeaderStyle();
        this.nameDialog = itemSource.createDialog(this, Platform.getString(477), Settings.OK, Settings.BACK);
        transition(-1);
    }

    public final void onShow() {
        this.message = null;
        this.lastResult = handleEvent((TextItem) null);
    }

    public final void handleEvent(Command2 command, Object tag) {
        if (command.equals(Settings.OK)) {
            this.lastResult = handleEvent((TextItem) null);
            this.host.resumeInput();
        } else if (command.equals(Settings.BACK) || command.equals(Settings.CANCEL)) {
            this.lastResult = nextResult();
        }
    }

    public final Tagged getEntry(int i) {
        ScreenListener entry = getItem(i, false);
        if (i < 0 || !(entry instanceof Placemark)) {
            return null;
        }
        return (Placemark) entry;
    }

    public final boolean canScroll() {
        if (!super.canScroll() && !isTimedOut()) {
            return false;
        }
        return true;
    }

    public final void onHide() {
        transition(-1);
    }

    public final void setFlag(byte b2) {
        this.mark = b2;
    }

    private void applyStyle(ScrollableContainer scrollableContainer, String heading) {
        ScreenBase.createColoredTextRow(scrollableContainer, heading, this.titleFont);
    }

    public final void setCount(int i) {
        this.selectedIndex = i;
        if (i >= 0) {
            if (this.mark == 0) {
                this.mark = (byte) 1;
                return;
            }
            return;
        }
        this.mark = (byte) 0;
    }

    public final void paint(GraphicsContext graphicsContext) {
        char icon;
        switch (this.state) {
            case 0:
            case 1:
            case 2:
                this.scroller.paint(graphicsContext, 0, 0);
                return;
            case 3:
                if (!this.iconToggled) {
                    icon = Formatter.glyphFor(this.sourceView);
                } else {
                    icon = '\ued1a';
                }
                TextItem2.drawCenteredGlyph(graphicsContext, TextItem2.SCREEN_WIDTH / 2, TextItem2.SCREEN_HEIGHT / 2, icon);
                break;
            default:
                break;
        }
    }

    public final int handleInput(InputEvent inputEvent) {
        if (!isScrollable()) {
            if (this.scroller != null) {
                switch (this.scroller.hitTestEvent(inputEvent)) {
                    case -4:
                        return handleEvent(CharRange.forIndex(4));
                    case -3:
                        return handleEvent(CharRange.forIndex(7));
                    case -2:
                        return 3;
                    default:
                        break;
                }
            }
            return 4;
        }
        return 5;
    }

    private TextItem createButton(ScrollableContainer scrollableContainer, String text, boolean autoHeight, boolean focusable) {
        int width = contentHeight();
        int height;
        if (autoHeight) {
            height = LinkButton.getTextHeight(this.normalFont);
        } else {
            height = 4;
        }
        TextItem textItem = new TextItem(4, 0, width, height, 0, this.normalFont, text, focusable, TextItem2.DEFAULT_STYLE);
        textItem.enabled = true;
        scrollableContainer.addChild(textItem);
        return textItem;
    }

    public final ScreenListener getItem(int i, boolean z) {
        if (!(this.items instanceof Platform)) {
            return this.items.itemAt(i);
        }
        if (!z) {
            return this.items.peekItem(i);
        }
        return this.items.itemAt(i);
    }

    public final boolean hasFolderItems() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.itemAt(i) instanceof Placemark) {
                return true;
            }
        }
        return false;
    }

    public final boolean allEmpty() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.itemAt(i) != null) {
                return false;
            }
        }
        return true;
    }

    private boolean isTimedOut() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }

    public final boolean isScrollable() {
        if (this.state == 3) {
            return true;
        }
        return false;
    }

    public final boolean isLocked() {
        if (this.state == -1) {
            return true;
        }
        return false;
    }

    public final Command2 getRightCommand() {
        switch (this.state) {
            case 3:
                return Settings.CANCEL;
            case 4:
                return null;
            default:
                return Settings.BACK;
        }
    }

    public final Command2 getLeftCommand() {
        if (this.state == 0 && this.phase == 1 && this.menuPanel.isAttached() && this.menuPanel.indexOf(this.menuPanel.getSelected()) > 0) {
            return Settings.OPTIONS;
        }
        switch (this.state) {
            case 3:
                return Settings.SELECT;
            case 4:
                return null;
            default:
                if (!Platform.isMenuSupported()) {
                    return Settings.SELECT;
                }
                return null;
        }
    }

    public final void refresh() {
        int i;
        if (this.active) {
            switch (this.state) {
                case 0:
                    if (this.menuPanel != null) {
                        i = this.menuPanel.indexOf(this.menuPanel.getSelected());
                    } else {
                        i = -1;
                    }
                    showMenu();
                    if (i != -1) {
                        this.menuPanel.scrollToAndFocus(this.menuPanel.getChild(i));
                        return;
                    } else {
                        return;
                    }
                case 2:
                    if (this.actionPanel != null) {
                        i = this.actionPanel.indexOf(this.actionPanel.getSelected());
                    } else {
                        i = -1;
                    }
                    buildPanel(this.targetItem.getLabel());
                    if (i != -1) {
                        this.actionPanel.scrollToAndFocus(this.actionPanel.getChild(i));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void transition(int i) {
        switch (i) {
            case 0:
                showMenu();
                break;
            case 1:
                this.nameDialog.setText(this.targetItem.getLabel());
                this.nameDialog.show();
                break;
            case 2:
                buildPanel(this.targetItem.getLabel());
                break;
            case 4:
                this.deadline = System.currentTimeMillis() + 2000;
                this.timeoutArmed = true;
                break;
            default:
                break;
        }
        this.state = i;
        if (this.state != 3) {
            if (this.state == 4) {
                this.statusLine.setStatus(Platform.getString(212));
                return;
            }
            this.statusLine.setStatus((String) null);
            return;
        }
        this.statusLine.setStatus(Platform.getString(198));
    }

    public final boolean canHandle(boolean bg) {
        boolean z = false;
        if (this.scroller != null) {
            z = recordElapsed(this.scroller);
        }
        if (this.state == 4) {
            if (this.timeoutArmed) {
                this.mark = (byte) 1;
                boolean z2 = false;
                if (!this.items.matches(this.targetItem, this.selectedIndex)) {
                    z2 = true;
                }
                this.timeoutArmed = z2;
                this.items.record("c", this.selectedIndex);
                if (!Platform.isMenuSupported()) {
                    this.message = Platform.getString(197);
                }
            }
            if (System.currentTimeMillis() > this.deadline) {
                this.lastResult = handleEvent((TextItem) null);
                this.host.resumeInput();
                return true;
            }
        }
        if (bg && this.state == 3) {
            boolean z3 = false;
            if (!this.iconToggled) {
                z3 = true;
            }
            this.iconToggled = z3;
            return true;
        }
        return z;
    }

    public final int handleEvent(CharRange event) {
        if (isTimedOut()) {
            return 3;
        }
        if (this.state == -1) {
            // a result reached outside a key press (resumeInput)
            return this.lastResult;
        }
        if (event.lastCode == 6 && getLeftCommand() != null) {
            // the left soft key: edit a row (OPTIONS), else select
            event = CharRange.forIndex(getLeftCommand() == Settings.OPTIONS ? 4 : 7);
        }
        if (!(event.lastCode == 5 || event.lastCode == 8)) {
            if (this.state != 3) {
                Container container = (Container) this.scroller.getContent();
                int action = container.getKeyAction(event);
                if (action == -3) {
                    if (this.state == 0) {
                        this.selectedIndex = container.indexOf(container.getSelected()) - this.headerRows;
                        if (!(this.selectedIndex == -1 || getCurrent() == null)) {
                            Log.log((short) 9, String.valueOf(getCurrent().getType()), String.valueOf(getIndex()));
                            this.items.record("v", this.selectedIndex);
                        }
                    }
                    this.lastResult = handleEvent((TextItem) container.getIfAttached());
                } else if (action == -4) {
                    deactivate();
                    this.selectedIndex = container.indexOf(container.getSelected()) - this.headerRows;
                    enterEditPhase();
                }
                return this.lastResult;
            } else if (event.lastCode == 7 || event.getChar() == '*') {
                return handleEvent((TextItem) null);
            } else {
                return 5;
            }
        }
        int i = nextResult();
        if (i == 2) {
            deactivate();
        }
        return i;
    }

    private int handleEvent(TextItem textItem) {
        switch (this.state) {
            case -1:
                switch (this.phase) {
                    case 0:
                        if (this.items.isFull()) {
                            transition(0);
                            return 3;
                        }
                        this.selectedIndex = this.items.firstIndex();
                        transition(4);
                        return 3;
                    case 1:
                    case 3:
                        transition(0);
                        return 3;
                    case 2:
                        transition(2);
                        return 3;
                    default:
                        transition(-1);
                        return 2;
                }
            case 0:
                switch (this.phase) {
                    case 0:
                        transition(4);
                        return 3;
                    case 1:
                        if (textItem.getText().equals(KEY_SECONDARY) || this.selectedIndex < 0) {
                            transition(3);
                            return 3;
                        }
                        break;
                    case 2:
                        if (this.items.moveItem(this.anchorIndex, this.selectedIndex)) {
                            this.message = Platform.getString(207);
                        }
                        transition(-1);
                        return 1;
                    case 3:
                        break;
                    default:
                        transition(-1);
                        return 2;
                }
                if (getItem(this.selectedIndex, false) != null) {
                    this.mark = (byte) 1;
                    transition(-1);
                    return 1;
                }
                break;
            case 1:
                this.targetItem.setLabel(this.nameDialog.getText());
                this.items.record("e", this.anchorIndex);
                if (this.items.containsLabel(this.targetItem.getLabel(), this.anchorIndex)) {
                    this.message = Platform.getString(211);
                }
                transition(-1);
                return 1;
            case 2:
                if (textItem.getText().equals(KEY_PRIMARY)) {
                    this.items.record("d", this.selectedIndex);
                    if (this.items.remove(this.selectedIndex)) {
                        this.message = Platform.getString(200);
                        setCount(-1);
                    }
                    transition(-1);
                    return 1;
                } else if (textItem.getText().equals(KEY_TERTIARY)) {
                    transition(1);
                    return 3;
                } else if (textItem.getText().equals(KEY_QUATERNARY)) {
                    transition(0);
                    return 3;
                }
                break;
            case 3:
                this.message = Platform.getString(289);
                this.targetItem = Placemark.create(this.sourceView.getCenterCell(), "");
                transition(-1);
                this.phase = (short) 0;
                return handleEvent((TextItem) null);
            case 4:
                transition(-1);
                return 1;
            default:
                return this.lastResult;
        }
        return 3;
    }

    private int nextResult() {
        switch (this.state) {
            case 0:
                transition(-1);
                return 2;
            case 1:
                transition(2);
                this.actionPanel.scrollToAndFocus(this.editButton);
                return 3;
            case 2:
                transition(-1);
                return 2;
            case 3:
                transition(0);
                return 3;
            default:
                transition(-1);
                return 2;
        }
    }

    private void showMenu() {
        switch (this.phase) {
            case 0:
                buildMenu(Platform.getString(345), false, new String[]{Platform.getString(386), Platform.getString(31)}, -65536, true);
                return;
            case 1:
                buildMenu(Platform.getString(342), true, null, -1, false);
                return;
            case 2:
                buildMenu(Platform.getString(243), false, new String[]{Platform.getString(30)}, -16777216, true);
                return;
            case 3:
                buildMenu(this.titleText, false, new String[0], -16777216, false);
                return;
            default:
                return;
        }
    }

    public final ItemSource focusTarget() {
        if (this.selectedIndex != -1) {
            ScreenListener entry = getItem(this.selectedIndex, true);
            if (entry instanceof Directions) {
                Directions directions = (Directions) entry;
                directions.setCount(0);
                return directions;
            }
            return this;
        }
        return null;
    }

    private void buildMenu(String heading, boolean addItem, String[] choices, int labelColor, boolean enabled) {
        TextItem firstItem;
        this.menuPanel = newPanel(false);
        applyStyle(this.menuPanel, heading);
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                ScreenBase.createPlainTextRow(this.menuPanel, choices[i]).color = labelColor;
            }
        }
        if (addItem) {
            createButton(this.menuPanel, KEY_SECONDARY, false, false).setMark('*', true);
        }
        this.headerRows = this.menuPanel.getColumnCount();
        firstItem = null;
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            String valueOf = String.valueOf(i2 + 1);
            if (i2 >= 9) {
                valueOf = valueOf + ". ";
            } else {
                valueOf = (char) 1 + valueOf;
            }
            ScreenListener item = getItem(i2, false);
            String str = valueOf + ((item instanceof Directions) ? " \u0001\ued16" : "") + " ";
            if (item != null) {
                str = str + item.getLabel();
            } else {
                str = str + Platform.getString(87);
            }
            ScreenListener rowItem = getItem(i2, false);
            boolean z = rowItem != null ? rowItem instanceof Directions ? this.phase != 3 : true : enabled;
            if (z) {
                TextItem linkButton = createButton(this.menuPanel, str, false, !enabled && this.phase != 3);
                if (firstItem == null) {
                    firstItem = linkButton;
                }
                linkButton.setMark((char) (49 + i2), true);
            } else {
                ScreenBase.createPlainTextRow(this.menuPanel, str).color = -3618616;
            }
        }
        if (firstItem == null) {
            this.menuPanel.focusFirstItem();
        } else {
            this.menuPanel.scrollToAndFocus(firstItem);
        }
    }
}
