/*
 * A runnable that broadcasts one setting key and value change while holding the VpnService lock,
 * so the broadcast is serialized with the service's other synchronized work.
 */
package com.cisco.anyconnect.vpn.android.service;

class VpnService$12
	implements Runnable
{

	final VpnService vpnService;
	final String key;
	final String value;

	VpnService$12(VpnService vpnservice, String s, String s1)
	{
	    vpnService = vpnservice;
	    key = s;
	    value = s1;
	}

	@Override
	public void run()
	{
	    synchronized(vpnService)
	    {
	        vpnService.broadcastSettingChange(key, value);
	    }
	}

}
