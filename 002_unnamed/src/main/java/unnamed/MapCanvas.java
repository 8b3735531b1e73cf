package unnamed;

/** The surface that Polygon draws map overlays on, in tile pixels. */
public interface MapCanvas {

    void drawIcon(int x, int y, int width, int height, int style, int iconId, int badgeId);

    void drawPaths(long[][] paths, int color, int width, int group);

    void beginLine(int color, int width, int style);

    void drawSegment(int[] current, int[] previous, boolean first);

    void endLine();

    void drawPoint(int x, int y, int color, int size);
}
