package unnamed;

/** A source of inline glyphs (icons drawn in place of private-use characters in text). */
public interface GlyphProvider {

    boolean hasGlyph(char ch);

    /** Draws the glyph with its top left at (x, y); false if this source has no such glyph. */
    boolean drawGlyph(char ch, GraphicsContext g, int x, int y);

    int getCharWidth(char ch);

    int getCharAscent(char ch);

    /** Identifies the source, so that a composite can tell its sources apart. */
    String getKey();
}
