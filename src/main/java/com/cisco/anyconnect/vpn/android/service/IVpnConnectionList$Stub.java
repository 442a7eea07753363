/*
 * Server-side dispatcher for the connection-list interface. A subclass supplies the seven
 * operations, and onTransact maps each incoming code to one of them, reading arguments from data
 * and writing the result to reply in the layout the proxy expects. asInterface gives clients
 * either the local object, when the binder belongs to this process, or a proxy that marshals
 * calls. The transaction codes, descriptor string and parcel layouts are a contract shared with
 * the proxy and must change together on both sides.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public abstract class IVpnConnectionList$Stub extends Binder implements IVpnConnectionList {
    private static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IVpnConnectionList";
    /**
     * Codes 1 through 7 map to GetAllNames, CreateNew, Delete, Save, SetActive, GetActive and
     * GetConnection in that order, and the proxy sends these same constants.
     */
    static final int TRANSACTION_CreateNew = 2;
    static final int TRANSACTION_Delete = 3;
    static final int TRANSACTION_GetActive = 6;
    static final int TRANSACTION_GetAllNames = 1;
    static final int TRANSACTION_GetConnection = 7;
    static final int TRANSACTION_Save = 4;
    static final int TRANSACTION_SetActive = 5;

    /**
     * attachInterface registers this object for queryLocalInterface, so same-process callers of
     * asInterface receive it directly instead of a proxy.
     */
    public IVpnConnectionList$Stub() {
        this.attachInterface(this, "com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
    }

    /**
     * A null binder yields null. A binder whose local interface is an IVpnConnectionList is
     * returned as is, so its calls skip parceling. Anything else, including a binder from another
     * process, is wrapped in a new proxy.
     */
    public static IVpnConnectionList asInterface(IBinder binder) {
        Object result;
        if(binder == null) {
            result = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            if(localInterface != null && localInterface instanceof IVpnConnectionList) {
                result = (IVpnConnectionList)localInterface;
            } else {
                result = new IVpnConnectionList$Stub$Proxy(binder);
            }
        }

        return (IVpnConnectionList)result;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Each handler verifies the interface token first, then calls the subclass method. It writes
     * writeNoException before the result because the proxy calls readException before reading any
     * value.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        switch(code) {
            case TRANSACTION_GetAllNames:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                List names = this.GetAllNames();
                reply.writeNoException();
                reply.writeStringList(names);
                handled = true;
                break;
            case TRANSACTION_CreateNew:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                VpnConnection created = this.CreateNew();
                reply.writeNoException();
                if(created != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being
                    // written as a return value; what it does with that flag is up to
                    // VpnConnection.
                    created.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }

                handled = true;
                break;
            case TRANSACTION_Delete:
                VpnConnection toDelete;
                // The labeled block reads the presence flag. Non-zero means the proxy wrote a
                // VpnConnection, which is rebuilt from data; 0 means Delete receives null. The
                // break skips the null assignment.
                readDeleteArgument: {
                    data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                    if(0 != data.readInt()) {
                        toDelete = VpnConnection.CREATOR.createFromParcel(data);
                        break readDeleteArgument;
                    }

                    toDelete = null;
                }

                boolean deleted = this.Delete(toDelete);
                reply.writeNoException();
                // The boolean is sent as int 1 or 0, which the proxy reads back as true when
                // non-zero.
                byte deletedFlag;
                if(deleted) {
                    deletedFlag = 1;
                } else {
                    deletedFlag = 0;
                }

                reply.writeInt(deletedFlag);
                handled = true;
                break;
            case TRANSACTION_Save:
                VpnConnection toSave;
                // Decodes the argument with the same presence flag as Delete. Save's int result is
                // then written back unchanged.
                readSaveArgument: {
                    data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                    if(0 != data.readInt()) {
                        toSave = VpnConnection.CREATOR.createFromParcel(data);
                        break readSaveArgument;
                    }

                    toSave = null;
                }

                int saveResult = this.Save(toSave);
                reply.writeNoException();
                reply.writeInt(saveResult);
                handled = true;
                break;
            case TRANSACTION_SetActive:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                // readString returns null when the proxy sent a null name, so SetActive can be
                // called with null.
                boolean activeSet = this.SetActive(data.readString());
                reply.writeNoException();
                byte activeFlag;
                if(activeSet) {
                    activeFlag = 1;
                } else {
                    activeFlag = 0;
                }

                reply.writeInt(activeFlag);
                handled = true;
                break;
            case TRANSACTION_GetActive:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                String activeName = this.GetActive();
                reply.writeNoException();
                reply.writeString(activeName);
                handled = true;
                break;
            case TRANSACTION_GetConnection:
                VpnConnection connection;
                // The labeled block writes 1 followed by the connection's fields, or only 0 when
                // GetConnection returns null. Breaking out after the fields skips the 0 write.
                writeConnection: {
                    data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                    connection = this.GetConnection(data.readString());
                    reply.writeNoException();
                    if(connection != null) {
                        reply.writeInt(1);
                        connection.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break writeConnection;
                    }

                    reply.writeInt(0);
                }

                handled = true;
                break;
            // Answers the framework's descriptor query with the same string that enforceInterface
            // checks.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
                handled = true;
                break;
            // Unrecognised codes go to Binder's default handling.
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }
}
