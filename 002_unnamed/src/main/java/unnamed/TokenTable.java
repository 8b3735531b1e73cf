/*
 * Builds a fixed token tree once at class initialization, nesting a TOKENS subtree.
 */
package unnamed;

public final class TokenTable {

    public static final TokenBuilder tokenTree;

    static {
        tokenTree = new TokenBuilder();
        tokenTree.add(537, 1, null).add(1050, 2, new TokenBuilder("TOKENS").add(281, 3, null).add(281, 4, null));
    }
}
