package com.cisco.anyconnect.vpn.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cisco.android.nchs.aidl.INetworkComponentHostService;

/**
 * Tracks the NCHS binder for a VpnSettingManager.
 * 
 */
class NchsServiceConnection implements ServiceConnection {
	
	/**
	 * Also used as the lock, the same one the manager's synchronized methods hold, so mNchs never
	 * changes during a get or set.
	 */
	final VpnSettingManager manager;

	NchsServiceConnection(VpnSettingManager m) {
		super();
		this.manager = m;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
	   //Called when the connection with the service disconnects unexpectedly
		synchronized (manager){
			// After this, remote settings fall back to defaults until the service reconnects.
			manager.mNchs = null;
		}	   
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
	   //Called when the connection with the service is established
		synchronized (manager){
			manager.mNchs = INetworkComponentHostService.Stub.asInterface(service);
		}
	}		
}
