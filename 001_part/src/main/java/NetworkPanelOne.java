/** Network 6's button (see FirstNetworkPanel). */
class NetworkPanelOne extends FirstNetworkPanel {
	NetworkPanelOne(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 5);
	}
}
