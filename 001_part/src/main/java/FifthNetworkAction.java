/** The action of network 5's button (see FirstNetworkAction). */
class FifthNetworkAction extends FirstNetworkAction {
	FifthNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 4);
	}
}
