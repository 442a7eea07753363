package com.cisco.anyconnect.vpn.android.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/*
 * AnyConnect Log Class
 * Used to retrieve messages from the AnyConnect Log
 */


public interface IVpnLogger extends IInterface {

    /** Returns a list of all log messages */
    List<ACLogEntryParcel> GetAllMessages() throws RemoteException;

}
