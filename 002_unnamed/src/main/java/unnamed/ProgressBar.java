/*
 * A horizontal bar with an optional label on each side, filled by a percentage clamped to 0..100.
 * Its height is the font height plus paddingTop above and below.
 */
package unnamed;

public final class ProgressBar extends Widget {

    private int paddingTop;
    private int labelWidth;
    private int valueWidth;
    private TextFont font;
    private String leftLabel;
    private String rightLabel;
    private int percent;

    public ProgressBar(int width, TextFont font, int paddingTop, int labelWidth, int valueWidth, String leftLabel, String rightLabel, int percent) {
        super(0, 0, width, paddingTop + font.getHeight() + paddingTop);
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.font = font;
        this.paddingTop = paddingTop;
        this.labelWidth = labelWidth;
        this.valueWidth = valueWidth;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.percent = percent;
    }

    public final void paint(GraphicsContext graphics, int x, int y) {
        graphics.setStyle(this.font);
        int labelX = x + 4 + labelWidth + 4;
        int textY = y + paddingTop;
        // The bar sits between the two label columns with 4-pixel gaps. Width 200, labelWidth 40
        // and valueWidth 30 leave 114 pixels, ending 4 pixels before the right label. At 50
        // percent, 57 of them are filled.
        int barWidth = width - labelWidth - valueWidth - 16;
        if (this.leftLabel != null) {
            graphics.setPaintColor(-16777216);
            graphics.drawText(this.leftLabel, x + 4, textY);
        }
        graphics.setPaintColor(15199992);
        graphics.fillRect(labelX, textY, barWidth, this.font.getHeight());
        graphics.setPaintColor(4218283);
        // Integer division rounds the filled length down.
        graphics.fillRect(labelX, textY, (barWidth * percent) / 100, this.font.getHeight());
        if (this.rightLabel != null) {
            graphics.setPaintColor(-16777216);
            graphics.drawText(this.rightLabel, x + width - valueWidth - 4, textY);
        }
    }
}
