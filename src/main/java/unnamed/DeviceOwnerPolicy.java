/*
 * Specializes DpcPolicyManager for a device owner, bound to the device admin receiver. On top of
 * the base restriction handling, it sets keyguard secure notifications, the volume-adjust user
 * restriction and global settings. Each of these runs in its own try block, so a failure in one is
 * logged and does not stop the others. It also resets and locks the device passcode, and wipes the
 * device.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.UserManager;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;

/**
 * Device owner handling.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeviceOwnerPolicy extends DpcPolicyManager {
    private static final String TAG = DeviceOwnerPolicy.class.getSimpleName();

    public DeviceOwnerPolicy(ControlApplication controlApplication) {
        super(controlApplication);
        adminComponent = new ComponentName(controlApp, Maas360DeviceAdminReceiver.class);
    }

    @Override
    public boolean isDeviceOwnerActive() {
        // Active only when the platform reports this package as device owner.
        return devicePolicyManager.isDeviceOwnerApp(controlApp.getPackageName());
    }

    @Override
    protected void applyRestrictionPolicy(RestrictionPolicy2 restrictionPolicy,RestrictionPolicy2 deviceRestrictionPolicy) {
        // The base restrictions are applied first; the device-owner extras then read the same
        // restrictionPolicy, which must be non-null.
        super.applyRestrictionPolicy(restrictionPolicy, deviceRestrictionPolicy);
        try {
            int kflags = devicePolicyManager.getKeyguardDisabledFeatures(adminComponent);
            // Clears or sets only the secure-notifications bit and keeps all other disabled
            // features, e.g. with showNotifications true a mask holding that bit and one other
            // ends up with just the other.
            kflags = restrictionPolicy.showNotifications ? kflags & ~(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS) : kflags | DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS;
            devicePolicyManager.setKeyguardDisabledFeatures(adminComponent, kflags);
            // An enforcement entry is recorded only after the setter returned; an exception skips
            // it.
            enforcedParams.add(createPolicyParam(controlApp.getString(StringResources4.afw_enforcement_keyguard)));
        } catch (Exception e) {
            Logger3.error(TAG, e, "Could not apply keyguard policy");
        }

        try {
            if(restrictionPolicy.muteVolume){
                devicePolicyManager.addUserRestriction(adminComponent,UserManager.DISALLOW_ADJUST_VOLUME);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_ADJUST_VOLUME);
            }
            enforcedParams.add(createPolicyParam(controlApp.getString(StringResources4.afw_enforcement_mute_volume)));
        }catch (Exception e) {
            Logger3.error(TAG, e, "Could not apply mute master volume policy");
        }

        try {
            if(restrictionPolicy.globalSettings != null) {
                // Each key/value pair is written as a global setting in list order; the entry is
                // recorded only when the list is non-null.
                for(NameValuePair3 pair : restrictionPolicy.globalSettings) {
                    devicePolicyManager.setGlobalSetting(adminComponent, pair.key, pair.value);
                }
                enforcedParams.add(createPolicyParam(controlApp.getString(StringResources4.afw_enforcement_global_settings)));
            }
        }catch (Exception e) {
            Logger3.error(TAG, e, "Could not apply global settings policy");
        }

    }

    @Override
    public boolean isAppInstalled(String newPasscode) {
        boolean status = false;

        try {
            status = devicePolicyManager.resetPassword(newPasscode, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

            if (status) {
                Logger3.info(TAG, "Successfully changed the device passcode");
                devicePolicyManager.lockNow();
            } else {
                Logger3.info(TAG, "Failed to change the device passcode");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
        return status;
    }

    @Override
    public void refreshPolicy() {
        // Wipes the device. Above Lollipop, WIPE_RESET_PROTECTION_DATA is passed unless the
        // release string is exactly "5.1"; every other case passes 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if("5.1".equals(Build.VERSION.RELEASE)){
                devicePolicyManager.wipeData(0);
            } else {
                devicePolicyManager.wipeData(DevicePolicyManager.WIPE_RESET_PROTECTION_DATA);
            }
        } else {
            devicePolicyManager.wipeData(0);
        }
    }
}
