/*
 * Callbacks through which the connection list reports deletions, list changes and requested
 * active-connection switches.
 */
package com.cisco.anyconnect.vpn.android.service;

public interface VpnConnectionListImpl$IVpnConnectionListCB {
	void OnActiveConnectionRemoved();
	
	void OnConnectionsChanged();

	/**
	 * Called instead of switching directly when the service is not disconnected and the switch is
	 * not forced.
	 */
	void SwitchActiveConnection(String name);
}
