import java.util.TimerTask;

/**
 * The task on the MIDlet's hackTimer, kept in its taskHolder field: a HackerProgressTask, which
 * fills hackingGauge and then shows the password.
 */
abstract class TaskHolder extends TimerTask {
	/** Stops a running hack. */
	static void stop(WiFiPasswordHacker hacker) {
		if (WiFiPasswordHacker.getHackTimer(hacker) != null)
			WiFiPasswordHacker.getHackTimer(hacker).cancel();
		WiFiPasswordHacker.setHackTimer(hacker, null);
		WiFiPasswordHacker.setTaskHolder(hacker, null);
	}
}
