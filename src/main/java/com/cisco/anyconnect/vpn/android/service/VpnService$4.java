/*
 * A dependency manager callback that does no work on the calling thread; it posts the result to
 * the service handler, where VpnService$4$1 processes it.
 */
package com.cisco.anyconnect.vpn.android.service;

class VpnService$4 implements DependencyManager.IDependencyManagerCB
{

	final VpnService vpnService;

	VpnService$4(VpnService vpnservice)
	{
	    vpnService = vpnservice;
	}

	@Override
	public void onReceiveDependencyCheckResult(final DependencyManager.DependencyResult result)
	{		
		vpnService.mHandler.post(new VpnService$4$1(this, result));
	}
}
