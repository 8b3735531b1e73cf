import java.util.TimerTask;

/**
 * The search ticker on the MIDlet's timer: each tick fills searchGauge by one; when it is full the
 * search stops and the Networks screen shows.
 */
final class SearchTask extends TimerTask {
	private final WiFiPasswordHacker hacker;

	SearchTask(WiFiPasswordHacker hacker) {
		this.hacker = hacker;
	}

	public final void run() {
		if (this.hacker.searchGauge.getValue() < this.hacker.searchGauge.getMaxValue()) {
			this.hacker.searchGauge.setValue(this.hacker.searchGauge.getValue() + 1);
		} else if (WiFiPasswordHacker.getSearchTask(this.hacker) == this) {
			WiFiPasswordHacker.getTimer(this.hacker).cancel();
			WiFiPasswordHacker.setTimer(this.hacker, null);
			WiFiPasswordHacker.setSearchTask(this.hacker, null);
			this.hacker.networksForm.show();
		}
	}

	/** Stops a running search and empties its gauge. */
	static void stop(WiFiPasswordHacker hacker) {
		if (WiFiPasswordHacker.getTimer(hacker) != null)
			WiFiPasswordHacker.getTimer(hacker).cancel();
		WiFiPasswordHacker.setTimer(hacker, null);
		WiFiPasswordHacker.setSearchTask(hacker, null);
		hacker.searchGauge.setProgress(0);
	}
}
