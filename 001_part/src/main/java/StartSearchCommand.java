import java.util.Timer;

/** "Start!" on the Run screen: starts the search on the MIDlet's timer, unless one is running. */
class StartSearchCommand extends Command {
	private final WiFiPasswordHacker app;

	StartSearchCommand(WiFiPasswordHacker app, String label) {
		super(label);
		this.app = app;
	}

	public void actionPerformed(ClickEvent event) {
		if (WiFiPasswordHacker.getTimer(app) != null)
			return;
		WiFiPasswordHacker.setTimer(app, new Timer()).schedule(WiFiPasswordHacker.setSearchTask(app, new SearchTask(app)), 0, 40);
	}
}
