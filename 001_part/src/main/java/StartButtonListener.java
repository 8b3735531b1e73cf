/** Back on the Networks screen: goes back to the Run screen, ready for a new search. */
class StartButtonListener extends Command {
	private final WiFiPasswordHacker app;

	StartButtonListener(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		SearchTask.stop(app);
		app.runForm.show();
	}
}
