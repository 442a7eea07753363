/*
 * A map built at construction that links two VpnServiceResult values to fixed integer values, and
 * that keeps a reference to the owning VpnService.
 */
package com.cisco.anyconnect.vpn.android.service;

import java.util.HashMap;

class VpnService$1 extends HashMap<VpnServiceResult, Integer> {
	
	final VpnService vpnService;
	
	VpnService$1(VpnService _receiver) {
		vpnService = _receiver;
		
		put(VpnServiceResult.CONNECT_FAILED, Integer.valueOf(2131427531));
		put(VpnServiceResult.MDM_CONTROLLED_CONNECTION, Integer.valueOf(2131427532));
	}
}
