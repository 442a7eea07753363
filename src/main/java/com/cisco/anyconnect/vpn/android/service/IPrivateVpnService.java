package com.cisco.anyconnect.vpn.android.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;

import java.util.List;

/**
 * Each method's position fixes its transaction code, 1 for Connect through 15 for launchPrimaryActivity,
 * in both the stub and the proxy. Reordering or inserting methods breaks every caller built
 * against the old order.
 */
public interface IPrivateVpnService extends IInterface {
   VpnServiceResult Connect(VpnConnection connection, int option) throws RemoteException;

   VpnServiceResult Disconnect(int option) throws RemoteException;

   String GetSetting(String key, String defaultValue) throws RemoteException;

   boolean IsSettingUserControllable(String key) throws RemoteException;

   boolean SetSetting(String key, String value) throws RemoteException;

   boolean SetSettingUserControllable(String key, boolean controllable) throws RemoteException;

   boolean RegisterSettingListener(ISettingListener listener) throws RemoteException;

   boolean UnregisterSettingListener(ISettingListener listener) throws RemoteException;

   boolean SetDefaultSetting(String key) throws RemoteException;

   List<String> getTunneledApps() throws RemoteException;

   List<String> getBlockedApps() throws RemoteException;

   boolean isDisconnected() throws RemoteException;

   boolean forceCreateApi() throws RemoteException;

   void finishInstall(NativeComponentInstaller.ReturnCode result) throws RemoteException;

   void launchPrimaryActivity(boolean isMdmLaunch) throws RemoteException;
}
