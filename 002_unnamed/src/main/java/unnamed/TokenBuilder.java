package unnamed;

import java.util.Vector;

/** A named tree of tokens: each entry holds a code, an index and an optional subtree. */
public final class TokenBuilder {
    private final String name;
    private final Vector entries = new Vector();

    public TokenBuilder() {
        this(null);
    }

    public TokenBuilder(String name) {
        this.name = name;
    }

    public TokenBuilder add(int code, int index, TokenBuilder subtree) {
        entries.addElement(new Object[] {new Integer(code), new Integer(index), subtree});
        return this;
    }
}
