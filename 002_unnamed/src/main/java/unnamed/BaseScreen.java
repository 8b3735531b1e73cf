/*
 * Abstract page that paints one Slider layout and rebuilds its content in update(), which runs on
 * every onShow and, through refresh, only while the page is active. onHide drops both the layout
 * and the current container, so both must be set again before the next paint or input.
 */
package unnamed;

public abstract class BaseScreen extends AbstractPage {
    public Slider layout;

    public final TextFont plainFont = StyleFactory.createHeaderStyle();
    public final TextFont boldFont = StyleFactory.createPlainStyle(true);
    public final TextFont headerFont = StyleFactory.createBoldStyle(true);

    public String title;
    public ScrollableContainer currentScreen;

    public Command2 getLeftCommand() { return !Platform.isUnavailable() ? Settings.SELECT : null; }
    public abstract void update();
    public final void refresh(){
        if(active) update();
    }

    public BaseScreen(NavigationController navigation) {
        super(navigation, null);
    }

    public void paint(GraphicsContext g){layout.paint(g, 0, 0);}
    public boolean canHandle(boolean hasScreenTransition) {return recordElapsed(layout);}

    public final TextItem createTextField(String text, int maxLength) {
        return ScreenBase.createItemSized(currentScreen, text, false, maxLength, TextItem2.DEFAULT_STYLE);
    }

    /**
     * Hit codes -4 and -3 both become the event for key range index 7. Code -2 maps to 3, and any
     * other code maps to 4.
     */
    public final int handleInput(InputEvent event) {
        switch (layout.hitTestEvent(event)) {
            case -4:
            case -3:
                return handleEvent(CharRange.forIndex(7));
            case -2:
                return 3;
            default:
                return 4;
        }
    }

    public void onShow() {
    update();
    }
    public void onHide() {
        currentScreen = null;
        layout = null;
    }
}
