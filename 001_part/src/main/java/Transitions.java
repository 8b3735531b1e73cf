/**
 * How a popup comes in or goes out: empty() shows it at once; slide(direction, forward, ms) names
 * a slide. PopupWindow keeps them; it shows every popup at once.
 */
public class Transitions {
	final int direction;
	final boolean forward;
	final int duration;

	private Transitions(int direction, boolean forward, int duration) {
		this.direction = direction;
		this.forward = forward;
		this.duration = duration;
	}

	public static Transitions empty() {
		return new Transitions(0, true, 0);
	}

	public static Transitions slide(int direction, boolean forward, int duration) {
		return new Transitions(direction, forward, duration);
	}
}
