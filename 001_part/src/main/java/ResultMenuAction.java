/** The Result button (built, but not on the menu): the Hacking screen with the last result. */
class ResultMenuAction implements ClickListener {
	private final WiFiPasswordHacker app;

	ResultMenuAction(WiFiPasswordHacker app) {
		this.app = app;
	}

	public void handleEvent(ClickEvent event) {
		app.hackingForm.show();
	}
}
