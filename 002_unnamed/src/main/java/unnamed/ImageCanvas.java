package unnamed;

/** A widget that shows one image at its own size. */
public class ImageCanvas extends Widget {
    private final BitmapImage image;

    public ImageCanvas(BitmapImage image) {
        super(0, 0, image != null ? image.getWidth() : 0, image != null ? image.getHeight() : 0);
        this.image = image;
    }

    public boolean isScrolling() {
        return image != null;
    }

    public void paint(GraphicsContext g, int x, int y) {
        if (image != null) {
            g.drawImageAt(image, x, y);
        }
    }
}
