/*
 * Holds the device admin policy settings read from a PolicyBundle's parameters. These cover the
 * actions for being out of compliance and for disabling device admin, passcodes, a warning
 * message, several flags, and collection and upload periods. fromPolicy fills a new instance from
 * the bundle's ConfigSettings item by item. The millis getters convert the stored minute periods
 * to milliseconds and pass -1 through as unset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatus {
    private static final String LOG_TAG = DeviceStatus.class.getSimpleName();
    /**
     * Stays null when the policy has no such item, while the passcode strings below default to
     * empty.
     */
    public String disableWarningMessage;
    public String oocLockPassword = "";
    public boolean disableRemoveMDM = false;
    public String disableRemoveMDMPasscode = "";
    public String disableDMDevicePasscode = "";
    /**
     * Stays 0 when the item is absent or is skipped by fromPolicy.
     */
    public int outOfComplianceNotificationMinutes;
    public boolean promptDMPermissions;

    public boolean enableWatchDogDeviceAdmin = false;
    /**
     * -1 marks a period the policy did not set, and the matching millis getter returns it
     * unchanged.
     */
    public int deviceDataCollectionFrequency = -1; //in minutes.
    private int temDataCollectionFrequency = -1; //in minutes.
    private int temDataUploadFrequency = -1; //in minutes.
    private int locDataCollectionFrequency = -1; //in minutes.
    public int heartbeatCollectionFrequency = -1; //in minutes.

    public boolean doNotPromptUserForRemoteControl;

    /**
     * Null rather than empty when the policy has no such list. Entries keep the order of the
     * source list.
     */
    public List<DeviceAdminAction> outOfComplianceActions;

    public List<DeviceAdminAction> disableDeviceAdminActions;

    /**
     * Case-insensitive match against four action names. Anything else, including values
     * DeviceUtils.isNotEmpty rejects, becomes DO_NOTHING, so unknown entries still occupy a slot
     * in the list.
     */
    private static DeviceAdminAction parseAction(String value) {
        DeviceAdminAction action = DeviceAdminAction.DO_NOTHING;
        if (DeviceUtils.isNotEmpty(value)) {
            if (value.equalsIgnoreCase("CLEAR_SETTINGS")) {
                action = DeviceAdminAction.CLEAR_SETTINGS;
            } else if (value.equalsIgnoreCase("LOCK_DEVICE")) {
                action = DeviceAdminAction.LOCK_DEVICE;
            } else if (value.equalsIgnoreCase("WIPE_DEVICE")) {
                action = DeviceAdminAction.WIPE_DEVICE;
            } else if (value.equalsIgnoreCase("BLOCK_DEVICE_MAILS")) {
                action = DeviceAdminAction.BLOCK_DEVICE_MAILS;
            }
        }
        return action;
    }

    /**
     * Always returns a new instance. If an exception occurs, it is logged; fields read before it
     * keep their values and the rest keep their defaults. A bundle with null params therefore
     * yields an all-default status.
     */
    static DeviceStatus fromPolicy(PolicyBundle bundle) {
        DeviceStatus status = new DeviceStatus();
        try {
            ConfigSettings settings = bundle.getParams();
            ConfigList actionList = settings.getList("outOfComplianceAction");
            if (actionList != null && actionList.values != null) {
                List<DeviceAdminAction> actionTypeList = new ArrayList<>();
                for (String action : actionList.values) {
                    actionTypeList.add(parseAction(action));
                }
                status.outOfComplianceActions = actionTypeList;
            }
            ConfigItem2 item = settings.getItem("disableWarningMessage");
            if (item != null) {
                status.disableWarningMessage = item.value;
            }
            item = settings.getItem("oocLockPassword");
            if (item != null) {
                status.oocLockPassword = item.value;
            }
            item = settings.getItem("disableDMDevicePasscode");
            if (item != null) {
                status.disableDMDevicePasscode = item.value;
            }
            item = settings.getItem("outOfComplianceNotificationTime");
            // Skips the value -1111111111. Any other value is multiplied by 60, so 5 is stored as
            // 300.
            if (item != null && item.toInt() != -1111111111) {
                status.outOfComplianceNotificationMinutes = item.toInt() * 60;
            }

            item = settings.getItem("enableWatchDogDeviceAdmin");
            if (item != null) {
                status.enableWatchDogDeviceAdmin = item.toBoolean(
                        false);
            }

            item = settings.getItem("promptDMPermissions");
            if (item != null) {
                status.promptDMPermissions = item.toBoolean(
                        false);
            }

            item = settings.getItem("deviceDataCollectionFrequency");
            if (item != null) {
                status.deviceDataCollectionFrequency = item.toInt();
            }

            item = settings.getItem("temDataCollectionFrequency");
            if (item != null) {
                status.temDataCollectionFrequency = item.toInt();
            }

            item = settings.getItem("temDataUploadFrequency");
            if (item != null) {
                status.temDataUploadFrequency = item.toInt();
            }

            item = settings.getItem("locDataCollectionFrequency");
            if (item != null) {
                status.locDataCollectionFrequency = item.toInt();
            }

            item = settings.getItem("heartbeatCollectionFrequency");
            if (item != null) {
                status.heartbeatCollectionFrequency = item.toInt();
            }

            item = settings.getItem("doNotPromptUserForRemoteControl");
            if (item != null) {
                status.doNotPromptUserForRemoteControl = item.toBoolean(
                        false);
            }

            // Read after enableWatchDogDeviceAdmin, so a lock or wipe action here turns the
            // watchdog on even when that item said false.
            actionList = settings.getList("disableDeviceAdminAction");
            if (actionList != null && actionList.values != null) {

                List<DeviceAdminAction> actionTypeList = new ArrayList<>();
                for (String action : actionList.values) {
                    actionTypeList.add(parseAction(action));
                    // A lock or wipe entry is followed by an extra CLEAR_SETTINGS, so lock_device
                    // and WIPE_DEVICE give LOCK_DEVICE, CLEAR_SETTINGS, WIPE_DEVICE,
                    // CLEAR_SETTINGS.
                    if (action.equalsIgnoreCase("LOCK_DEVICE") || action.equalsIgnoreCase(
                            "WIPE_DEVICE")) {
                        status.enableWatchDogDeviceAdmin = true;
                        actionTypeList.add(DeviceAdminAction.CLEAR_SETTINGS);
                    }
                }
                status.disableDeviceAdminActions = actionTypeList;
            }

            item = settings.getItem("disableRemoveMDM");
            if (item != null) {
                status.disableRemoveMDM = item.toBoolean(false);
            }

            item = settings.getItem("disableRemoveMDMPasscode");
            if (item != null) {
                status.disableRemoveMDMPasscode = item.value;
            }
        } catch (Exception ex) {
            Logger3.error(LOG_TAG, ex, "Unable to load device admin policy");
        }
        return status;
    }

    /**
     * Returns -1 unchanged; otherwise returns minutes times 60000, so 15 gives 900000. The product
     * is computed in int before widening to long, so any period above 35791 minutes wraps around.
     */
    public long getDeviceDataCollectionMillis() {
        if (deviceDataCollectionFrequency != -1) {
            return (deviceDataCollectionFrequency * 60 * 1000);
        }
        return deviceDataCollectionFrequency;
    }

    /**
     * Same conversion as getDeviceDataCollectionMillis, applied to the TEM collection period.
     */
    public long getTemDataCollectionMillis() {
        if (temDataCollectionFrequency != -1) {
            return (temDataCollectionFrequency * 60 * 1000);
        }
        return temDataCollectionFrequency;
    }

    /**
     * Same conversion for the TEM upload period. getTemUploadInterval returns this value.
     */
    public long getTemDataUploadMillis() {
        if (temDataUploadFrequency != -1) {
            return (temDataUploadFrequency * 60 * 1000);
        }
        return temDataUploadFrequency;
    }

    /** The data upload interval in ms, -1 when none is set. */
    public long getDataUploadInterval() {
        return getDeviceDataCollectionMillis();
    }

    /** The TEM upload interval in ms, -1 when none is set. */
    public long getTemUploadInterval() {
        return getTemDataUploadMillis();
    }

    /**
     * Same conversion for the location collection period.
     */
    public long getLocDataCollectionMillis() {
        if (locDataCollectionFrequency != -1) {
            return (locDataCollectionFrequency * 60 * 1000);
        }
        return locDataCollectionFrequency;
    }

    /**
     * Same conversion for the heartbeat period, so 60 minutes gives 3600000.
     */
    public long getHeartbeatMillis() {
        if (heartbeatCollectionFrequency != -1) {
            return (heartbeatCollectionFrequency * 60 * 1000);
        }
        return heartbeatCollectionFrequency;
    }
}
