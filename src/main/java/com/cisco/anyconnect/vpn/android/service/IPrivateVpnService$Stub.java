/*
 * Service-side Binder base for the VPN service interface: a subclass supplies the interface
 * methods, and onTransact maps each incoming transaction code to one of them. Codes 1 to 15 match
 * the constants IPrivateVpnService$Stub$Proxy sends, and each case reads arguments and writes
 * results in exactly the order the proxy writes and reads them. asInterface is the entry point for
 * code holding an IBinder: it returns the local object when one is registered on that binder and
 * wraps the binder in the proxy otherwise.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.helpers.NativeComponentInstaller;

import java.util.List;

/**
 * Service side. A subclass implements the twelve methods, and onTransact unpacks each incoming
 * Parcel into a call.
 */
public abstract class IPrivateVpnService$Stub extends Binder implements IPrivateVpnService {
   /**
    * Interface token shared with the proxy's writeInterfaceToken and getInterfaceDescriptor; the
    * same text appears as a literal in every check below.
    */
   private static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IPrivateVpnService";
   /**
    * Transaction codes passed by the proxy to transact and switched on in onTransact, so a value
    * must never change on one side only; they start at 1, which is Binder's
    * FIRST_CALL_TRANSACTION, the lowest code for user calls.
    */
   static final int TRANSACTION_Connect = 1;
   static final int TRANSACTION_Disconnect = 2;
   static final int TRANSACTION_GetSetting = 3;
   static final int TRANSACTION_IsSettingUserControllable = 4;
   static final int TRANSACTION_SetSetting = 5;
   static final int TRANSACTION_SetSettingUserControllable = 6;
   static final int TRANSACTION_RegisterSettingListener = 7;
   static final int TRANSACTION_UnregisterSettingListener = 8;
   static final int TRANSACTION_SetDefaultSetting = 9;
   static final int TRANSACTION_getTunneledApps = 10;
   static final int TRANSACTION_getBlockedApps = 11;
   static final int TRANSACTION_isDisconnected = 12;
   static final int TRANSACTION_forceCreateApi = 13;
   static final int TRANSACTION_finishInstall = 14;
   static final int TRANSACTION_launchPrimaryActivity = 15;

   public IPrivateVpnService$Stub() {
      // Registering this object under the descriptor lets queryLocalInterface on this binder
      // return it directly, which is how asInterface skips the proxy for in-process callers.
      this.attachInterface(this, "com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
   }

   /**
    * Returns null for a null binder. Example: a binder from a service in the same process yields
    * the subclass instance itself, so calls stay plain Java calls; a binder from another process
    * yields a new proxy that transacts on every call.
    */
   public static IPrivateVpnService asInterface(IBinder binder) {
      IPrivateVpnService service;
      if (binder == null) {
         service = null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
         // A local object registered under this descriptor that does not implement the interface
         // is not cast; such a binder is wrapped in the proxy instead.
         if (localInterface != null && localInterface instanceof IPrivateVpnService) {
            service = (IPrivateVpnService)localInterface;
         } else {
            service = new IPrivateVpnService$Stub$Proxy(binder);
         }
      }

      return service;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   /**
    * Returns true for every code handled in the switch, since each case leaves through break
    * label102 and skips the fallback at the end; unknown codes drop out of the switch to
    * Binder.onTransact, which returns false for codes it does not know.
    */
   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      label102: {
         handled = true;
         // Written into the reply for a true boolean; the proxy reads any nonzero int as true.
         int trueValue = 1;
         switch (code) {
            case TRANSACTION_Connect:
               // enforceInterface checks the token the proxy wrote first and throws
               // SecurityException on a mismatch, before any argument is read.
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               VpnConnection connection;
               // Reads the presence marker written ahead of the connection; the option int follows
               // the object, so the data.readInt() in the Connect call runs only after the
               // connection has been fully read.
               if (0 != data.readInt()) {
                  connection = VpnConnection.CREATOR.createFromParcel(data);
               } else {
                  connection = null;
               }

               VpnServiceResult connectResult = this.Connect(connection, data.readInt());
               // writeNoException must precede the result so the proxy's readException finds a
               // clean header; if Connect throws, neither this nor the result is written.
               reply.writeNoException();
               if (connectResult != null) {
                  reply.writeInt(1);
                  // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return
                  // value, so it may release resources it holds.
                  connectResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               } else {
                  reply.writeInt(0);
               }
               break label102;
            case TRANSACTION_Disconnect:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               VpnServiceResult disconnectResult = this.Disconnect(data.readInt());
               reply.writeNoException();
               if (disconnectResult != null) {
                  reply.writeInt(1);
                  disconnectResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               } else {
                  reply.writeInt(0);
               }
               break label102;
            case TRANSACTION_GetSetting:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               // Java evaluates arguments left to right, so the first readString is the key and
               // the second the default value, matching the proxy's write order.
               String setting = this.GetSetting(data.readString(), data.readString());
               reply.writeNoException();
               reply.writeString(setting);
               break label102;
            case TRANSACTION_IsSettingUserControllable:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean userControllable = this.IsSettingUserControllable(data.readString());
               reply.writeNoException();
               int userControllableValue;
               if (userControllable) {
                  userControllableValue = trueValue;
               } else {
                  userControllableValue = 0;
               }

               reply.writeInt(userControllableValue);
               break label102;
            case TRANSACTION_SetSetting:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean settingSet = this.SetSetting(data.readString(), data.readString());
               reply.writeNoException();
               int settingSetValue;
               if (settingSet) {
                  settingSetValue = trueValue;
               } else {
                  settingSetValue = 0;
               }

               reply.writeInt(settingSetValue);
               break label102;
            case TRANSACTION_SetSettingUserControllable:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               String key = data.readString();
               boolean controllable;
               if (0 != data.readInt()) {
                  controllable = true;
               } else {
                  controllable = false;
               }

               boolean controllableSet = this.SetSettingUserControllable(key, controllable);
               reply.writeNoException();
               int controllableSetValue;
               if (controllableSet) {
                  controllableSetValue = trueValue;
               } else {
                  controllableSetValue = 0;
               }

               reply.writeInt(controllableSetValue);
               break label102;
            case TRANSACTION_RegisterSettingListener:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               // The listener arrives as a binder and is wrapped through
               // ISettingListener$Stub.asInterface before the subclass sees it.
               boolean registered = this.RegisterSettingListener(ISettingListener$Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               int registeredValue;
               if (registered) {
                  registeredValue = trueValue;
               } else {
                  registeredValue = 0;
               }

               reply.writeInt(registeredValue);
               break label102;
            case TRANSACTION_UnregisterSettingListener:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean unregistered = this.UnregisterSettingListener(ISettingListener$Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               int unregisteredValue;
               if (unregistered) {
                  unregisteredValue = trueValue;
               } else {
                  unregisteredValue = 0;
               }

               reply.writeInt(unregisteredValue);
               break label102;
            case TRANSACTION_SetDefaultSetting:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean defaultSet = this.SetDefaultSetting(data.readString());
               reply.writeNoException();
               int defaultSetValue;
               if (defaultSet) {
                  defaultSetValue = trueValue;
               } else {
                  defaultSetValue = 0;
               }

               reply.writeInt(defaultSetValue);
               break label102;
            case TRANSACTION_getTunneledApps:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               List<String> tunneledApps = this.getTunneledApps();
               reply.writeNoException();
               // writeStringList writes a length of -1 for a null list, which the proxy's
               // createStringArrayList turns back into null.
               reply.writeStringList(tunneledApps);
               break label102;
            case TRANSACTION_getBlockedApps:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               List<String> blockedApps = this.getBlockedApps();
               reply.writeNoException();
               reply.writeStringList(blockedApps);
               break label102;
            case TRANSACTION_isDisconnected:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean disconnected = this.isDisconnected();
               reply.writeNoException();
               int disconnectedValue;
               if (disconnected) {
                  disconnectedValue = trueValue;
               } else {
                  disconnectedValue = 0;
               }

               reply.writeInt(disconnectedValue);
               break label102;
            case TRANSACTION_forceCreateApi:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               boolean created = this.forceCreateApi();
               reply.writeNoException();
               reply.writeInt(created ? trueValue : 0);
               break label102;
            case TRANSACTION_finishInstall:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               // Maps the ordinal back to the enum by array index; the proxy wrote
               // result.ordinal(), so both sides need the same constant order, and 0 selects the
               // first declared ReturnCode.
               this.finishInstall(NativeComponentInstaller.ReturnCode.values()[data.readInt()]);
               reply.writeNoException();
               break label102;
            case TRANSACTION_launchPrimaryActivity:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               // Nonzero decodes as true, matching the 1 or 0 the proxy writes.
               this.launchPrimaryActivity(0 != data.readInt());
               reply.writeNoException();
               break label102;
            // INTERFACE_TRANSACTION is the platform's descriptor query; it is answered without
            // enforceInterface because the caller sends no token.
            case INTERFACE_TRANSACTION:
               reply.writeString("com.cisco.anyconnect.vpn.android.service.IPrivateVpnService");
               break label102;
         }

         // Reached only when no case matched, because every case exits the labelled block first.
         handled = super.onTransact(code, data, reply, flags);
      }

      return handled;
   }
}
