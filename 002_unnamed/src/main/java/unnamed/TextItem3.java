/*
 * Abstract text widget that holds a font, text, an indent level and a margin. setLevel calls the
 * onTextChanged hook only when the level actually changes. getAvailableWidth subtracts level,
 * margin and 2 from the width, so width 100, level 10 and margin 4 give 84.
 */
package unnamed;

public abstract class TextItem3 extends Widget {
    public final TextFont font;
    public String text;
    public int level;
    public int margin;

    public void onTextChanged(String str) {
    }

    public int getAvailableWidth() {
        return this.width - this.level - this.margin - 2;
    }

    public final void setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            onTextChanged(this.text);
        }
    }

    public TextItem3(int x, int y, int width, int height, int level, int margin, TextFont host) {
        super(x, y, width, height);
        this.font = host;
        this.level = level;
        this.margin = margin;
    }

    public void clearWrapped(boolean forceUpdate) {
    }

    public String getText() {
        return this.text;
    }

    public static int getDefaultMode() {
        if (!Platform.isHighResolution()) {
            return 2;
        }
        return 8;
    }
}
