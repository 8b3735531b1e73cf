/** The main menu's Help button: the Help screen. */
class HelpMenuAction implements ClickListener {
	private final WiFiPasswordHacker app;

	HelpMenuAction(WiFiPasswordHacker app) {
		this.app = app;
	}

	public void handleEvent(ClickEvent event) {
		app.helpForm.show();
	}
}
