/** Network 4's button (see FirstNetworkPanel). */
class FourthNetworkPanel extends FirstNetworkPanel {
	FourthNetworkPanel(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 3);
	}
}
