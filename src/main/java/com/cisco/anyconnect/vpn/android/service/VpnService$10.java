/*
 * A runnable that gives a waiting connect prompt, wrapped in a ConnectPromptInfoParcel, to the
 * prompt handler that is active when it runs. If no handler is active or the remote call fails, it
 * logs the error and disconnects the VPN.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import unnamed.ConnectPromptInfo;

class VpnService$10
	implements Runnable
{

	final VpnService vpnService;
	final ConnectPromptInfo connectPrompt;
	
	VpnService$10(VpnService vpnservice, ConnectPromptInfo bjr1)
	{
	    vpnService = vpnservice;
	    connectPrompt = bjr1;
	}

	@Override
	public void run()
	{
	    try
	    {
	        // The handler is looked up at run time rather than at construction, so a handler
	        // change between posting and running takes effect.
	        IPromptHandler activeHandler = vpnService.mPromptHandlerMgr.getActivePromptHandler();
	        if(activeHandler == null){
	        	AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "No active prompt handler to handle UserPromptCB");
	    		vpnService.disconnect();
	        }else{
	        	activeHandler.UserPromptCB(new ConnectPromptInfoParcel(connectPrompt));
	        }
	    }catch(RemoteException re){
	    	// A failed remote call is handled like a missing handler: nobody can answer the
	    	// prompt, so the connection is dropped.
	    	AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "RemoteException on UserPromptCB");
    		vpnService.disconnect();
	    }
	}

}
