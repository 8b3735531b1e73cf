/*
 * Builds a scrolling list of text rows and fields, then records what the user picked. The list
 * holds two fixed labels, then the site's extra parameters when it has any, then a third label,
 * and on devices that are not low-end a fourth. handleEvent reads the text of the item the
 * container returns and turns it into resultCode, needsRefresh or customTitle. getTitle reads
 * customTitle, so a picked parameter becomes the screen title.
 */
package unnamed;

public final class ConfigForm extends BaseScreen {

  private static final String LABEL_ONE = Platform.getString(347);
  private static final String LABEL_TWO = Platform.getString(348);
  private static final String LABEL_THREE = Platform.getString(96);
  private static final String LABEL_FOUR = Platform.getString(224);
  /**
   * Set only when the picked text matches none of the four labels; null makes getTitle fall back
   * to site.version.
   */
  private String customTitle;
  public Route site;
  /**
   * Starts at 2; handleEvent sets 1, 0, 4 or 8 by label, and leaves it unchanged for the third
   * label.
   */
  public int resultCode;
  public boolean needsRefresh;
  public byte mode;

  public ConfigForm(NavigationController controller, Route site) {
    super(controller);

    this.resultCode = 2;
    this.needsRefresh = false;
    this.mode = 0;
    this.site = site;
  }

  public String getTitle() {
    return customTitle == null ? site.version : customTitle;
  }

  /**
   * Modes 2 and 3 offer Cancel; every other mode offers Done.
   */
  public Command2 getRightCommand() {
    return mode == 3 || mode == 2
        ? Settings.CANCEL : Settings.DONE;
  }

  /**
   * Returns 2 for backspace and 3 for any key action other than -3, leaving all state untouched in
   * both cases; only action -3 reads a selection and returns 1.
   */
  public int handleEvent(CharRange event) {
    if (event.lastCode == '\b') {
      return 2;
    }

    if (currentScreen.getKeyAction(event) != -3) {
      return 3;
    }
    title = ((TextItem) currentScreen.getIfAttached()).getText();
    // Cleared first so that a custom title or refresh flag from an earlier pick does not carry
    // over.
    needsRefresh = false;
    customTitle = null;
    if (title.equals(LABEL_ONE)) {
      resultCode = 1;
    } else if (title.equals(LABEL_TWO)) {
      resultCode = 0;
    } else if (title.equals(LABEL_THREE)) {
      // Only the refresh flag changes, so resultCode keeps whatever an earlier pick or the
      // constructor left, 2 at first.
      needsRefresh = true;
    } else if (title.equals(LABEL_FOUR)) {
      resultCode = 4;
    } else {
      // Every other text, which includes each extra parameter name, becomes the title with code 8.
      customTitle = title;
      resultCode = 8;
    }
    return 1;

  }

  public void update() {
    // Each call builds a fresh layout and container, replacing the previous ones.
    layout = factory.createBox(true, true);

    currentScreen = (ScrollableContainer) layout.getContent();
    ScreenBase.createColoredTextRow(currentScreen, Platform.getString(241), plainFont);

    String version = site.version;
    String s = Platform.getString(358);
    s = Strings.format(s, version);
    ScreenBase.createColoredTextRow(currentScreen, s, headerFont);
    createTextField(LABEL_ONE, 4);
    createTextField(LABEL_TWO, 4);
    if (site.hasExtraParams()) {
      ScreenBase.createColoredTextRow(currentScreen, Platform.getString(25), headerFont);
      final String[] params = site.extraParams;
      for (int i = 0; i < params.length; i++) {
        createTextField(params[i], 4);
      }
    }

    ScreenBase.createColoredTextRow(currentScreen, Platform.getString(273), headerFont);
    createTextField(LABEL_THREE, 4);
    // Left out on low-end devices, so handleEvent can then never produce code 4.
    if (!Platform.isLowEndDevice()) {
      createTextField(LABEL_FOUR, 4);
    }
    currentScreen.focusFirstItem();
    currentScreen.scrollToBottom();
  }
}
