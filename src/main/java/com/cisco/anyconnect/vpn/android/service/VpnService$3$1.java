/*
 * A runnable that broadcasts a widget-configuration-changed intent while holding the VpnService
 * lock; VpnService$3 posts it with a delay.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.Intent;

class VpnService$3$1
	implements Runnable
{
	final VpnService$3 outer;
	
	VpnService$3$1(VpnService$3 _receiver) {
		this.outer = _receiver;
	}

	@Override
	public void run()
	{
	    synchronized(outer.vpnService)
	    {
	        Intent updateIntent = new Intent("com.cisco.anyconnect.vpn.android.UPDATE_WIDGET_CONFIG_CHANGED");
	        outer.vpnService.sendBroadcast(updateIntent);
	    }
	}
}
