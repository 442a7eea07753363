package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;

import java.util.List;

/**
 * Points the device's name resolution at the tunnel's DNS servers and search domains while a VPN
 * interface is up, and restores it afterwards. DnsSetterFactory picks the way for the device.
 */
public abstract class DnsSetter {

    protected final Context mContext;

    protected DnsSetter(Context context) {
        mContext = context;
    }

    /**
     * Uses dnsServers and the search domains for the interface devName; false when that failed.
     */
    public abstract boolean setDns(String devName, String domains, List<String> dnsServers);

    /**
     * Gives the interface devName back its own DNS settings; false when that failed.
     */
    public abstract boolean restoreDns(String devName);
}
