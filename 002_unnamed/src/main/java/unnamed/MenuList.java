/*
 * Popup menu widget listing Command2 items, each with an optional Character shortcut kept in a
 * parallel vector at the same index. Items marked in the hashtable stay listed but are drawn
 * dimmed and skipped by arrow-key movement. Each insert grows the height by one row, widens the
 * menu to fit the label, and re-places it against the anchor point according to the alignment
 * bits. Pointer hits, arrow keys and shortcut keys all move selectedIndex. Handlers return -2 for
 * a change of focus, -3 for navigation events, key code 7 and shortcuts, and -1 for a pointer
 * miss.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuList extends Widget {
    private final int itemPadding;
    private int textOffset;
    private Vector items;
    private Vector keys;
    private Hashtable marked;
    private String title;

    private int alignment;
    private int anchorX;
    private int anchorY;

    private int itemColor = -3618616;
    private int focusColor = -4860423;
    private boolean plainFocus = true;

    public int backgroundColor = 0xffffff;
    public int borderColor = -11842741;
    public int textColor = -16777216;
    public int focusTextColor = -1;

    public int selectedIndex;

    public TextFont normalFont;
    public TextFont focusFont;

    /**
     * Does not create the item vectors or hashtable; only the eight-argument constructor does, so
     * menus that hold items come from that one. The initial height is itemPadding alone.
     */
    public MenuList(TextFont font, String title, TextFont normalFont, int alignment, int anchorX, int anchorY, int itemPadding) {
        this.title = title;
        this.normalFont = normalFont;
        this.focusFont = normalFont;

        this.anchorY = anchorY;
        this.anchorX = anchorX;
        this.alignment = alignment;
        this.itemPadding = itemPadding;

        setHeight(itemPadding);
        updateHorizontalPosition();
        updateVerticalPosition();
    }

    /**
     * Takes anchorY, anchorX and alignment in a different order from the seven-argument
     * constructor and passes them on by name.
     */
    public MenuList(TextFont font, String title, TextFont normalFont, int anchorY, int anchorX, int alignment, int itemPadding, int textOffset) {
        this(font, title, normalFont, alignment, anchorX, anchorY, itemPadding);
        items = new Vector();
        keys = new Vector();
        marked = new Hashtable();
        this.textOffset = textOffset;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final boolean isInteractive() {
        return true;
    }

    /**
     * The new item takes the old one's place and shortcut. It starts unmarked, and the old mark is
     * dropped.
     */
    public final void replaceItem(Command2 oldItem, Command2 newItem) {
        int index = items.indexOf(oldItem);
        if (index != -1) {
            items.removeElementAt(index);
            items.insertElementAt(newItem, index);
            marked.remove(oldItem);
        }
    }

    public final void markItem(Command2 item) {
        if (items.indexOf(item) != -1) {
            marked.put(item, item);
        }
    }

    public final boolean isSelectable(int index) {
        if (!marked.containsKey(itemAt(index))) return true;
        else return false;
    }

    public final void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidateAll();
        }
    }

    public final void setExitState(boolean state) {}
    public final void unmarkItem(Command2 item) {marked.remove(item);}
    private Command2 itemAt(int index) {return (Command2) items.elementAt(index);}

    public final int findCellAt(final InputEvent event, final int x, final int y) {
        if (visible && x >= 0 && x < width) {
            int h = height;
            int index = -1;
            if (y >= 0 && y < h) {
                // Maps y to a row of height h / count in fixed point. For example, with h 100 and
                // 4 items the divisor is (100<<16)/(4<<8) = 6400, and y 60 gives 15360 / 6400 = 2,
                // the third row from the top.
                index = (y << 8) / ((h << 16) / (getItemCount() << 8));
            }

            if (index >= 0) {
                setSelectedIndex(index);
                if (event.isNavigation()) {
                    setExitState(true);
                    return -3;
                }
                return -2;
            }
        }
        return -1;
    }

    public final int getKeyAction(final CharRange key) {
        switch (key.lastCode) {
            case 1:
            case 9: {
                int start = selectedIndex;
                do {
                    // Moves up with wraparound until a selectable item is found; after a full lap
                    // with none, it stops back where it began. For example, 3 items at index 0
                    // move to index 2.
                    int n = selectedIndex <= 0 ? getItemCount() - 1 : selectedIndex - 1;
                    setSelectedIndex(n);
                    if (isSelectable(selectedIndex)) return -2;
                } while (selectedIndex != start);
                return -2;
            }
            case 2:
            case 10: {
                int start = selectedIndex;
                do {
                    int n = selectedIndex < getItemCount() - 1 ? selectedIndex + 1 : 0;
                    setSelectedIndex(n);
                } while (!isSelectable(selectedIndex) && selectedIndex != start);
                return -2;
            }
            case 8: {
                setExitState(false);
                return -2;
            }
            case 7: {
                setExitState(true);
                return -3;
            }
            // Any other key is matched against the shortcut characters by code. The first match is
            // selected and reported as -3; otherwise the widget's default handling applies.
            default: {
                int keyCode = key.code;
                int index = -1;
                for (int i = 0; i < keys.size(); i++) {
                  Character k = (Character)keys.elementAt(i);
                  if(k!=null&&k.charValue() == keyCode) {index = i;break;}
                }
                if (index != -1) {
                    setSelectedIndex(index);
                    return -3;
                }
            }
        }
        return super.getKeyAction(key);
    }

    public final String getItemText(int index) {return itemAt(index).label;}
    public final Command2 getSelectedItem() {return itemAt(selectedIndex);}

    public final void paint(final GraphicsContext g, final int origX, final int origY) {
        TextFont style = g.getStyle();
        int savedColor = g.getColor();

        g.setPaintColor(backgroundColor);
        g.fillRect(origX, origY, width, height);
        g.setPaintColor(borderColor);
        g.drawRect(origX, origY, width - 1, height - 1);

        // Rows are laid out from the bottom edge upward, each taking font height plus itemPadding.
        // For example, with height 36 (padding 4 plus two rows of 12+4), item 1 draws at y 20 and
        // item 0 at y 4.
        int y = origY + height;
        int x = origX + 4;
        for (int i = getItemCount(); i-- != 0;) {
            String text = getItemText(i);
            TextFont font = i != selectedIndex ? normalFont : focusFont;
            y -= font.getHeight() + itemPadding;

            int color;
            if (i == selectedIndex) {
                // The highlight band starts half the padding above the row and uses normalFont's
                // height even when focusFont differs.
                if (!plainFocus) {
                    g.setPaintColor(focusColor);
                    g.fillRect(x - 4 + 1, y - (itemPadding >> 1) + 1, width - 2, normalFont.getHeight() + itemPadding - 2);
                } else
                    LayoutItem.drawFocus(g, x - 4 + 1, y - (itemPadding >> 1), width - 2, normalFont.getHeight() + itemPadding);
                color = focusTextColor;
            } else if (isSelectable(i)) {
              color = textColor;
            } else {
              color = itemColor;
            }

            g.setPaintColor(color);
            g.setStyle(font);
            g.drawText(text, x, y);

            // The shortcut text starts textOffset pixels left of the right edge, since the +4 of
            // x, the -8 here and the +4 at the draw cancel out.
            int tX = x + width - 8 - textOffset;
            Character key = (Character) keys.elementAt(i);
            if (key != null)
                normalFont.drawTextLine(g, new StringBuffer().append((char) 1).append(key.toString()).toString(), tX + 4, y);
        }
        g.setPaintColor(savedColor);
        g.setStyle(style);
    }

    public final void insertItem(Command2 item, Character key, int index) {
        items.insertElementAt(item, index);
        keys.insertElementAt(key, index);
        // Shifts selectedIndex when inserting above it, so the same item stays selected.
        if (index < selectedIndex && getItemCount() > 0) selectedIndex++;
        // Height grows by one row per item. Width only grows, to label width plus textOffset plus
        // 8; both changes re-anchor the menu.
        setHeight(normalFont.getHeight() + itemPadding + height);
        updateVerticalPosition();
        int t = normalFont.stringWidth(getItemText(index)) + textOffset + 8;
        if (width < t) {
            setWidth(t);
            updateHorizontalPosition();
        }
    }

    /**
     * Bit 4 puts the right edge at anchorX, bit 2 centres the menu on it, and otherwise the left
     * edge sits there; bit 4 wins when both are set.
     */
    private void updateHorizontalPosition() {
        if ((alignment & 4) != 0) {
            setX(anchorX - width);
        } else if ((alignment & 2) != 0) {
            setX(anchorX - (width >> 1));
        } else setX(anchorX);
    }

    /**
     * Same rule vertically, with bits 32 (bottom) and 16 (centre). For example, anchorY 200,
     * height 36 and bit 32 give y 164.
     */
    private void updateVerticalPosition() {
        if ((alignment & 32) != 0) {
            setY(anchorY - height);
        } else if ((alignment & 16) != 0) {
            setY(anchorY - (height >> 1));
        } else setY(anchorY);
    }
}
