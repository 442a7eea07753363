package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the IPC contract the email agent app (another app) calls on the MDM client: it
 * registers, reports finished configurations and asks for commands and configuration. The client
 * implements Stub; the agent's calls arrive through onTransact.
 */
public interface IMDMClientService extends IInterface {

    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse configComplete(String correlationId) throws RemoteException;

    ServiceResponse doCommand(String correlationId) throws RemoteException;

    ServiceResponse requestConfig() throws RemoteException;

    abstract class Stub extends Binder implements IMDMClientService {
        static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMClientService";
        static final int TRANSACTION_doRegister = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_configComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_doCommand = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_requestConfig = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ServiceResponse result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doRegister:
                    data.enforceInterface(DESCRIPTOR);
                    result = doRegister(data.readInt() != 0 ? RegisterRequest.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_configComplete:
                    data.enforceInterface(DESCRIPTOR);
                    result = configComplete(data.readString());
                    break;
                case TRANSACTION_doCommand:
                    data.enforceInterface(DESCRIPTOR);
                    result = doCommand(data.readString());
                    break;
                case TRANSACTION_requestConfig:
                    data.enforceInterface(DESCRIPTOR);
                    result = requestConfig();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            IMDMAgentService.Stub.writeResponse(reply, result);
            return true;
        }
    }
}
