/** Network 2's button (see FirstNetworkPanel). */
class NetworkPanelTwo extends FirstNetworkPanel {
	NetworkPanelTwo(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 1);
	}
}
