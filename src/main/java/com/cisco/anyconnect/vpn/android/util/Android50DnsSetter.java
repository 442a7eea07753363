/*
 * Routes a VPN's DNS through a virtual network on the system network management service, which is
 * reached by reflection on hidden platform classes. The constructor looks up the service stub and
 * every needed method once, so a missing method fails construction with a RuntimeException. setDns
 * creates the virtual network under a fixed id, sets its servers and domains, and then adds one
 * uid range per user. restoreDns removes those ranges and then the network. The list of ranges is
 * shared state between the two calls, so restoreDns only undoes the ranges recorded by the most
 * recent setDns.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Android50DnsSetter extends DnsSetter {

    private static final String ENTITY_NAME = "Android50DnsSetter";

    private final Object mNmsStub;
    private final Method mCreateVirtualNetworkMethod;
    private final Method mRemoveNetworkMethod;
    private final Method mSetDnsServersForNetworkMethod;
    private final Class mUidRangeClass;
    private final Method mCreateForUserMethod;
    private final Method mAddVpnUidRangeMethod;
    private final Method mRemoveVpnUidRangeMethod;
    /**
     * The same network id is used for creating, configuring, adding ranges, removing ranges and
     * removing the network.
     */
    private static final int AC_VPN_NETID = 5995;
    /**
     * Holds the ranges built by the last setDns. It is cleared at the start of setDns and again
     * after restoreVpnUidRanges.
     */
    private final List<Object> mVpnUidRanges = new ArrayList<Object>();

    public Android50DnsSetter(Context context) {
        super(context);

        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");

            Method getServiceMethod = serviceManager.getMethod("getService", String.class);

            Object nms = getServiceMethod.invoke(null, "network_management");

            Class nmsStubClass = Class.forName("android.os.INetworkManagementService$Stub");

            Method asInterfaceMethod = nmsStubClass.getMethod("asInterface", IBinder.class);

            mNmsStub = asInterfaceMethod.invoke(null, nms);

            mUidRangeClass = Class.forName("android.net.UidRange");

            mCreateForUserMethod = mUidRangeClass.getMethod("createForUser", int.class);

            mCreateVirtualNetworkMethod = mNmsStub.getClass().getMethod("createVirtualNetwork", int.class, boolean.class, boolean.class);

            mRemoveNetworkMethod = mNmsStub.getClass().getMethod("removeNetwork", int.class);

            mSetDnsServersForNetworkMethod = mNmsStub.getClass().getMethod("setDnsServersForNetwork", int.class, String[].class, String.class);

            // The range methods take an array of UidRange, and getMethod needs that exact array
            // class as the parameter type.
            Class uidRangeArrayClass = Class.forName("[Landroid.net.UidRange;");

            mAddVpnUidRangeMethod = mNmsStub.getClass().getMethod("addVpnUidRanges", int.class, uidRangeArrayClass);

            mRemoveVpnUidRangeMethod = mNmsStub.getClass().getMethod("removeVpnUidRanges", int.class, uidRangeArrayClass);

        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize Android50DnsSetter: " + e);
        }
    }

    /**
     * Returns false if any step after network creation throws. A failure to create the network is
     * only logged.
     */
    @Override
	public boolean setDns(String devName, String domains, List<String> dnsServers) {

        try {
            // Ranges from an earlier call stop being tracked here, so restoreDns should run before
            // setDns is called again.
            mVpnUidRanges.clear();

            try {
                //A failure here is only logged; the dns servers are set anyway
                mCreateVirtualNetworkMethod.invoke(mNmsStub, AC_VPN_NETID, true, true);
            } catch (Exception e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, "Failed to create virtual network.");
            }

            // An empty server list is passed on as an empty array.
            mSetDnsServersForNetworkMethod.invoke(mNmsStub, AC_VPN_NETID, dnsServers.toArray(new String[dnsServers.size()]), domains);

            // myUserId falls back to 0 if the reflective lookup fails.
            Object primaryUserRange = mCreateForUserMethod.invoke(null, MultiUserUtils.myUserId());
            mVpnUidRanges.add(primaryUserRange);

            // getAdditionalUserIds leaves out id 0 and returns an empty list on failure, so only
            // the current user's range may be added.
            List<Integer> additionalUsers = MultiUserUtils.getAdditionalUserIds(mContext);

            for (int uid : additionalUsers) {
                Object uidRange = mCreateForUserMethod.invoke(null, uid);
                mVpnUidRanges.add(uidRange);
            }

            // The list is fully built before any range is applied. If applying stops partway,
            // restoreDns still tries every range, and removals of unapplied ones are only logged.
            applyVpnUidRanges();
        } catch (Exception e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "setDns failed", e);
            return false;
        }

        return true;
    }

    /**
     * Sends each range in its own one-element array. The first exception ends the loop and
     * propagates to setDns.
     */
    private void applyVpnUidRanges() throws IllegalAccessException, InvocationTargetException {

        for (Object uidRange : mVpnUidRanges) {
            Object uidRangeArray = Array.newInstance(mUidRangeClass, 1);
            Array.set(uidRangeArray, 0, uidRange);

            mAddVpnUidRangeMethod.invoke(mNmsStub, AC_VPN_NETID, uidRangeArray);

            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "applied dns uid range=" + uidRange);
        }
    }

    private void restoreVpnUidRanges() {
        for (Object uidRange : mVpnUidRanges) {
            try {
                Object uidRangeArray = Array.newInstance(mUidRangeClass, 1);
                Array.set(uidRangeArray, 0, uidRange);

                mRemoveVpnUidRangeMethod.invoke(mNmsStub, AC_VPN_NETID, uidRangeArray);

                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "restored dns uid range=" + uidRange);
            } catch (Exception ex) {
                //Failures are only logged so the remaining ranges are still removed
                AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, "Failed to restore uid range:" + uidRange);
            }
        }

        // The list is cleared even when some removals failed.
        mVpnUidRanges.clear();
    }

    @Override
	public boolean restoreDns(String devName) {

        try {
            // Ranges are detached before the network is removed. If removeNetwork then throws, the
            // method returns false, but the range list is already empty.
            restoreVpnUidRanges();
            mRemoveNetworkMethod.invoke(mNmsStub, AC_VPN_NETID);
        } catch (Exception e) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "restoreDns failed", e);
            return false;
        }

        return true;
    }
}
