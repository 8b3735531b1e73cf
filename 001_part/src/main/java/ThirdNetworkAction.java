/** The action of network 3's button (see FirstNetworkAction). */
class ThirdNetworkAction extends FirstNetworkAction {
	ThirdNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 2);
	}
}
