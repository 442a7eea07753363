/*
 * A runnable that reacts to a change of active prompt handler. It tells the state manager first,
 * and then dispatches any waiting prompt, but only if a handler is now active.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.util.AppLog;

class VpnService$11
	implements Runnable
{

	final VpnService vpnService;

	VpnService$11(VpnService vpnservice)
	{
		vpnService = vpnservice;
	}

	@Override
	public void run()
	{
	    AppLog.dt("active prompt handler changed");
	    vpnService.mStateMgr.OnPromptHandlerChange();
	    if(vpnService.mPromptHandlerMgr.getActivePromptHandler() != null)
	    {
	    	// check for any pending prompts
	    	vpnService.dispatchPendingPrompt();
	    }	  
	}

}
