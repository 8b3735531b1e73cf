/**
 * Each run raises the hacker's gauge by one while it is below its maximum, and at the values 25,
 * 50, 75 and 88 sets a new status text on the result label and repaints the form so the change
 * shows. Once the gauge is at its maximum, the next run puts "Password: " plus the result of
 * makeRandomPassword with length 6 on the label and calls cancel(). The private constructor
 * ignores its byte argument; the package constructor passes 0.
 */
final class HackerProgressTask extends TaskHolder {
	private final WiFiPasswordHacker hacker;

	public final void run() {
		if (this.hacker.hackingGauge.getValue() < this.hacker.hackingGauge.getMaxValue()) {

			this.hacker.hackingGauge.setValue(this.hacker.hackingGauge.getValue() + 1);
			if (this.hacker.hackingGauge.getValue() == 0) {
				this.hacker.resultLabel.setText("Connected to WiFi...");
				this.hacker.hackingForm.repaint();
			}
			if (this.hacker.hackingGauge.getValue() == 25) {
				this.hacker.resultLabel.setText("Analyzing Signal...");
				this.hacker.hackingForm.repaint();
			}
			if (this.hacker.hackingGauge.getValue() == 25) {
				this.hacker.resultLabel.setText("Analyzing Data...");
				this.hacker.hackingForm.repaint();
			}
			if (this.hacker.hackingGauge.getValue() == 50) {
				this.hacker.resultLabel.setText("Using Brute Force...");
				this.hacker.hackingForm.repaint();
			}
			if (this.hacker.hackingGauge.getValue() == 75) {
				this.hacker.resultLabel.setText("Get Crypted password...");
				this.hacker.hackingForm.repaint();
			}
			if (this.hacker.hackingGauge.getValue() != 88)
				return;
			this.hacker.resultLabel.setText("Decrypt password...");
			this.hacker.hackingForm.repaint();
		} else {
			this.hacker
					.resultLabel.setText("Password: "
							+ WiFiPasswordHacker.makeRandomPassword(
									this.hacker, 6));
			cancel();
		}
	}

	private HackerProgressTask(WiFiPasswordHacker hacker,
			byte marker) {
		this.hacker = hacker;
	}

	HackerProgressTask(WiFiPasswordHacker hacker) {
		this(hacker, (byte) 0);
	}
}
