package unnamed;

/** Main-controller role as the choose-location layer sees it. */
public abstract class Context2 extends Listener3 {
}
