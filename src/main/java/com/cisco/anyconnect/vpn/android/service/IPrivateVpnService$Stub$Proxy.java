/*
 * Client-side Binder proxy for the VPN service interface: each method packs its arguments into a
 * pooled Parcel, sends it to the remote binder with a transaction code taken from
 * IPrivateVpnService$Stub, and unpacks the reply. The argument and reply layouts written here must
 * match, field for field and in the same order, what IPrivateVpnService$Stub.onTransact reads and
 * writes for the same code. Every call runs the same sequence: write the interface token, write
 * the arguments, transact synchronously, rethrow any remote exception with readException, read the
 * result, then recycle both Parcels in a finally block.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;

import java.util.List;

/**
 * Instances come from IPrivateVpnService$Stub.asInterface only when the binder has no local
 * interface registered under this descriptor; in-process callers get the service object itself
 * instead of this wrapper.
 */
class IPrivateVpnService$Stub$Proxy implements IPrivateVpnService {
   /**
    * Binder of the service object; every method transacts on it and asBinder hands it back, so the
    * proxy holds no other state.
    */
   private IBinder mRemote;

   IPrivateVpnService$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      // Returns the remote binder rather than this wrapper, so handing the proxy to another Binder
      // call passes along the original service reference.
      return this.mRemote;
   }

   /**
    * Returns the same token that every call writes first; the service side checks it in
    * enforceInterface before reading any argument.
    */
   public String getInterfaceDescriptor() {
      return "com.cisco.anyconnect.vpn.android.service.IPrivateVpnService";
   }

   /**
    * Sends a nullable connection and an option int; the reply carries a presence int followed by a
    * VpnServiceResult only when the service returned one.
    */
   @Override
   public VpnServiceResult Connect(VpnConnection connection, int option) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      VpnServiceResult result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // A leading 1 or 0 tells the receiver whether a VpnConnection follows, so a null
         // connection round-trips as null instead of failing in writeToParcel. Example:
         // Connect(null, 3) writes the token, 0, 3; the service reads 0, skips the object and
         // reads 3 as the option.
         if (connection != null) {
            data.writeInt(1);
            connection.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         // The option goes after the connection because the service reads it second; writing it
         // first would make the service parse the option from the connection's bytes.
         data.writeInt(option);
         // Flags 0 makes this a blocking two-way call, so the reply Parcel is filled before
         // transact returns.
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_Connect, data, reply, 0);
         // Must run before any reply read: if the service side wrote an exception, this rethrows
         // it here instead of the exception header being parsed as the result.
         reply.readException();
         // Zero means the service returned null; only a nonzero marker is followed by a parcelled
         // VpnServiceResult.
         if (0 != reply.readInt()) {
            result = VpnServiceResult.CREATOR.createFromParcel(reply);
         } else {
            result = null;
         }
      } finally {
         // Both Parcels go back to the pool even when transact or readException throws; the result
         // has already been built from the reply, so nothing reads it after recycling.
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   /**
    * Same reply encoding as Connect, but the only argument is the option int.
    */
   @Override
   public VpnServiceResult Disconnect(int option) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      VpnServiceResult result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         data.writeInt(option);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_Disconnect, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = VpnServiceResult.CREATOR.createFromParcel(reply);
         } else {
            result = null;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public String GetSetting(String key, String defaultValue) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // Key then default value, in the order the service's GetSetting case reads them;
         // writeString also accepts null for either.
         data.writeString(key);
         data.writeString(defaultValue);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_GetSetting, data, reply, 0);
         reply.readException();
         // Strings carry no presence marker, so a null returned by the service comes back here as
         // null.
         result = reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean IsSettingUserControllable(String key) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         data.writeString(key);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_IsSettingUserControllable, data, reply, 0);
         reply.readException();
         // Booleans travel as ints: the service writes 1 or 0, and any nonzero value reads as
         // true.
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean SetSetting(String key, String value) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         data.writeString(key);
         data.writeString(value);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_SetSetting, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean SetSettingUserControllable(String key, boolean controllable) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         data.writeString(key);
         // Encoded as 1 or 0 because this interface sends booleans as plain ints in both
         // directions.
         int controllableValue;
         if (controllable) {
            controllableValue = 1;
         } else {
            controllableValue = 0;
         }

         data.writeInt(controllableValue);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_SetSettingUserControllable, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean RegisterSettingListener(ISettingListener listener) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // The listener is sent as its binder so the service can call back into this process; a
         // null listener is sent as a null binder.
         IBinder listenerBinder;
         if (listener != null) {
            listenerBinder = listener.asBinder();
         } else {
            listenerBinder = null;
         }

         data.writeStrongBinder(listenerBinder);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_RegisterSettingListener, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean UnregisterSettingListener(ISettingListener listener) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         IBinder listenerBinder;
         if (listener != null) {
            listenerBinder = listener.asBinder();
         } else {
            listenerBinder = null;
         }

         // Same binder encoding as RegisterSettingListener; the service wraps it with
         // ISettingListener$Stub.asInterface before passing it on.
         data.writeStrongBinder(listenerBinder);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_UnregisterSettingListener, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean SetDefaultSetting(String key) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // Only the key is sent; the reply is the service's 1/0 success value.
         data.writeString(key);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_SetDefaultSetting, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public List<String> getTunneledApps() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      List<String> result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_getTunneledApps, data, reply, 0);
         reply.readException();
         // Pairs with the service's writeStringList: a null list on that side comes back as null
         // here, an empty one as an empty list.
         result = reply.createStringArrayList();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public List<String> getBlockedApps() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      List<String> result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_getBlockedApps, data, reply, 0);
         reply.readException();
         result = reply.createStringArrayList();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean isDisconnected() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_isDisconnected, data, reply, 0);
         reply.readException();
         if (0 != reply.readInt()) {
            result = true;
         } else {
            result = false;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean forceCreateApi() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_forceCreateApi, data, reply, 0);
         reply.readException();
         // Returns from inside try; the finally block still recycles both Parcels after the int
         // has been read.
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public void finishInstall(NativeComponentInstaller.ReturnCode result) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // The enum is sent as its ordinal and the service maps it back with
         // ReturnCode.values()[ordinal], so both processes must share the same constant order; for
         // example ordinal 2 means the third declared constant on both sides.
         data.writeInt(result.ordinal());
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_finishInstall, data, reply, 0);
         // No result is read, but readException still rethrows a failure raised by the service's
         // finishInstall.
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public void launchPrimaryActivity(boolean isMdmLaunch) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // Sent as 1 or 0; the service treats any nonzero int as true.
         data.writeInt(isMdmLaunch ? 1 : 0);
         this.mRemote.transact(IPrivateVpnService$Stub.TRANSACTION_launchPrimaryActivity, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }
}
