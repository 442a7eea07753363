/*
 * Binder interface with a single command call that returns a string reply.
 */
package com.f5.edge.client.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMDMControl extends IInterface {
    String doCommand(String str) throws RemoteException;
}
