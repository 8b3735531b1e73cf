/*
 * An immutable pointer or key event with two codes. kind says what happened: 0 down, 1 up, 2 move,
 * 3 repeat, 4 long press. state says which input it was: 1 or 2 navigation, 2 arrow, 3 cancel, 4
 * select, 5 menu, 6 back. Column, row, time and source are kept as given.
 */
package unnamed;

public final class InputEvent {

    private final int kind;
    private final int state;
    public final int column;
    public final int row;
    public final long time;
    public final Offset source;

    public final String toString() {
        return super.toString();
    }

    public InputEvent(int kind, int state, int column, int row, long time, Offset source) {
        this.kind = kind;
        this.state = state;
        this.column = column;
        this.row = row;
        this.time = time;
        this.source = source;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public final boolean isDown() {
        return 0 == this.kind;
    }

    public final boolean isLongPress() {
        return 4 == this.kind;
    }

    public final boolean isUp() {
        return 1 == this.kind;
    }

    public final boolean isMenu() {
        return 5 == this.state;
    }

    public final boolean isArrow() {
        return 2 == this.state;
    }

    public final boolean isNavigation() {
        // Arrow events (state 2) also count as navigation, so code that checks isNavigation first
        // also takes arrows.
        return 1 == this.state || 2 == this.state;
    }

    public final boolean isRepeat() {
        return 3 == this.kind;
    }

    public final boolean isCancel() {
        if (3 == this.state) {
            return true;
        }
        return false;
    }

    public final boolean isBack() {
        if (6 == this.state) {
            return true;
        }
        return false;
    }

    public final boolean isSelect() {
        if (4 == this.state) {
            return true;
        }
        return false;
    }

    public final boolean isMove() {
        if (2 == this.kind) {
            return true;
        }
        return false;
    }
}
