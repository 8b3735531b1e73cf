/** The OK and Cancel commands of a popup. */
public class CommandSet {
	private final Command ok = new Command("OK");
	private final Command cancel = new Command("Cancel");

	public Command getOkCommand() {
		return ok;
	}

	public Command getCancelCommand() {
		return cancel;
	}
}
