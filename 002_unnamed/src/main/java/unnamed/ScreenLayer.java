package unnamed;

/** A map layer as the layer manager sees it. */
public interface ScreenLayer {

    boolean isVisible();

    void deactivate();

    void refresh();

    void paintBackground(GraphicsContext g);

    void paintContent(GraphicsContext g);

    void paintOverlay(GraphicsContext g);
}
