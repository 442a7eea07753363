/*
 * A broadcast receiver that sorts incoming intents by action. The per-app action replaces the
 * tunneled and blocked app lists. The EULA action may start a connect that was waiting on
 * acceptance. Any other action schedules a widget-configuration broadcast 1.5 seconds later on the
 * service handler.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VpnService$3 extends BroadcastReceiver
{

	final VpnService vpnService;

	VpnService$3(VpnService vpnservice)
	{
	    vpnService = vpnservice;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	    if(intent.getAction().equals("com.cisco.anyconnect.vpn.android.PER_APP_APPS_ACTION"))
	    {
	    	// Both lists are replaced outright by the extras; if an extra is absent,
	    	// getStringArrayListExtra yields null for that list.
	    	vpnService.mTunneledApps = intent.getStringArrayListExtra("com.cisco.anyconnect.vpn.android.PER_APP_APPS_ALLOWED_KEY");
	    	vpnService.mBlockedApps = intent.getStringArrayListExtra("com.cisco.anyconnect.vpn.android.PER_APP_APPS_BLOCKED_KEY");
	    } else
	    if(intent.getAction().equals("com.cisco.anyconnect.vpn.android.EULA_ACTION"))
	    {
	        // This acts only when a connect was waiting on the EULA. The flag is cleared whether
	        // the user accepted or declined, so one answer starts at most one connect.
	        if(vpnService.mConnectOnEulaAccept)
	        {
	            if(intent.getBooleanExtra("eula_accept", false))
	            	vpnService.connectToActive(true);
	            vpnService.mConnectOnEulaAccept = false;
	        }
	    } else
	    {
	    	VpnService$3$1 o= new VpnService$3$1(this);
	    	vpnService.mHandler.postDelayed(o, 1500L);
	    }
	}
}
