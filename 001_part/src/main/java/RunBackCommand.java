/** Back on the Run screen: stops the search and goes to the main menu. */
class RunBackCommand extends Command {
	private final WiFiPasswordHacker app;

	RunBackCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		SearchTask.stop(app);
		app.mainMenu.show();
	}
}
