package com.cisco.anyconnect.vpn.android.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a VPN setting, or whether the user may change it, changes.
 */
public interface ISettingListener extends IInterface {
    void SettingChangedCB(String key, String value) throws RemoteException;

    void SettingUserControllableChangedCB(String key, boolean userControllable) throws RemoteException;
}
