package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the IPC contract of the email agent app's MDM service (another app): the MDM client
 * registers with it and sends it commands. Calls to another process go through a binder proxy.
 */
public interface IMDMAgentService extends IInterface {

    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse doCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements IMDMAgentService {
        static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMAgentService";
        static final int TRANSACTION_doRegister = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_doCommand = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMDMAgentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMDMAgentService) {
                return (IMDMAgentService) local;
            }
            return new Proxy(obj);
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
                case TRANSACTION_doCommand:
                    data.enforceInterface(DESCRIPTOR);
                    result = doCommand(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            writeResponse(reply, result);
            return true;
        }

        static void writeResponse(Parcel reply, ServiceResponse result) {
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        static ServiceResponse readResponse(Parcel reply) {
            return reply.readInt() != 0 ? ServiceResponse.CREATOR.createFromParcel(reply) : null;
        }

        private static class Proxy implements IMDMAgentService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ServiceResponse doRegister(RegisterRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_doRegister, data, reply, 0);
                    reply.readException();
                    return readResponse(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceResponse doCommand(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    remote.transact(TRANSACTION_doCommand, data, reply, 0);
                    reply.readException();
                    return readResponse(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
