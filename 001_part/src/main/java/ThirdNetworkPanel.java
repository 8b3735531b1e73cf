/** Network 3's button (see FirstNetworkPanel). */
class ThirdNetworkPanel extends FirstNetworkPanel {
	ThirdNetworkPanel(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 2);
	}
}
