package com.garravel.android.aidl;

import java.util.Map;

/**
 * First-party API service interface. Clients bind to this service and invoke the APIs from it.
 */

public interface IFirstPartyRemoteService extends android.os.IInterface {

    /**
     * @param pList a List of type {@link java.lang.String} containing package names
     * @return a Map with the package information
     * @throws android.os.RemoteException in case of any exception during AIDL call
     */
    public Map getPackageInfo(java.util.List<java.lang.String> pList) throws android.os.RemoteException;

    /**
     * Sent as transaction FIRST_CALL_TRANSACTION + 1. The order of the Stub constants must stay
     * fixed for existing clients.
     */
    public void disableKioskMode() throws android.os.RemoteException;
}
