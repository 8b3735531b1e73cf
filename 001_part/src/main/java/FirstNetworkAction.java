import java.util.Timer;

/**
 * The action of the first network's button: the Hacking screen for that network, with
 * HackerProgressTask on a new hackTimer. The other networks' actions extend it with their own index.
 */
class FirstNetworkAction implements ClickListener {
	private final WiFiPasswordHacker app;
	private final String[] networkSSIDs;
	private final String[] networkIPs;
	private final int index;

	FirstNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		this(app, networkSSIDs, networkIPs, 0);
	}

	FirstNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs, int index) {
		this.app = app;
		this.networkSSIDs = networkSSIDs;
		this.networkIPs = networkIPs;
		this.index = index;
	}

	public void handleEvent(ClickEvent event) {
		TaskHolder.stop(app);
		app.hackingGauge.setProgress(0);
		app.resultLabel.setText(networkSSIDs[index].trim() + " " + networkIPs[index]);
		app.hackingForm.show();
		WiFiPasswordHacker.setHackTimer(app, new Timer()).schedule(WiFiPasswordHacker.setTaskHolder(app, new HackerProgressTask(app)), 0, 60);
	}
}
