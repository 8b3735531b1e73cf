package unnamed;

/** The line cursor of a browser layout pass; also the text form of the Japanese font and a parse position. */
public class Bounds {

    public int cursorX;
    public int lineHeight;
    private int position;

    public int availableWidth(int height) {
        // gap: the width left on the current line for a box of this height
        return 0;
    }

    public int verticalOffset(int space) {
        // gap: the part of the free vertical space that goes above the box, by vertical-align
        return 0;
    }

    public int horizontalOffset(int space) {
        // gap: the part of the free horizontal space that goes left of the box, by text-align
        return 0;
    }

    public void place(int width, int height, int lineHeight, int flags) {
        // gap: put a box on the current line; cursorX becomes its x
    }

    public void newLine(int height) {
        // gap: end the current line, height pixels high, and start the next one
    }

    public void setContentHeight(int height) {
        // gap: take the height of the laid-out content
    }

    public int getPosition() {
        return position;
    }

    public static String convert(String text) {
        // gap: return the text in the characters the Japanese font draws
        return text;
    }
}
