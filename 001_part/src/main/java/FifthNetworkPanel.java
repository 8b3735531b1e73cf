/** Network 5's button (see FirstNetworkPanel). */
class FifthNetworkPanel extends FirstNetworkPanel {
	FifthNetworkPanel(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 4);
	}
}
