package unnamed;

/** A map popup that carries a tag, logged when the user pages through it. */
public abstract class TaggedBox extends OutlinedBox {

    public int tag;

    public TaggedBox(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
