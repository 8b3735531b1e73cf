/** Back on the Help screen: goes to the main menu. */
class HelpBackCommand extends Command {
	private final WiFiPasswordHacker app;

	HelpBackCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		app.mainMenu.show();
	}
}
