/*
 * A runnable that applies a dependency check result on the service handler's thread, holding the
 * VpnService lock while handleDependencyCheckResult runs.
 */
package com.cisco.anyconnect.vpn.android.service;

class VpnService$4$1
	implements Runnable
{
	final VpnService$4 outer;
	final DependencyManager.DependencyResult result;
	
	VpnService$4$1(final VpnService$4 _receiver, final DependencyManager.DependencyResult result) {
		this.outer = _receiver;
		this.result = result;
	}

	@Override
	public void run()
	{
	    synchronized(outer.vpnService)
	    {
	    	outer.vpnService.handleDependencyCheckResult(result);
	    }
	}
}
