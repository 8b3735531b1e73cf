import java.io.IOException;

import javax.microedition.lcdui.Image;

/** An image of the toolkit, loaded from the MIDlet's resources. */
public class FontSpec {
	private final Image image;

	private FontSpec(Image image) {
		this.image = image;
	}

	/** Throws IOException when the resource is missing or no image. */
	public static FontSpec load(String path) throws IOException {
		return new FontSpec(Image.createImage(path));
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
