/*
 * Base class for callbacks about binding to the VPN service. Subclasses must handle
 * OnServiceConnected and may override the no-op disconnect hooks. They also inherit a bind-timeout
 * dialog and a short connecting toast, both shown in the Context passed to the constructor.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public abstract class ServiceConnectionCB {
	Context mParent;

	public ServiceConnectionCB(Context parent)
	{
		mParent = parent;
	}

	public abstract void OnServiceConnected(IVpnService service);

	public void OnServiceWillDisconnect(IVpnService service, boolean hadEstablishedTunnel,
			String finalState) {
	}

	public void OnServiceDisconnected() {
	}

	// Shows an error dialog that finishes the activity when binding to the service timed out
	public void OnBindTimeout()
	{
		// The dialog needs an Activity context, so with any other Context a timeout shows nothing;
		// pressing OK finishes that Activity.
		if (mParent instanceof Activity)
		{
			new AlertDialog.Builder(mParent)
		    .setTitle("Error")
		    .setMessage("Failed to bind to VpnService")
		    .setPositiveButton(android.R.string.ok,
		       new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   ((Activity)mParent).finish(); }
		       }).show();
		}
	}

	public void ShowConnectingMessage()
	{
		Toast.makeText(mParent, "Connecting to VPN Service. Please Wait...", Toast.LENGTH_SHORT).show();
	}

	Context GetContext()
	{
		return mParent;
	}
}
