package unnamed;

/** Marks a class that can be drawn on or that draws itself. */
public interface Drawable {
}
