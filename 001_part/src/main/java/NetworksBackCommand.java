/** Back on the Networks screen: goes back to the Run screen, ready for a new search. */
class NetworksBackCommand extends Command {
	private final WiFiPasswordHacker app;

	NetworksBackCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		SearchTask.stop(app);
		app.runForm.show();
	}
}
