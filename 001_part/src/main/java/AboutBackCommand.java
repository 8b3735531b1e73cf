/** Back on the About screen: goes to the main menu. */
class AboutBackCommand extends Command {
	private final WiFiPasswordHacker app;

	AboutBackCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		app.mainMenu.show();
	}
}
