/** A soft-key command of the toolkit; a subclass acts in actionPerformed when it is fired. */
public class Command implements ClickEventListener {
	private final String label;

	public Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void actionPerformed(ClickEvent event) {
	}
}
