/** The action of network 4's button (see FirstNetworkAction). */
class FourthNetworkAction extends FirstNetworkAction {
	FourthNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 3);
	}
}
