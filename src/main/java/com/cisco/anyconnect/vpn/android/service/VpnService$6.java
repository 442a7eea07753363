/*
 * Binder stub that gives other processes the service's private interface: connect and disconnect,
 * a disconnected-state query, settings access and setting-listener registration. Every method
 * except the two app-list getters locks the VpnService instance, so these calls run one at a time
 * against its state. The setting getters and setters, and listener registration, first pass
 * getCallingUid() to isCallerPriviledged. A refused caller gets a log entry and a false or default
 * result, and mSettingMgr is never touched. Whether a user may control a setting is stored as a
 * separate setting whose key is the original key with "PREFERENCE_ENABLED_KEY" appended.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.util.List;

import unnamed.VpnState;

abstract class VpnService$6 extends IPrivateVpnService$Stub
{

	final VpnService vpnService;

	VpnService$6(VpnService vpnservice)
	{
	    vpnService = vpnservice;
	}

	@Override
	public VpnServiceResult Connect(VpnConnection profile, int flags)
	{
	    synchronized(vpnService)
	    {
	        return vpnService.connect(profile, false, flags);
	    }
	}
	
	@Override
	public boolean isDisconnected(){
		boolean bRet = false;
		synchronized(vpnService){
			// Both conditions are needed: the state must be DISCONNECTED and no connect progress
			// may be pending. A connection still starting while the state reads DISCONNECTED
			// therefore reports false.
			bRet = (VpnState.DISCONNECTED == vpnService.mStateMgr.GetState() && 
	                ConnectProgressState.NoAction == vpnService.mStateMgr.GetConnectProgressState());
		}
		return bRet;
	}

	@Override
	public VpnServiceResult Disconnect(int flags)
	{
	    synchronized(vpnService)
	    {
	    	return vpnService.disconnect(flags);
	    }
	}

	@Override
	public String GetSetting(String key, String defValue)
	{
	    // A refused caller gets its own defValue back, which looks the same as a setting that is
	    // not set.
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "GetSetting failed: caller is not privileged.");
	        return defValue;
	    }
	    synchronized(vpnService)
	    {
	    	defValue = vpnService.mSettingMgr.getSetting(key, defValue);
	    }
	    return defValue;
	}

	@Override
	public boolean IsSettingUserControllable(String key)
	{
		Boolean bRet;
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "IsSettingEnabled failed: caller is not privileged.");
	        bRet = false;
	    } else
	    {
			// For example, key "X" is read as "XPREFERENCE_ENABLED_KEY". If that is unset, the
			// default "true" makes the setting user-controllable, and any stored text other than
			// "true" (case ignored) parses to false.
			String connKey = key + "PREFERENCE_ENABLED_KEY";
			String defaultVal = Boolean.TRUE.toString();
			synchronized(vpnService){
				bRet = Boolean.valueOf(vpnService.mSettingMgr.getSetting(connKey, defaultVal));
			}
	    }
	    return bRet;
	}

	@Override
	public boolean SetSetting(String key, String value)
	{
		boolean bRet;
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "SetSetting failed: caller is not privileged.");
	        bRet =  false;
	    }else{
	    	synchronized(vpnService)
		    {
		    	bRet = vpnService.mSettingMgr.setSetting(key, value);
		    }
	    }
	    return bRet;
	}

	@Override
	public boolean SetSettingUserControllable(String key, boolean bEnable)
	{
		boolean bRet;
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "SetSettingUserControllable failed: caller is not privileged.");
	        bRet = false;
	    } else
	    {
	    	synchronized(vpnService){
	    		// Listeners get the change before the flag is written, and both happen under the
	    		// same lock, so no other stub call can run in between.
	    		vpnService.broadcastSettingUserControllableChange(key, bEnable);
	    		bRet = vpnService.mSettingMgr.setSetting(key + "PREFERENCE_ENABLED_KEY", Boolean.valueOf(bEnable).toString());
	        }
	    }
	    return bRet;
	}

	@Override
	public boolean SetDefaultSetting(String key)
	{
		boolean bRet;
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "SetSetting failed: caller is not privileged.");
	        bRet = false;
	    } else
	    {
	    	synchronized(vpnService)
		    {
		    	bRet = vpnService.mSettingMgr.setDefaultSetting(key);
		    }
	    }
	    return bRet;
	}

	@Override
	public List<String> getTunneledApps ( )
	{
	    // Returns the service's field as it is, without taking the service lock.
	    return vpnService.mTunneledApps;
	}

	@Override
	public List<String> getBlockedApps ( )
	{
	    return vpnService.mBlockedApps;
	}

	@Override
	public boolean RegisterSettingListener(ISettingListener cb)
	{
		boolean bRet = false;
	    if(!vpnService.isCallerPriviledged(getCallingUid()))
	    {
	        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "RegisterSettingListener failed: caller is not privileged.");
	    } else
	    {
	    	synchronized(vpnService)
		    {
		    	// The final false selects registration, and the "setting" string labels this
		    	// listener list.
		    	bRet = vpnService.registerListener(vpnService.mSettingListenerList, cb, "setting", false);
		    }
	    }
	    return bRet;
	}

	@Override
	public boolean UnregisterSettingListener(ISettingListener cb)
	{
	    synchronized(vpnService)
	    {
	    	// Unregistration uses the same helper with the final argument true.
	    	return vpnService.registerListener(vpnService.mSettingListenerList, cb, "setting", true);
	    }
	}
}
