package unnamed;

/** Holds data that it can drop when memory runs low (see Serializer.register). */
public interface Saveable {

    void reset();
}
