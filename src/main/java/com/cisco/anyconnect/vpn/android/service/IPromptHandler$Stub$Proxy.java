/*
 * Client-side Binder proxy for the prompt handler interface: each method writes the interface
 * token and its arguments into a pooled Parcel, transacts synchronously on the remote binder with
 * a code from IPromptHandler$Stub, rethrows any remote exception, and recycles both Parcels in
 * finally. Only GetStartIntent reads a result, and every argument layout must match what
 * IPromptHandler$Stub.onTransact reads for the same code.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IPromptHandler$Stub$Proxy implements IPromptHandler {
   private IBinder mRemote;

   IPromptHandler$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }

   public String getInterfaceDescriptor() {
      return "com.cisco.anyconnect.vpn.android.service.IPromptHandler";
   }

   @Override
   public void BannerCB(String banner) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
         data.writeString(banner);
         this.mRemote.transact(IPromptHandler$Stub.TRANSACTION_BannerCB, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void CertBannerCB(String banner, byte[] certificate, String[] details, boolean option) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
         // Order is banner, certificate bytes, detail strings, then the flag; the service reads
         // them back in this order with readString, createByteArray, createStringArray and
         // readInt.
         data.writeString(banner);
         data.writeByteArray(certificate);
         data.writeStringArray(details);
         // Held in a byte but widened to an int by writeInt, so the service reads 1 for true and 0
         // for false.
         byte optionValue = 0;
         if (option) {
            optionValue = 1;
         }

         data.writeInt(optionValue);
         this.mRemote.transact(IPromptHandler$Stub.TRANSACTION_CertBannerCB, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void UserPromptCB(ConnectPromptInfoParcel promptInfo) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
         // A 1 or 0 marker precedes the parcel, so a null promptInfo is sent as just 0 and the
         // service hands null to UserPromptCB.
         if (promptInfo != null) {
            data.writeInt(1);
            promptInfo.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         this.mRemote.transact(IPromptHandler$Stub.TRANSACTION_UserPromptCB, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public Intent GetStartIntent() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      Intent result;
      try {
         data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IPromptHandler");
         this.mRemote.transact(IPromptHandler$Stub.TRANSACTION_GetStartIntent, data, reply, 0);
         reply.readException();
         // A nonzero marker means the service returned an Intent, which follows in the reply; zero
         // means it returned null.
         if (0 != reply.readInt()) {
            result = Intent.CREATOR.createFromParcel(reply);
         } else {
            result = null;
         }
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }
}
