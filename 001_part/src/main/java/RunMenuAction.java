/** The main menu's Run button: the Run screen, with an empty search gauge. */
class RunMenuAction implements ClickListener {
	private final WiFiPasswordHacker app;

	RunMenuAction(WiFiPasswordHacker app) {
		this.app = app;
	}

	public void handleEvent(ClickEvent event) {
		SearchTask.stop(app);
		app.runForm.show();
	}
}
