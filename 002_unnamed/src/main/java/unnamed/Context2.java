package unnamed;

/** The map display and controller as the choose-location layer sees it. */
public abstract class Context2 extends Listener3 {
}
