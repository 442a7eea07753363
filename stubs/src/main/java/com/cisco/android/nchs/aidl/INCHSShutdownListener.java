// Stand-in for the network component host (NCHS) contract: told when the host shuts down.
// Calls reach only a listener of this process.
package com.cisco.android.nchs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INCHSShutdownListener extends IInterface {
    void NCHSShutdownCB(String message) throws RemoteException;

    abstract class Stub extends Binder implements INCHSShutdownListener {
        private static final String DESCRIPTOR = "com.cisco.android.nchs.aidl.INCHSShutdownListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INCHSShutdownListener asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INCHSShutdownListener ? (INCHSShutdownListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
