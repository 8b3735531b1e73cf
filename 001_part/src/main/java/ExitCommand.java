/** Exit on the main menu's soft key: stops both timers and leaves the MIDlet. */
class ExitCommand extends Command {
	private final WiFiPasswordHacker app;

	ExitCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		exit(app);
	}

	static void exit(WiFiPasswordHacker app) {
		SearchTask.stop(app);
		TaskHolder.stop(app);
		app.destroyApp(true);
		app.notifyDestroyed();
	}
}
