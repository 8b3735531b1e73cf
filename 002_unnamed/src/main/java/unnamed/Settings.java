package unnamed;

import java.util.Hashtable;

public final class Settings {

  public static final Command2 SMALL_TEXT;
  public static final Command2 LARGE_TEXT;
  public static final Command2 ICON_SMALL;
  public static final Command2 ICON_LARGE;
  public static final Command2 BORDER_TEXT;
  public static final Command2 DEFAULT_FONT;
  public static final Command2 TITLE_FONT;
  public static final Command2 HEADER_FONT;
  public static final Command2 BODY_FONT;
  public static final Command2 SUBTITLE_FONT;
  public static final Command2 CAPTION_FONT;
  public static final Command2 LABEL_FONT;
  public static final Command2 BUTTON_FONT;
  public static final Command2 LINK_FONT;
  public static final Command2 ERROR_FONT;
  public static final Command2 WARNING_FONT;
  public static final Command2 HINT_FONT;
  private static final Hashtable priorityMap;

  static {
    // The middle argument picks a category and the last a weight; both are taken as given by
    // Command2.create.
    SMALL_TEXT = Command2.create(Platform.getString(22), Command2.DEFAULT, 10);
    LARGE_TEXT = Command2.create(Platform.getString(36), Command2.DEFAULT, 10);
    ICON_SMALL = Command2.create(Platform.getString(368), Command2.SECONDARY, 5);
    ICON_LARGE = Command2.create(Platform.getString(485), Command2.DETAIL, 5);
    BORDER_TEXT = Command2.create(Platform.getString(505), Command2.SECONDARY, 5);

    // On large screens this command moves from the secondary to the primary category.
    DEFAULT_FONT = Command2.create(
        Platform.getString(237),
        Platform.isLargeScreen() ? Command2.PRIMARY : Command2.SECONDARY, 10);
    TITLE_FONT = Command2.create(Platform.getString(13), Command2.PRIMARY, 15);
    HEADER_FONT = Command2.create(Platform.getString(260), Command2.PRIMARY, 15);
    BODY_FONT = Command2.create(Platform.getString(270), Command2.SECONDARY, 5);
    SUBTITLE_FONT = Command2.create(Platform.getString(1), Command2.SECONDARY, 5);
    CAPTION_FONT = Command2.create(Platform.getString(50), Command2.MINOR, 7);
    LABEL_FONT = Command2.create(Platform.getString(181), Command2.SECONDARY, 5);
    BUTTON_FONT = Command2.create(Platform.getString(83), Command2.DETAIL, 7);
    LINK_FONT = Command2.create(Platform.getString(169), Command2.DETAIL, 5);
    // Created for its side effect only; no field keeps this command.
    Command2.create(Platform.getString(191), Command2.DETAIL, 5);
    HINT_FONT = Command2.create(Platform.getString(436), Command2.DETAIL, 7);
    ERROR_FONT = Command2.create(Platform.getString(363), Command2.DETAIL, 1);
    WARNING_FONT = Command2.create(Platform.getString(362), Command2.DETAIL, 1);

    // Only these four commands are logged by logMapped; the mapped number is written as the i=
    // value.
    priorityMap = new Hashtable();
    priorityMap.put(LINK_FONT, new Integer(1));
    priorityMap.put(HINT_FONT, new Integer(2));
    priorityMap.put(ERROR_FONT, new Integer(3));
    priorityMap.put(WARNING_FONT, new Integer(4));
  }

  /**
   * Null commands and commands absent from the map write nothing.
   */
  public static void logMapped(Command2 command) {
    if (command != null) {
      Object level = priorityMap.get(command);
      if (level != null) {
        String params[] = { "a=s",
          "i=" + level };
        Log.write((short) 16, "s",
            Log.format(params));
      }
    }
  }
  // the map-layer commands under the names SelectionEditor reads them by
  public static final Command2 DETAIL_LOCATION = LINK_FONT;
  public static final Command2 DETAIL_DEFAULT = HINT_FONT;
  public static final Command2 DETAIL_TOUCH = ERROR_FONT;
  public static final Command2 LIST_TOUCH = WARNING_FONT;
  public static final Command2 CHOOSE_LOCATION = BUTTON_FONT;
  public static final Command2 CHOOSE_DEFAULT = HEADER_FONT;
}
