import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An image of the toolkit, loaded from the MIDlet's resources. */
public class ToolkitImage {
	private final Image image;

	private ToolkitImage(Image image) {
		this.image = image;
	}

	/** Throws IOException when the resource is missing or no image. */
	public static ToolkitImage load(String path) throws IOException {
		return new ToolkitImage(Image.createImage(path));
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	Image getImage() {
		return image;
	}
}
