import javax.microedition.lcdui.Graphics;

/**
 * What widgets paint into: the canvas Graphics, drawn with the toolkit's fonts and images. A
 * bitmap font (BitmapFont) draws its own chars through ToolkitFont.drawChars.
 */
public class GraphicsContext {
	final Graphics g;

	GraphicsContext(Graphics g) {
		this.g = g;
	}

	void fillRect(int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	void drawRect(int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}

	void drawString(ToolkitFont font, String text, int x, int y, int color) {
		if (font instanceof BitmapFont) {
			font.drawChars(this, text.toCharArray(), 0, text.length(), x, y);
			return;
		}
		g.setColor(color);
		g.setFont(Engine.font(font.getHandle()));
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	void drawImage(ToolkitImage image, int x, int y) {
		g.drawImage(image.getImage(), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
