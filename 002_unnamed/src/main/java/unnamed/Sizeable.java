package unnamed;

/** A layer drawn onto map tiles. */
public interface Sizeable {
}
