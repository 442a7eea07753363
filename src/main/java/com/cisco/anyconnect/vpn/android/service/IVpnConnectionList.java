package com.cisco.anyconnect.vpn.android.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface over the stored VPN connections. Transaction codes 1 to 7 follow the method
 * order here and must stay in step with the stub and the proxy.
 */
public interface IVpnConnectionList extends IInterface {

    /*Returns the names of all VPN connections*/
    public List<String> GetAllNames() throws RemoteException;

    /*Creates a new VPN connection*/
    public VpnConnection CreateNew() throws RemoteException;

    /*Deletes a VPN connection*/
    public boolean Delete(VpnConnection vpnConnection) throws RemoteException;

    /*Save a VPN Connection*/
    public int Save(VpnConnection vpnConnection) throws RemoteException;

    /*Sets the active VPN to a connection identified by name*/
    public boolean SetActive(String s) throws RemoteException;

    /*Returns the name of the active VPN connection*/
    public String GetActive() throws RemoteException;

    /*Returns a VPN connection by name*/
    public VpnConnection GetConnection(String s) throws RemoteException;
}
