/*
 * Shows a short centered list of up to four fixed labels over a glyph drawn at screen center,
 * where choosing a label sets mode and logs a code. onShow records the map's center cell and
 * update rebuilds the list, keeping the focused position. While shown, canHandle deactivates the
 * screen once the center cell differs from the recorded one. Showing and hiding are logged as
 * separate events.
 */
package unnamed;

public final class MenuListScreen extends BaseScreen {
    /**
     * Labels of the menu items, matched by text in handleEvent to pick the mode; the first two are
     * shown only when Route.isRegionSpecific() is true.
     */
    public static final String TAG_FIRST = Platform.getString(63);
    public static final String TAG_SECOND = Platform.getString(61);
    public static final String TAG_THIRD = Platform.getString(343);
    public static final String TAG_FOURTH = Platform.getString(356);
    private final ViewHost locator;
    private final Object lock = new Object();
    private int labelWidth;
    /**
     * Reset to 0 on show and set to 1 to 4 by the chosen label.
     */
    public int mode;
    private LatLng savedState;

    public final void onHide() {
        super.onHide();
        Log.logEvent((short) 16, "c", Log.encodeParams(new String[]{"a=c", "i="}));
    }

    public final void paint(GraphicsContext g) {
        synchronized(lock) {
            // The glyph is drawn at the screen center first, so the list paints over it.
            TextItem2.drawCenteredGlyph(g, TextItem2.SCREEN_WIDTH >> 1, TextItem2.SCREEN_HEIGHT >> 1, '\ued1a');
            super.paint(g);
        }
    }

    private TextItem addItem(String s, boolean enabled) {
        TextItem item = createTextField(s, 4);
        item.enabled = enabled;
        // Tracks the widest label in bold plus 8 px of padding, for the width check in update.
        labelWidth = Math.max(labelWidth, boldFont.stringWidth(s) + 8);
        return item;
    }

    public final Command2 getRightCommand() {
        return Settings.DONE;
    }

    public MenuListScreen(NavigationController navigator, ViewHost locator) {
        super(navigator);
        this.locator = locator;
    }

    public final void onShow() {
        Log.logEvent((short) 16, "c", Log.encodeParams(new String[]{"a=o", "i="}));
        mode = 0;
        savedState = locator.getCenterCell();
        ViewHost.getHost();
        super.onShow();
    }

    public final boolean canHandle(boolean flag) {
        // A moved map center deactivates the screen and returns false; otherwise the base class
        // decides.
        if(!locator.getCenterCell().equals(savedState)) {
            reloadMap();
        } else if (super.canHandle(flag)) {
            return true;
        }
        return false;
    }

    public final void update() {
        int focusIndex;
        if (currentScreen != null) {
            focusIndex = currentScreen.indexOf(currentScreen.getSelected());
        } else {
            focusIndex = -1;
        }
        labelWidth = 0;
        // The list width is capped at 80% of the screen width, for example 192 px on a 240 px
        // screen; the top is half the height above the bar, less the margin and 4 px.
        int maxWidth = TextItem2.SCREEN_WIDTH * 80 / 100;
        int top = (Formatter.getInstance().screenHeight - Formatter.getBarHeight() >> 1) - Formatter.margin - 4;
        layout = new Slider(0, Formatter.margin, maxWidth, top, false);
        currentScreen = Formatter.createPage(layout);
        layout.setContent(currentScreen);
        if (Route.isRegionSpecific()) {
            addItem(TAG_FIRST, true);
            addItem(TAG_SECOND, true);
        }
        addItem(TAG_THIRD, true);
        addItem(TAG_FOURTH, true);
        currentScreen.scrollToBottom();
        // When the page is wider than the widest label needs, it is set to the layout's available
        // width.
        if (currentScreen.width - 8 - currentScreen.getInsetLeft() - labelWidth > 0) {
            currentScreen.setWidth(layout.getAvailableWidth());
        }
        int centerX = TextItem2.SCREEN_WIDTH + Formatter.getSideWidth() >> 1;
        int centerY = Formatter.getInstance().screenHeight - Formatter.getBarHeight() >> 1;
        // Centers the layout horizontally, while the marker range uses the middle of the map area,
        // which includes the side width.
        layout.setX(TextItem2.SCREEN_WIDTH - layout.width >> 1);
        layout.setMarkerRange(centerX, centerY);
        // The focus index saved before the rebuild is restored; with no earlier list, the first
        // item gets focus.
        if (focusIndex >= 0) {
            Widget focused = currentScreen.getChild(focusIndex);
            focused.dismissIfInteractive();
            currentScreen.scrollToAndFocus(focused);
            return;
        }
        currentScreen.focusFirstItem();
    }

    /**
     * Returns 1 when an item was activated or the menu is left (code 8 skips selection
     * entirely), 3 when the list took the key (focus moved) and 4 when it did not, for the map.
     */
    public final int handleEvent(CharRange event) {
        if (event.lastCode != 8) {
            int action = currentScreen.getKeyAction(event);
            if (action == -3) {
                // The label sets both the logged code and mode: 30 and 2, 31 and 1, 33 and 3, 41
                // and 4; an unknown label leaves mode unchanged and logs nothing.
                title = ((TextItem)currentScreen.getIfAttached()).getText();
                int code = -1;
                if (TAG_FIRST.equals(title)) {
                    code = 30;
                    mode = 2;
                } else if (TAG_SECOND.equals(title)) {
                    code = 31;
                    mode = 1;
                } else if (TAG_THIRD.equals(title)) {
                    code = 33;
                    mode = 3;
                } else if (TAG_FOURTH.equals(title)) {
                    mode = 4;
                    code = 41;
                }
                if (code != -1) {
                    Log.logEvent((short) 16, "c", Log.encodeParams(new String[]{"a=s", new StringBuffer().append("i=").append(code).toString()}));
                }
            } else {
                return action == -2 ? 3 : 4;
            }
        }
        return 1;
    }

    private void reloadMap() {
        deactivate();
    }
}
