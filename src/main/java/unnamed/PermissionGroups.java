/*
 * Maps Android runtime permissions to display group names, so several permissions share one group
 * and one rationale message.
 */
package unnamed;

import android.Manifest;
import android.support.v4.util.ArrayMap;

public abstract class PermissionGroups {
    public static final String TELEPHONY = "Telephony";
    public static final String CAMERA = "Camera";
    public static final String LOCATION = "Location";
    public static final String DEVICE_CONTACTS = "Device Contacts";
    public static final String DEVICE_STORAGE = "Device Storage";

    /**
     * Filled once by the static block; PermissionManager keys its preference counters and its DNA
     * flags by these group names, so permissions of one group share them.
     */
    private static ArrayMap<String /*Permission*/, String> groupByPermission = new ArrayMap<String, String>();

    static{
        groupByPermission.put(Manifest.permission.CAMERA, CAMERA);
        groupByPermission.put(Manifest.permission.READ_PHONE_STATE, TELEPHONY);
        groupByPermission.put(Manifest.permission.WRITE_CONTACTS, DEVICE_CONTACTS);
        // Read and write contacts and get-accounts all fall into one group.
        groupByPermission.put(Manifest.permission.READ_CONTACTS, DEVICE_CONTACTS);
        groupByPermission.put(Manifest.permission.GET_ACCOUNTS, DEVICE_CONTACTS);
        groupByPermission.put(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
        groupByPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, DEVICE_STORAGE);
        groupByPermission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, DEVICE_STORAGE);
        groupByPermission.put(Manifest.permission.CALL_PHONE, TELEPHONY);
    }
    /**
     * Returns null for any permission not put in the map above.
     */
    public static String getGroupForPermission(String permission){
            return groupByPermission.get(permission);

    }
}
