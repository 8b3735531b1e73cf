/**
 * A horizontal progress bar for a value from min to max; with setRenderValue(true) it shows the
 * value as a percentage. setValue and setProgress set the same value.
 */
public class ProgressGauge extends Widget {
	private int minValue;
	private int maxValue = 100;
	private int value;
	private boolean renderValue;

	public ProgressGauge() {
		super("ProgressGauge");
	}

	public void setMinValue(int min) {
		minValue = min;
		setValue(value);
	}

	public void setMaxValue(int max) {
		maxValue = max;
		setValue(value);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setRenderValue(boolean render) {
		renderValue = render;
	}

	public int getValue() {
		return value;
	}

	/** Keeps the value within min..max and repaints. */
	public void setValue(int v) {
		value = Math.max(minValue, Math.min(maxValue, v));
		repaint();
	}

	public void setProgress(int v) {
		setValue(v);
	}

	protected Dimension calcPreferredSize() {
		return new Dimension(width, getStyle().font.getHeight() + 4 * getStyle().padding);
	}

	public void paint(GraphicsContext context) {
		WidgetStyle s = getStyle();
		int p = s.padding, w = width - 2 * p - 1, h = height - 2 * p - 1;
		int range = Math.max(1, maxValue - minValue);
		context.fillRect(0xffffff, p, p, w, h);
		context.fillRect(s.fgColor, p, p, w * (value - minValue) / range, h);
		context.drawRect(0x000000, p, p, w, h);
		if (renderValue) {
			String percent = (value - minValue) * 100 / range + "%";
			context.drawString(s.font, percent, (width - s.font.measureText(percent)) / 2, (height - s.font.getHeight()) / 2, 0x000000);
		}
	}
}
