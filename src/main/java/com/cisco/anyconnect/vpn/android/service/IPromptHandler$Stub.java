/*
 * Service-side Binder base for the prompt handler interface: a subclass implements the callbacks,
 * asInterface hands callers either the local object or an IPromptHandler$Stub$Proxy, and
 * onTransact decodes each transaction code into a call. Each case checks the token, reads
 * arguments in the order the proxy wrote them, and writes writeNoException before any result.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class IPromptHandler$Stub extends Binder implements IPromptHandler {
   private static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IPromptHandler";
   /**
    * Codes 1 to 4 must match the ones the proxy passes to transact.
    */
   static final int TRANSACTION_BannerCB = 1;
   static final int TRANSACTION_CertBannerCB = 2;
   static final int TRANSACTION_UserPromptCB = 3;
   static final int TRANSACTION_GetStartIntent = 4;

   public IPromptHandler$Stub() {
      this.attachInterface(this, "com.cisco.anyconnect.vpn.android.service.IPromptHandler");
   }

   /**
    * Returns null for a null binder, the local handler when the constructor's attachInterface
    * registered it on that binder, and a new proxy otherwise.
    */
   public static IPromptHandler asInterface(IBinder binder) {
      IPromptHandler handler;
      if (binder == null) {
         handler = null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
         if (localInterface != null && localInterface instanceof IPromptHandler) {
            handler = (IPromptHandler)localInterface;
         } else {
            handler = new IPromptHandler$Stub$Proxy(binder);
         }
      }

      return handler;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Cases that use a plain break leave only the switch and reach handled = true; the default
      // case breaks out of the labelled block instead, so the result of Binder.onTransact is kept
      // rather than overwritten with true.
      boolean handled;
      label38: {
         switch (code) {
            case TRANSACTION_BannerCB:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
               this.BannerCB(data.readString());
               reply.writeNoException();
               break;
            case TRANSACTION_CertBannerCB:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
               String banner = data.readString();
               // createByteArray and createStringArray pair with the proxy's writeByteArray and
               // writeStringArray and return null when a null array was sent.
               byte[] certificate = data.createByteArray();
               String[] details = data.createStringArray();
               boolean option;
               if (0 != data.readInt()) {
                  option = true;
               } else {
                  option = false;
               }

               this.CertBannerCB(banner, certificate, details, option);
               reply.writeNoException();
               break;
            case TRANSACTION_UserPromptCB:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
               ConnectPromptInfoParcel promptInfo;
               if (0 != data.readInt()) {
                  promptInfo = com.cisco.anyconnect.vpn.android.service.ConnectPromptInfoParcel.CREATOR.createFromParcel(data);
               } else {
                  promptInfo = null;
               }

               this.UserPromptCB(promptInfo);
               reply.writeNoException();
               break;
            case TRANSACTION_GetStartIntent:
               data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
               Intent startIntent = this.GetStartIntent();
               reply.writeNoException();
               if (startIntent != null) {
                  reply.writeInt(1);
                  // The 1 marker tells the proxy an Intent follows; PARCELABLE_WRITE_RETURN_VALUE
                  // marks the write as a return value so the Intent may release resources it
                  // holds.
                  startIntent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               } else {
                  reply.writeInt(0);
               }
               break;
            // Descriptor query from the platform, answered with the token and no enforceInterface
            // check since the caller sends none.
            case INTERFACE_TRANSACTION:
               reply.writeString("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
               break;
            default:
               handled = super.onTransact(code, data, reply, flags);
               break label38;
         }

         handled = true;
      }

      return handled;
   }
}
