// Stand-in for the network component host (NCHS) contract: the host service that installs an
// app's native network components and keeps their state, properties and notification. Calls
// reach only a host of this process (see NetworkComponentHostService).
package com.cisco.android.nchs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INetworkComponentHostService extends IInterface {
    NCHSReturnCodeParcel RegisterShutdownListener(String packageName, INCHSShutdownListener listener) throws RemoteException;

    NCHSReturnCodeParcel UnregisterShutdownListener(String packageName, INCHSShutdownListener listener) throws RemoteException;

    NCHSReturnCodeParcel UpdateComponentState(String packageName, String message, NCHSStateParcel state) throws RemoteException;

    NCHSReturnCodeParcel IsDeviceInfoAvailable() throws RemoteException;

    NCHSReturnCodeParcel IsDeviceSupported() throws RemoteException;

    NCHSReturnCodeParcel IsNetworkComponentInstalled(String packageName) throws RemoteException;

    NCHSReturnCodeParcel InstallNetworkComponent(String packageName, String archive, String signature, int uid) throws RemoteException;

    NCHSReturnCodeParcel UninstallNetworkComponent(String packageName) throws RemoteException;

    NCHSReturnCodeParcel SetNetworkComponentProperty(String packageName, String key, String value) throws RemoteException;

    NCHSReturnCodeParcel GetNetworkComponentProperty(String packageName, String key, StringBuilderParcel value) throws RemoteException;

    NCHSReturnCodeParcel SetDisplayNotifications(String packageName, String text, boolean show) throws RemoteException;

    NCHSReturnCodeParcel ShutdownService(String packageName, String scid) throws RemoteException;

    NativeComponentInfo[] GetAllComponentInfo() throws RemoteException;

    abstract class Stub extends Binder implements INetworkComponentHostService {
        private static final String DESCRIPTOR = "com.cisco.android.nchs.aidl.INetworkComponentHostService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INetworkComponentHostService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process yields null here, unlike an AIDL-generated Stub, which
            // wraps it in a proxy; this Stub also has no onTransact, so it answers no remote
            // calls.
            return local instanceof INetworkComponentHostService ? (INetworkComponentHostService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
