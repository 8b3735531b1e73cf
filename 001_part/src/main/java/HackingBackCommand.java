/** Back on the Hacking screen: stops the hack and goes back to the Networks screen. */
class HackingBackCommand extends Command {
	private final WiFiPasswordHacker app;

	HackingBackCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		TaskHolder.stop(app);
		app.networksForm.show();
	}
}
