package unnamed;

/** The computed style of a browser element; properties are addressed by number. */
public class Metrics {

    public TextFont getFont() {
        // gap: the font of the element's text
        return null;
    }

    public int getColor(int property) {
        // gap: the colour value of the property
        return 0;
    }

    public int[] getWidths() {
        // gap: the widths of the font's characters below 256
        return new int[0];
    }

    public int getLength(int property, int relativeTo) {
        // gap: the length value of the property in pixels, percentages taken of relativeTo
        return 0;
    }

    public boolean hasValue(int property, boolean relative) {
        // gap: true when the property has a length set (a percentage counts when relative is set)
        return false;
    }

    public int getType(int property) {
        // gap: the keyword value of the property
        return 0;
    }
}
