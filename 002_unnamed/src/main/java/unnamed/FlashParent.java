package unnamed;

/** A block of the persistent tile cache, which holds the FlashRecords of the tiles stored in it. */
public class FlashParent {
}
