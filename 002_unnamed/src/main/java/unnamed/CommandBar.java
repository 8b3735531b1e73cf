/*
 * Builds the command set for a form and the pop-up menu that shows it. A static initializer loads
 * the localized labels and creates the shared Command2 instances with their types and priorities.
 * It also maps labels to numeric log ids and, on non-legacy platforms, assigns shortcut
 * characters. Each instance picks an ordered visibleItems list in its constructor from route and
 * platform checks; rebuildMenu turns that list into a MenuList, while handleItem and removeType
 * put the same items on or off the MenuListener. Key and pointer input reach the open menu through
 * handleKey and handlePointerEvent, which dispatch the chosen item to the host and close the menu.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CommandBar {
	private static final String labelA;
	private static final String labelB;
	private static final String labelC;
	private static final String labelD;
	private static final String labelE;
	private static final String labelF;
	private static final String labelG;
	private static final String labelH;
	/**
	 * Maps a command label to the numeric id that showTypeInfo logs; labels that compare equal
	 * share one entry, and the later put wins.
	 */
	private static final Hashtable typeMap;
	/**
	 * Command type given to most commands; it is SCREEN, set in the initializer.
	 */
	private static final int flagsBase;
	/**
	 * Shortcut character per command, used as the key cap passed to each menu row and for
	 * getShortcut lookups; it stays empty on legacy platforms.
	 */
	private static final Hashtable charMap;
	private static final String labelFirst;
	private static final String labelSecond;
	private static final String labelThird;
	private static final String labelFourth;
	private static final String labelFifth;
	private static final String labelSixth;
	private static final String labelSeventh;
	private static final String labelEighth;
	private static final String labelNinth;
	public static final Command2 helpType;
	public static final Command2 backType;
	public static final Command2 cancelType;
	public static final Command2 selectType;
	public static final Command2 okType;
	public static final Command2 exitType;
	public static final Command2 addType;
	public static final Command2 deleteType;
	public static final Command2 editType;
	public static final Command2 moveType;
	public static final Command2 nextType;
	public static final Command2 prevType;
	public static final Command2 copyType;
	public static final Command2 mainType;
	public static final Command2 undoType;
	public static final Command2 closeType;
	private final Vector visibleItems = new Vector();
	/**
	 * Items removed from the listener on the next handleItem(MENU) before the visible items are
	 * re-added, then cleared.
	 */
	private final Vector removedItems = new Vector(1);
	private final Listener3 menuHost;
	private final MenuListener menuListener;
	private final Dialog menuTitle;
	public static Command2 altType;
	/**
	 * Null until the first rebuildMenu, and set back to null by rebuildMenu whenever legacyFlag is
	 * on.
	 */
	private MenuList menu;

	static {
		String s2;
		String s = "";
		// The back label depends on the route group, and that choice holds for the life of the
		// class.
		if (Route.isControlGroup()) {
			labelFirst = Platform.getString(349);
		} else {
			labelFirst = Platform.getString(354);
		}
		labelSecond = Platform.getString(176);
		labelThird = Platform.getString(340);
		labelFourth = Platform.getString(235);
		labelFifth = Platform.getString(34);
		labelSixth = Platform.getString(379);
		labelSeventh = Platform.getString(194);
		labelEighth = Platform.getString(102);
		labelNinth = Platform.getString(506);
		labelA = Platform.getString(116);
		labelB = Platform.getString(277);
		labelC = Platform.getString(190);
		labelD = Platform.getString(16);
		labelE = Platform.getString(382);
		labelF = Platform.getString(385);
		labelG = Platform.getStringAlt(0);
		// labelH joins one base string with a suffix from Formatter.format('L'), which is added
		// only when legacyFlag is off.
		String s4 = Platform.getString(104);
		if (!Platform.legacyFlag) {
			s2 = Formatter.format('L');
		} else {
			s2 = s;
		}
		labelH = Strings.concat(s4, s2);
		typeMap = new Hashtable();
		typeMap.put(labelFirst, new Integer(1));
		typeMap.put(labelSecond, new Integer(2));
		typeMap.put(labelThird, new Integer(3));
		typeMap.put(labelFourth, new Integer(27));
		typeMap.put(labelSixth, new Integer(28));
		typeMap.put(labelSeventh, new Integer(29));
		typeMap.put(labelFifth, new Integer(5));
		typeMap.put(labelEighth, new Integer(14));
		typeMap.put(labelH, new Integer(17));
		typeMap.put(labelC, new Integer(19));
		typeMap.put(labelNinth, new Integer(20));
		typeMap.put(labelB, new Integer(21));
		typeMap.put(labelG, new Integer(22));
		typeMap.put(labelE, new Integer(23));
		typeMap.put(labelF, new Integer(24));
		typeMap.put(labelA, new Integer(25));
		typeMap.put(labelD, new Integer(26));
		flagsBase = Command2.SCREEN;
		altType = Command2.create(labelH, flagsBase, 3);
		int i;
		// Back is an ITEM command on non-legacy platforms and a SCREEN command on legacy ones.
		if (!Platform.isLegacy()) {
			i = Command2.ITEM;
		} else {
			i = Command2.SCREEN;
		}
		// The third argument is the priority. selectType and okType share 9, and addType and
		// deleteType share 15, because swapTypes puts each pair into the same slot.
		backType = Command2.create(labelFirst, i, 5);
		cancelType = Command2.create(labelSecond, flagsBase, 7);
		selectType = Command2.create(labelThird, flagsBase, 9);
		okType = Command2.create(labelFourth, flagsBase, 9);
		exitType = Command2.create(labelFifth, flagsBase, 11);
		addType = Command2.create(labelSixth, flagsBase, 15);
		deleteType = Command2.create(labelSeventh, flagsBase, 15);
		editType = Command2.create(labelEighth, flagsBase, 20);
		moveType = Command2.create(labelNinth, flagsBase, 25);
		nextType = Command2.create(labelA, flagsBase, 27);
		prevType = Command2.create(labelB, flagsBase, 30);
		// Help gets the HELP type and close gets the EXIT type; every other command uses
		// flagsBase.
		helpType = Command2.create(labelC, Command2.HELP, 35);
		copyType = Command2.create(labelD, flagsBase, 40);
		Command2.create("Debug", flagsBase, 45);
		mainType = Command2.create(labelE, flagsBase, 48);
		undoType = Command2.create(labelF, flagsBase, 49);
		closeType = Command2.create(labelG, Command2.EXIT, 50);
		charMap = new Hashtable();
		// Shortcuts exist only off legacy platforms, so on legacy ones getShortcut returns null
		// for every key and menu rows get no key cap.
		if (!Platform.isLegacy()) {
			charMap.put(selectType, new Character('2'));
			charMap.put(altType, new Character('0'));
			charMap.put(editType, new Character('*'));
			charMap.put(addType, new Character('7'));
		}
	}

	/**
	 * Cast helper over visibleItems; it throws if i is outside 0..size-1.
	 */
	private Command2 itemAt(int i) {
		return (Command2) visibleItems.elementAt(i);
	}

	/**
	 * MENU works as a sentinel meaning re-add everything. Pending removals are flushed
	 * first. selectType, addType and mainType go through their swap helpers instead of being added
	 * directly.
	 */
	public final void handleItem(Command2 op) {
		if (op != Settings.MENU) {
			menuListener.addItem(op);
		} else {
			// Removals run before additions, so an item that is both queued and visible ends up
			// added.
			for (int t = 0; t < removedItems.size(); t++) {
				menuListener.removeItem((Command2) removedItems.elementAt(t));
			}
			removedItems.removeAllElements();
			// Re-adds items in visibleItems order. With legacyFlag on, the swap helpers add
			// whichever member of a pair applies; otherwise they only swap the row in menu.
			for (int i = 0; i < visibleItems.size(); i++) {
				Command2 item = itemAt(i);
				if (item.equals(selectType)) {
					showMiddle();
				} else if (item.equals(addType)) {
					showRight();
				} else if (item.equals(mainType)) {
					showOptions();
				} else {
					menuListener.addItem(item);
				}
			}
		}
	}

	/**
	 * Mirror of handleItem: MENU also removes okType, deleteType and undoType, the alternates that
	 * swapTypes may have put on the listener in place of selectType, addType and mainType.
	 */
	public final void removeType(Command2 op) {
		if (op == Settings.MENU) {
			for (int i = 0; i < visibleItems.size(); i++) {
				menuListener.removeItem(itemAt(i));
			}
			menuListener.removeItem(okType);
			menuListener.removeItem(deleteType);
			menuListener.removeItem(undoType);
		} else {
			menuListener.removeItem(op);
		}
	}

	/**
	 * Fills visibleItems in a fixed order, which becomes the menu row order and the index used by
	 * setSelectedIndex; b adds addType. The menu is not built here, so rebuildMenu must run before
	 * showLeft or the swap helpers use menu when legacyFlag is off.
	 */
	public CommandBar(Listener3 parentForm, MenuListener formCommandListener, boolean b, Dialog menuText) {
		menuHost = parentForm;
		menuListener = formCommandListener;
		menuTitle = menuText;
		if (Route.isGroupThree()) {
			visibleItems.addElement(backType);
		}
		if (menuText.hasSource() && !Platform.isLegacy()) {
			visibleItems.addElement(altType);
		}
		if (Route.isGroupOne() || Route.isNotGroupTwo()) {
			visibleItems.addElement(backType);
		}
		if (Route.isRegionSpecific()) {
			visibleItems.addElement(cancelType);
		}
		if (Route.isTrafficEnabled()) {
			visibleItems.addElement(selectType);
		}
		visibleItems.addElement(exitType);
		if (b) {
			visibleItems.addElement(addType);
		}
		visibleItems.addElement(editType);
		if (!Platform.isLegacy()) {
			visibleItems.addElement(moveType);
		}
		visibleItems.addElement(helpType);
		if (Dialog.supportsExtra()) {
			visibleItems.addElement(copyType);
		}
		visibleItems.addElement(closeType);
	}

	/**
	 * With rightLeft true a takes b's place, otherwise b takes a's. With legacyFlag on the change
	 * goes to the listener by removing both and adding the chosen one; otherwise the row is
	 * swapped in menu, which must exist. Example: showMiddle with isLeftSoftKey true puts okType
	 * where selectType was.
	 */
	private void swapTypes(boolean rightLeft, Command2 a, Command2 b) {
		Command2 withType;
		if (rightLeft) {
			withType = a;
		} else {
			withType = b;
		}
		if (Platform.legacyFlag) {
			menuListener.removeItem(a);
			menuListener.removeItem(b);
			menuListener.addItem(withType);
		} else if (rightLeft) {
			menu.replaceItem(b, a);
		} else {
			menu.replaceItem(a, b);
		}
	}

	/**
	 * Keeps altType in step with menuTitle.hasSource(), inserting it at index 0 or removing it,
	 * and rebuilds only when the list changed.
	 */
	public final void updateMenu() {
		if (!menuTitle.hasSource()) {
			if (visibleItems.contains(altType)) {
				visibleItems.removeElement(altType);
				rebuildMenu();
			}
		} else if (!visibleItems.contains(altType)) {
			visibleItems.insertElementAt(altType, 0);
			rebuildMenu();
		}
		if (menu != null) {
			menu.setVisible(true);
		}
	}

	/**
	 * Marks exitType in the menu unless the host is in touch mode.
	 */
	public final void showLeft() {
		if (Platform.legacyFlag) {
			return;
		}
		if (menuHost.isTouchMode()) {
			menu.unmarkItem(exitType);
		} else {
			menu.markItem(exitType);
		}
	}

	/**
	 * Also resets the selection to the first row, so the next opening starts at the top.
	 */
	public final void hideMenu() {
		if (menu != null) {
			menu.setVisible(false);
			menu.setSelectedIndex(0);
		}
	}

	public final boolean isMenuOpen() {
		if (menu == null || !menu.visible) {
			return false;
		}
		return true;
	}

	/**
	 * Passes key events to the open menu. Key code 8 closes it; a -3 result
	 * from menu.getKeyAction() dispatches the selected item to menuHost and closes it.
	 */
	public final boolean handleKey(CharRange key) {
		if (menu != null && menu.visible) {
			if (key.lastCode == 8) {
				hideMenu();
				// Logs the close in the same key=value form that showTypeInfo uses.
				Log.write((short) 16, "m", Log.join(new String[]{"a=c", "i="}));
				return true;
			}
			int action = menu.getKeyAction(key);
			if (action == -3) {
				menuHost.dispatch(menu.getSelectedItem());
				hideMenu();
			}
			// Every key is consumed while the menu is open, even one the menu does not act on.
			return true;
		}
		return false;
	}

	/**
	 * Handles pointer events with auto-close on outside tap.
	 * Calls menu.hitTest() for hit-testing. Auto-closes if tapped outside menu bounds.
	 * Calls menuHost.dispatch() and hideMenu() on item tap.
	 */
	public final boolean handlePointerEvent(InputEvent ptr) {
		if (menu != null && menu.visible) {
			int hit = menu.hitTestEvent(ptr);
			if (hit == -1) {
				// Coordinates are made relative to the menu origin before containsPoint. Only
				// navigation events outside the menu close it; other misses are consumed.
				if (ptr.isNavigation() && !menu.containsPoint(ptr.column - menu.x, ptr.row - menu.y)) {
					hideMenu();
				}
			} else if (hit == -3) {
				menuHost.dispatch(menu.getSelectedItem());
				hideMenu();
			}
			return true;
		}
		return false;
	}

	/** The item whose key cap the Menu shows for the key, while the Menu has it (My location while there is a source); else null. */
	public final Command2 getShortcut(CharRange key) {
		// altType counts whenever the dialog has a source, even before updateMenu has added it to
		// visibleItems.
		for (Enumeration e = charMap.keys(); e.hasMoreElements();) {
			Command2 item = (Command2) e.nextElement();
			if (((Character) charMap.get(item)).charValue() == key.code
					&& (item == altType ? menuTitle.hasSource() : visibleItems.contains(item))) {
				return item;
			}
		}
		return null;
	}

	public final void paintMenu(GraphicsContext g) {
		if (isMenuOpen()) {
			menu.paint(g, 0, 0);
		}
	}

	/**
	 * Looks the command up by label, so commands with the same label log the same id, and a label
	 * missing from typeMap logs nothing. Example: exitType logs a=s and i=5.
	 */
	public static void showTypeInfo(Command2 op) {
		String label = op.label;
		Object tval = typeMap.get(label);
		if (tval != null) {
			String[] kvp = new String[2];
			kvp[0] = "a=s";
			kvp[1] = new StringBuffer().append("i=").append(tval).toString();
			Log.write((short) 16, "m", Log.join(kvp));
		}
	}

	public final void resetMenu() {
		if (Platform.legacyFlag) {
			return;
		}
		rebuildMenu();
	}

	/**
	 * When isRightSoftKey is true deleteType takes addType's place; otherwise addType takes
	 * deleteType's.
	 */
	public final void showRight() {
		swapTypes(menuHost.isRightSoftKey(), deleteType, addType);
	}

	public final void showMiddle() {
		swapTypes(menuHost.isLeftSoftKey(), okType, selectType);
	}

	public final void showOptions() {
		swapTypes(Dialog.hasMenuOptions(), undoType, mainType);
	}

	/**
	 * Recreates the menu from visibleItems, sizes its font and spacing to the free height, and
	 * keeps the previous menu's open state and selected index.
	 */
	public final void rebuildMenu() {
		int prevSelIndex;
		boolean prevOpen;
		int rightAnchor;
		if (Platform.legacyFlag) {
			menu = null;
			return;
		}
		ThemeStyle theme = Platform.currentTheme().getDefaults();
		Formatter fmt = Formatter.current();
		// rightAnchor joins a horizontal bit (1 or 4) with 32. Legacy and non-legacy pick opposite
		// bits, and swapSoftKeys flips each.
		if (Platform.isLegacy()) {
			int i1;
			if (Platform.swapSoftKeys) {
				i1 = 4;
			} else {
				i1 = 1;
			}
			rightAnchor = i1 | 32;
		} else {
			int i2;
			if (Platform.swapSoftKeys) {
				i2 = 1;
			} else {
				i2 = 4;
			}
			rightAnchor = i2 | 32;
		}
		int itemPadding = 4;
		int topBarH = fmt.displayHeight - fmt.headerHeight;
		TextFont itemFont = theme.createTextStyle(1, false, false, 0, false);
		// On legacy platforms it tries three styles in turn and keeps the first whose rows plus 8
		// fit below topBarH. If none fits, the last style tried is used. Example: height 16 with
		// padding 4 and 10 items gives 208, which fits when topBarH is 300.
		if (Platform.isLegacy()) {
			TextFont[] array = new TextFont[3];
			array[0] = theme.createTextStyle(3, false, false, 0, false);
			array[1] = theme.createTextStyle(2, false, false, 0, false);
			array[2] = theme.createTextStyle(1, false, false, 0, false);
			// Wide screens raise the per-row padding from 4 to 13 for the fit test.
			if (Platform.isWide()) {
				itemPadding += 9;
			}
			int idx = 0;
			while (idx < array.length) {
				itemFont = array[idx];
				if ((itemFont.getHeight() + itemPadding) * visibleItems.size() + 8 < topBarH) {
					break;
				}
				idx++;
			}
		}
		// Spacing is the leftover height per row, clamped to 0..itemPadding. The divisor is never
		// zero, because the constructor always adds exitType, editType, helpType and closeType and
		// only altType is ever removed. Example: topBarH 300, font height 20, 10 items, padding 4
		// gives (300-208)/10 = 9, then min(4, 9) = 4.
		int itemSpacing = Math.min(itemPadding, Math.max((topBarH - (itemFont.getHeight() * visibleItems.size() + itemPadding * 2)) / visibleItems.size(), 0));
		// Width of one body-font glyph plus 4, passed as the arrow advance.
		int arrowAdvance = fmt.bodyFont.charWidth('\uEd3E') + 4;
		if (menu != null) {
			prevOpen = menu.visible;
			prevSelIndex = menu.selectedIndex;
		} else {
			prevOpen = false;
			prevSelIndex = 0;
		}
		int y;
		// The offset is sideMargin in the same cases that give rightAnchor bit 4, and 0 otherwise.
		if (!Platform.isLegacy()) {
			y = 0;
			if (!Platform.swapSoftKeys) {
				y = fmt.sideMargin;
			}
		} else {
			y = 0;
			if (Platform.swapSoftKeys) {
				y = fmt.sideMargin;
			}
		}
		menu = new MenuList(null, null, itemFont, topBarH, y, rightAnchor, itemSpacing, arrowAdvance);
		// Row index equals the visibleItems index; shortKey is null for items that have no charMap
		// entry.
		int mi = 0;
		while (mi < visibleItems.size()) {
			Command2 opType = itemAt(mi);
			Character shortKey = (Character) charMap.get(opType);
			menu.insertItem(opType, shortKey, mi);
			mi++;
		}
		menu.setVisible(prevOpen);
		menu.setSelectedIndex(prevSelIndex);
		menu.focusTextColor = -14006936;
		// A fresh menu holds the items as listed, so the select/ok and add/delete swaps and the
		// exit mark are applied again.
		showMiddle();
		showRight();
		showLeft();
	}
}
