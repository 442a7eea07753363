package com.cisco.anyconnect.vpn.android.ui.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cisco.anyconnect.vpn.android.service.VpnService;

/**
 * Enabled by the VPN service while a tunnel is up. When the MMS or high-priority mobile interface
 * comes up, traffic over it bypasses the tunnel, so the service is told to warn the user.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info == null || !info.isConnected()) {
            return;
        }
        String action = null;
        if (ConnectivityManager.TYPE_MOBILE_MMS == info.getType()) {
            action = "com.cisco.anyconnect.vpn.android.service.MMS_INTERFACE_UP";
        } else if (ConnectivityManager.TYPE_MOBILE_HIPRI == info.getType()) {
            action = "com.cisco.anyconnect.vpn.android.service.HIPRI_INTERFACE_UP";
        }
        if (action != null) {
            context.startService(new Intent(action).setClass(context, VpnService.class));
        }
    }
}
