package com.cisco.anyconnect.vpn.android.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/*
 * AnyConnect certificate list interface.
 * Used to retrieve the client certificates available to the AnyConnect client.
 */

public interface IVpnCertificateList extends IInterface {

    /*Returns the list of client certificates*/
    public List<VpnCertificate> GetClientCerts() throws RemoteException;

}
