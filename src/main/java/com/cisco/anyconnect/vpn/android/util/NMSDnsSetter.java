/*
 * Sets DNS per interface through the network management service, reached by reflection in the
 * constructor, which throws a RuntimeException if any lookup fails. setDns first sets servers and
 * search domains on the named interface, then makes it the default interface for DNS. restoreDns
 * repeats only the default-interface call with the name it is given. Both return false after
 * logging any exception.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.List;

public class NMSDnsSetter extends DnsSetter {

    private static final String ENTITY_NAME = "NMSDnsSetter";

    private final Object mNmsStub;
    private final Method mSetIfDnsMethod;
    private final Method mSetDefaultIfMethod;

    public NMSDnsSetter(Context context) {
        super(context);

        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");

            Method getServiceMethod = serviceManager.getMethod("getService", String.class);

            Object nms = getServiceMethod.invoke(null, "network_management");

            Class nmsStubClass = Class.forName("android.os.INetworkManagementService$Stub");

            Method asInterfaceMethod = nmsStubClass.getMethod("asInterface", IBinder.class);

            mNmsStub = asInterfaceMethod.invoke(null, nms);

            mSetIfDnsMethod = mNmsStub.getClass().getMethod("setDnsServersForInterface", String.class, String[].class, String.class);

            mSetDefaultIfMethod = mNmsStub.getClass().getMethod("setDefaultInterfaceForDns", String.class);
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize NMSDnsSetter: " + e);
        }
    }

    @Override
	public boolean setDns(String devName, String domains,
			List<String> dnsServers) {
    	
        try {
            // With no servers, the server call is skipped with a warning, but the default
            // interface is still set.
            if (!dnsServers.isEmpty())
            	mSetIfDnsMethod.invoke(mNmsStub, devName, dnsServers.toArray(new String[dnsServers.size()]), domains);
            else
            	AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, "No DNS servers configured.");

            mSetDefaultIfMethod.invoke(mNmsStub, devName);
        } catch (Exception e) {
        	AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "setDns failed", e);
            return false;
        }

        return true;
    }

    @Override
	public boolean restoreDns(String devName) {

        try {
            mSetDefaultIfMethod.invoke(mNmsStub, devName);
        } catch (Exception e) {
        	AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "restoreDns failed", e);
            return false;
        }

        return true;
    }
}
