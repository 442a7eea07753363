/*
 * Callbacks a prompt handler receives: banners, certificate banners and user prompts, plus a query
 * for its start intent; method order fixes transaction codes 1 through 4.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPromptHandler extends IInterface {
   void BannerCB(String banner) throws RemoteException;

   void CertBannerCB(String banner, byte[] certificate, String[] details, boolean option) throws RemoteException;

   void UserPromptCB(ConnectPromptInfoParcel promptInfo) throws RemoteException;

   Intent GetStartIntent() throws RemoteException;
}
