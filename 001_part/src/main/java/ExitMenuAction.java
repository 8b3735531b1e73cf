/** The main menu's Exit button: leaves the MIDlet as the Exit soft key does. */
class ExitMenuAction implements ClickListener {
	private final WiFiPasswordHacker app;

	ExitMenuAction(WiFiPasswordHacker app) {
		this.app = app;
	}

	public void handleEvent(ClickEvent event) {
		ExitCommand.exit(app);
	}
}
