/** The action of network 2's button (see FirstNetworkAction). */
class SecondNetworkAction extends FirstNetworkAction {
	SecondNetworkAction(WiFiPasswordHacker app, String[] networkSSIDs, String[] networkIPs) {
		super(app, networkSSIDs, networkIPs, 1);
	}
}
