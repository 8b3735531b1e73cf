/** The main menu's About button: the About screen. */
class AboutMenuAction implements ClickListener {
	private final WiFiPasswordHacker app;

	AboutMenuAction(WiFiPasswordHacker app) {
		this.app = app;
	}

	public void handleEvent(ClickEvent event) {
		app.aboutForm.show();
	}
}
