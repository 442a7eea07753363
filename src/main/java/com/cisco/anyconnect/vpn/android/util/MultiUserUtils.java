/*
 * Helpers for multi-user devices: reducing a uid to its per-user part, checking a cross-user
 * permission, and reaching hidden package, user and user-handle APIs by reflection. The three
 * reflective helpers catch every exception and return a fallback instead: null, the ids collected
 * so far, or 0. Failures whose cause is a SecurityException are not logged.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MultiUserUtils {

    private static final String ENTITY_NAME = "MultiUserUtils";

    public static final int DEVICE_OWNER = 0;
    public static final String INTERACT_ACROSS_USERS_PERMISSION = "android.permission.INTERACT_ACROSS_USERS_FULL";

    /**
     * Each user owns a block of this many uids.
     */
    public static final int ANDROID_MU_USER_RANGE = 100000;
    private static final String USER_SERVICE = "user";

    /**
     * Strips the user part of a uid. For example, 1010123 % 100000 = 10123.
     */
    public static int getUserFreeAppId(int uid) {
        return uid % ANDROID_MU_USER_RANGE;
    }

    public static boolean hasInteractAcrossUsersPermission(Context context) {
        int acrossUsersPerm = context.getPackageManager().checkPermission(INTERACT_ACROSS_USERS_PERMISSION, context.getPackageName());
        return acrossUsersPerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls the package manager's hidden getPackageInfo with uid as its third argument. Returns
     * null if any step fails.
     */
    public static PackageInfo getPackageInfo(String packageName, int flags, int uid) {
        PackageInfo packageInfo = null;

        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Object service = getServiceMethod.invoke(null, "package");

            Class iPackageManagerStubClass = Class.forName("android.content.pm.IPackageManager$Stub");
            Method asInterfaceMethod = iPackageManagerStubClass.getMethod("asInterface", IBinder.class);
            Object pm = asInterfaceMethod.invoke(null, service);

            Method getPackageInfoMethod = pm.getClass().getMethod("getPackageInfo", String.class, int.class, int.class);
            packageInfo = (PackageInfo) getPackageInfoMethod.invoke(pm, packageName, flags, uid);
        } catch (Exception e) {
            //Failures caused by a SecurityException are not logged
            if (!(e.getCause() instanceof SecurityException)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "getPackageInfo failed", e);
            }
        }

        return packageInfo;
    }

    /**
     * Reads the public id field of each user record and drops id 0. For example, users 0 and 10
     * give [10]. A failure partway returns the ids gathered so far.
     */
    public static List<Integer> getAdditionalUserIds(Context context) {
        List<Integer> uids = new ArrayList<Integer>();
        try {
            Object userManager = context.getSystemService(USER_SERVICE);
            Method getUsersMethod = userManager.getClass().getMethod("getUsers");
            List<Object> userInfos = (List<Object>) getUsersMethod.invoke(userManager);

            Class userInfoClass = Class.forName("android.content.pm.UserInfo");
            Field id = userInfoClass.getField("id");

            for (Object userInfo : userInfos) {
                int uid = id.getInt(userInfo);

                //exclude DEVICE OWNER
                if (uid != DEVICE_OWNER) {
                    uids.add(uid);
                }
            }
        } catch (Exception e) {
            //Failures caused by a SecurityException are not logged
            if (!(e.getCause() instanceof SecurityException)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "getAdditionalUserIds failed", e);
            }
        }

        return uids;
    }

    /**
     * Returns 0 if UserHandle.myUserId cannot be found or invoked.
     */
    public static int myUserId() {
        int result = 0;

        try {
            Class userHandleClass = Class.forName("android.os.UserHandle");

            Method myUserIdMethod = userHandleClass.getMethod("myUserId");

            result = (Integer) myUserIdMethod.invoke(null);
        } catch (Exception ex) {
            //Fall back to the device owner
            result = DEVICE_OWNER;
        }

        return result;
    }
}
