package unnamed;

/** Creates text styles (fonts with colour) for the current device. */
public interface ThemeStyle {
    TextFont createTextStyle(int size, boolean bold, boolean italic, int color, boolean colored);
}
