/** The action of network 6's button (see FirstNetworkAction). */
class SixthNetworkAction extends FirstNetworkAction {
	SixthNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 5);
	}
}
