/*
 * Holds the shared soft-key commands, each built once at class load from a localized string, a
 * command type and a priority. Four of them are also keys in a table of levels 1 to 4, and
 * logMapped reports those levels to the log. The aliases at the end give some of the same objects
 * second names.
 */
package unnamed;

import java.util.Hashtable;

public final class Settings {

  public static final Command2 BACK;
  public static final Command2 DONE;
  public static final Command2 SELECT;
  public static final Command2 DETAILS;
  public static final Command2 CLEAR;
  public static final Command2 MENU;
  public static final Command2 CANCEL;
  public static final Command2 SAVE;
  public static final Command2 OK;
  public static final Command2 ACCEPT;
  public static final Command2 DECLINE;
  public static final Command2 OPTIONS;
  public static final Command2 EDIT;
  public static final Command2 LINKS;
  public static final Command2 MAP;
  public static final Command2 LIST;
  public static final Command2 HINT;
  /**
   * Maps LINKS, HINT, MAP and LIST to levels 1, 2, 3 and 4, with the command objects as keys.
   */
  private static final Hashtable priorityMap;

  static {
    // The middle argument is the MIDP command type and the last the priority; both are taken as
    // given by Command2.create.
    BACK = Command2.create(Platform.getString(22), Command2.BACK, 10);
    // Shares BACK's type and priority and differs only in its label.
    DONE = Command2.create(Platform.getString(36), Command2.BACK, 10);
    SELECT = Command2.create(Platform.getString(368), Command2.OK, 5);
    DETAILS = Command2.create(Platform.getString(485), Command2.ITEM, 5);
    CLEAR = Command2.create(Platform.getString(505), Command2.OK, 5);

    // On large screens the Menu command is of type CANCEL, else of type OK.
    MENU = Command2.create(
        Platform.getString(237),
        Platform.isLargeScreen() ? Command2.CANCEL : Command2.OK, 10);
    // CANCEL and SAVE share type CANCEL and priority 15.
    CANCEL = Command2.create(Platform.getString(13), Command2.CANCEL, 15);
    SAVE = Command2.create(Platform.getString(260), Command2.CANCEL, 15);
    OK = Command2.create(Platform.getString(270), Command2.OK, 5);
    ACCEPT = Command2.create(Platform.getString(1), Command2.OK, 5);
    DECLINE = Command2.create(Platform.getString(50), Command2.STOP, 7);
    OPTIONS = Command2.create(Platform.getString(181), Command2.OK, 5);
    EDIT = Command2.create(Platform.getString(83), Command2.ITEM, 7);
    LINKS = Command2.create(Platform.getString(169), Command2.ITEM, 5);
    Command2.create(Platform.getString(191), Command2.ITEM, 5);
    HINT = Command2.create(Platform.getString(436), Command2.ITEM, 7);
    MAP = Command2.create(Platform.getString(363), Command2.ITEM, 1);
    LIST = Command2.create(Platform.getString(362), Command2.ITEM, 1);

    // Filled only after the commands above exist, since they serve as the keys.
    priorityMap = new Hashtable();
    priorityMap.put(LINKS, new Integer(1));
    priorityMap.put(HINT, new Integer(2));
    priorityMap.put(MAP, new Integer(3));
    priorityMap.put(LIST, new Integer(4));
  }

  /**
   * A null command or one outside the table logs nothing. For example, MAP logs the parameters
   * "a=s" and "i=3" under code 16 and tag "s".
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
  public static final Command2 DETAIL_LOCATION = LINKS;
  /**
   * These are the same objects as their targets, not copies, so logMapped(DETAIL_TOUCH) logs level
   * 3 just as MAP does. They must stay below the static block because they read fields that the
   * block assigns.
   */
  public static final Command2 DETAIL_DEFAULT = HINT;
  public static final Command2 DETAIL_TOUCH = MAP;
  public static final Command2 LIST_TOUCH = LIST;
  public static final Command2 CHOOSE_LOCATION = EDIT;
  public static final Command2 CHOOSE_DEFAULT = SAVE;
}
