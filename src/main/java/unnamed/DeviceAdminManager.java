/*
 * Wraps Android's DevicePolicyManager around a pair of device admin receivers, a primary and a
 * secondary, plus a separately built watchdog receiver. getAdmin picks whichever of the two
 * receivers is currently active, and that result seeds activeAdmin, the component that every
 * password, lock, encryption, camera and keyguard setter passes to the platform. clearAll checks
 * the active admin for policies newer than the last recorded API level. It records in the session
 * store whether extra grants are needed and, if so, refreshes the stored primary and secondary
 * components. The get...For readers pass null instead of activeAdmin when their token argument is
 * null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.receivers.Maas360SecondaryDeviceAdminReceiver;
import com.zalrenex.maas360.android.control.receivers.Maas360WatchDogDeviceAdminReceiver;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdminManager implements DevicePolicyStore {

    private static String TAG = "DevicePolicyManagerService";

    private final Context context;
    /**
     * Set only by addAdmin and returned by getComponent; it is never read from device state.
     */
    private ComponentName primaryAdmin;
    private ComponentName secondaryAdmin;
    /**
     * Admin that every policy setter below uses. It starts as getAdmin's result in the
     * constructor, so it is null when neither receiver is active, and changes only when addAdmin
     * runs.
     */
    private ComponentName activeAdmin;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Created lazily by getOwner and then reused.
     */
    private ComponentName watchDogComponent;

    // device admin policy id -> minimum API level that supports it
    private static Map<Integer, Integer> minApiLevels = new HashMap<Integer, Integer>() {{
        // Example: on API 16 with a recorded level of 0, clearAll considers ids 7 and 8 (minimums
        // 11 and 14) but skips 9, whose minimum of 17 is above 16. Iteration order over this
        // HashMap is not fixed.
        put(7, 11); put(8, 14); put(9, 17);
    }};

    /**
     * getAdmin runs before devicePolicyManager is assigned. That works because getAdmin checks
     * admin activity through DeviceUtils, not through this field.
     */
    public DeviceAdminManager(Context context) {
        this.context = context;
        activeAdmin = getAdmin();
        devicePolicyManager =
                (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Double-checked locking, so concurrent first calls build the watchdog component once and
     * later calls skip the lock.
     */
    @Override
    public ComponentName getOwner() {
        if (watchDogComponent == null) {
            synchronized (this) {
                if (watchDogComponent == null) {
                    watchDogComponent =
                            new ComponentName(context, Maas360WatchDogDeviceAdminReceiver.class);
                }
            }
        }
        return watchDogComponent;
    }

    @Override
    public ComponentName getComponent() {
        return primaryAdmin;
    }

    /**
     * Replaces both the stored primary and activeAdmin, so every later setter and non-null-token
     * getter targets this component, even when it is null.
     */
    @Override
    public void addAdmin(ComponentName componentName) {
        primaryAdmin = componentName;
        activeAdmin = primaryAdmin;
    }

    @Override
    public ComponentName getHandler() {
        return secondaryAdmin;
    }

    /**
     * Stores the secondary component only; unlike addAdmin, it leaves activeAdmin unchanged.
     */
    @Override
    public void enableAdmin(ComponentName componentName) {
        secondaryAdmin = componentName;
    }

    /**
     * Prefers the primary receiver: returns it if active, otherwise the secondary if active,
     * otherwise null. Locks on this, sharing the monitor with getOwner.
     */
    @Override
    public ComponentName getAdmin() {
        synchronized (this) {
            ComponentName admin =
                    new ComponentName(context, Maas360DeviceAdminReceiver.class);
            if (!DeviceUtils.isActiveAdmin(admin)) {
                admin =
                        new ComponentName(context, Maas360SecondaryDeviceAdminReceiver.class);
                if (!DeviceUtils.isActiveAdmin(admin)) {
                    admin = null;
                }
            }
            return admin;
        }
    }

    /**
     * Returns the first receiver that is not active. That is the primary if it is inactive
     * (whatever the secondary's state), the secondary if only the primary is active, and null when
     * both are active.
     */
    @Override
    public ComponentName getReceiver() {
        final ComponentName avaliableAdmin =
                new ComponentName(context, Maas360DeviceAdminReceiver.class);
        ComponentName nonActiveAdmin = avaliableAdmin;
        if (DeviceUtils.isActiveAdmin(avaliableAdmin)) {
            nonActiveAdmin =
                    new ComponentName(context, Maas360SecondaryDeviceAdminReceiver.class);
            if (DeviceUtils.isActiveAdmin(nonActiveAdmin)) {
                nonActiveAdmin = null;
            }
        }

        return nonActiveAdmin;
    }

    /**
     * True when either receiver is an active admin. isFlagSet makes the same check but builds the
     * components from the application instance instead of the stored context.
     */
    @Override
    public boolean isFieldSet() {
        ComponentName primaryAdmin =
                new ComponentName(context, Maas360DeviceAdminReceiver.class);
        ComponentName secondaryAdmin =
                new ComponentName(context, Maas360SecondaryDeviceAdminReceiver.class);
        return isAdmin(primaryAdmin) || isAdmin(secondaryAdmin);
    }

    /**
     * On API 11 and up, first resets ADDITONAL_DEVICE_ADMIN_PERMISSIONS to 0. It raises the flag
     * to 1 only when some policy in minApiLevels applies to this OS, is newer than the recorded
     * admin level, and is not granted to the active admin. Any exception, including one from the
     * reflective call, is logged and swallowed, so the flag can be left at 0 partway through.
     */
    @Override
    public void clearAll() {
        try {
            Logger3.info(TAG, new String[]{"In checkForAdditionalPolicyUpgrade"});
            boolean updateNeededForSomeFeature = false;
            int OS_API_LEVEL = Build.VERSION.SDK_INT;
            Logger3.info(TAG, new String[]{"osversion API LEVEL" + OS_API_LEVEL});
            // Below API 11 nothing is touched, not even the flag.
            if (OS_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                ComponentName deviceAdminComponentName = getAdmin();
                PreferenceStore2 keyValueStore =
                        ControlApplication.getInstance().getAccountService().getSession();
                keyValueStore.putInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS", 0);
                Logger3.info(
                        TAG,
                        new String[]{"Device Admin :"
                                + (deviceAdminComponentName == null ? "null"
                                : deviceAdminComponentName.toString())});
                if (deviceAdminComponentName != null) {
                    Logger3.info(TAG, new String[]{"Device Admin exists"});
                    DevicePolicyManager mDPM =
                            (DevicePolicyManager) ControlApplication.getInstance()
                                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // hasGrantedPolicy is looked up reflectively with a (ComponentName, int)
                    // signature. If the lookup fails, the method stays null and the policy scan is
                    // skipped with only a log line.
                    Method hasGrantedPolicyMethod = null;
                    try {
                        hasGrantedPolicyMethod =
                                mDPM.getClass().getMethod("hasGrantedPolicy",
                                        ComponentName.class, int.class);
                    } catch (NoSuchMethodException e1) {
                        Logger3.error(TAG, e1);
                    }
                    int LAST_DEVICE_ADMIN_API_LEVEL =
                            ControlApplication.getInstance().getAccountService().getSession()
                                    .getInt("LAST_ACTIVE_DEVICE_ADMIN_API_LEVEL");
                    Logger3.info(TAG, new String[]{"lastActiveDeviceAdminAPILevel is " + LAST_DEVICE_ADMIN_API_LEVEL});
                    // A stored value of -1111111111 is replaced by 0, both locally and in the
                    // session. That makes every policy whose minimum is at most the OS level
                    // eligible.
                    if (LAST_DEVICE_ADMIN_API_LEVEL == -1111111111) {
                        LAST_DEVICE_ADMIN_API_LEVEL = 0;
                        Logger3.warn(TAG, "lastActiveDeviceAdminAPILevel set to 0");
                        ControlApplication.getInstance().getAccountService().getSession()
                                .putInt("LAST_ACTIVE_DEVICE_ADMIN_API_LEVEL", 0);
                    }
                    if (hasGrantedPolicyMethod != null) {
                        int UPPER_BOUND_APILEVEL = OS_API_LEVEL;
                        for (int permission : minApiLevels.keySet()) {
                            // Worked case: OS level 17, recorded level 14. Id 7 (min 11) and id 8
                            // (min 14) fail the second test, since neither exceeds 14. Id 9 (min
                            // 17) passes the first two tests and needs an update only if
                            // hasGrantedPolicy reports it ungranted.
                            if (UPPER_BOUND_APILEVEL >= minApiLevels.get(permission)
                                    && minApiLevels.get(permission) > LAST_DEVICE_ADMIN_API_LEVEL
                                    && !(boolean) hasGrantedPolicyMethod.invoke(mDPM,
                                            deviceAdminComponentName,
                                            permission)) {
                                Logger3.info(TAG, new String[]{"Policy update needed for APILevel "
                                        + UPPER_BOUND_APILEVEL});
                                // the camera policy only matters on devices with a camera
                                if (permission == 8) {
                                    boolean HAS_CAMERA = CameraUtils.hasCamera();
                                    Logger3.info(TAG, new String[]{"Camera supported " + HAS_CAMERA});
                                    // Skipping here means an ungranted camera policy on a device
                                    // without a camera never sets the update flag.
                                    if (!HAS_CAMERA) {
                                        continue;
                                    }
                                }
                                Logger3.info(TAG,
                                        new String[]{"Reenabled device admin for :  " + permission});
                                updateNeededForSomeFeature = true;
                            } else {
                                Logger3.info(
                                        TAG,
                                        new String[]{"APILevel :  " + UPPER_BOUND_APILEVEL
                                                + " trying out permission " + permission});
                            }
                        }
                        if (updateNeededForSomeFeature) {
                            Logger3.info(TAG,
                                    new String[]{"We are re-enabling device admin for additional device permissions"});
                            keyValueStore.putInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS", 1);
                            // The secondary is chosen from admin state before the stored primary
                            // is replaced. addAdmin then also moves activeAdmin to whichever
                            // receiver getAdmin now reports active.
                            ComponentName secondaryComponent = getReceiver();
                            addAdmin(getAdmin());
                            enableAdmin(secondaryComponent);
                            Logger3.info(TAG, new String[]{"Primary is " + getAdmin()});
                            Logger3.info(TAG, new String[]{"Secondary is " + secondaryComponent});
                        } else {
                            // The recorded level is set to the current SDK only while it is still
                            // 0. A nonzero level is never raised here, even when no update is
                            // needed.
                            if (LAST_DEVICE_ADMIN_API_LEVEL == 0) {
                                ControlApplication.getInstance().getAccountService().getSession()
                                        .putInt("LAST_ACTIVE_DEVICE_ADMIN_API_LEVEL",
                                                Build.VERSION.SDK_INT);
                                Logger3.info(TAG, new String[]{"lastActiveDeviceAdminAPILevel set to "
                                        + Build.VERSION.SDK_INT});
                            }
                        }
                    } else {
                        Logger3.info(TAG, new String[]{"hasGrantedPolicy is null."});
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Excpetion in checkOSUpgrade");
        }
    }

    /**
     * getActiveAdmins returns null when no admin is active, so that case yields false before
     * isAdminActive is asked.
     */
    @Override
    public boolean isAdmin(ComponentName component) {
        return devicePolicyManager.getActiveAdmins() == null ? false : devicePolicyManager
                .isAdminActive(component);
    }

    /**
     * Passes the platform list through unchanged, null included.
     */
    @Override
    public List<ComponentName> listAdmins() {
        return devicePolicyManager.getActiveAdmins();
    }

    @Override
    public void removeAdmin(ComponentName componentName) {
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    /**
     * Like every setter below, targets whatever activeAdmin holds at call time. The platform
     * rejects calls for an admin that is not active.
     */
    @Override
    public void setMode(int quality) {
        devicePolicyManager.setPasswordQuality(activeAdmin, quality);
    }

    /**
     * The token's value is read only for its null check. Null asks the platform for the aggregate
     * across all admins, and any other string queries activeAdmin alone. The other ...For readers
     * follow the same rule.
     */
    @Override
    public int getIntFor(String token) {
        return devicePolicyManager.getPasswordQuality(token == null ? null : activeAdmin);
    }

    @Override
    public void setState(int length) {
        devicePolicyManager.setPasswordMinimumLength(activeAdmin, length);
    }

    @Override
    public int getStateFor(String token) {
        return devicePolicyManager.getPasswordMinimumLength(token == null ? null : activeAdmin);
    }

    @Override
    public void setCount(int letters) {
        devicePolicyManager.setPasswordMinimumUpperCase(activeAdmin, letters);
    }

    @Override
    public int getCountFor(String token) {
        return devicePolicyManager.getPasswordMinimumUpperCase(token == null ? null : activeAdmin);
    }

    @Override
    public void setFlag(int letters) {
        devicePolicyManager.setPasswordMinimumLowerCase(activeAdmin, letters);
    }

    @Override
    public int getFlagFor(String token) {
        return devicePolicyManager.getPasswordMinimumLowerCase(token == null ? null : activeAdmin);
    }

    @Override
    public void setExtra(int letters) {
        devicePolicyManager.setPasswordMinimumLetters(activeAdmin, letters);
    }

    @Override
    public int getExtraFor(String token) {
        return devicePolicyManager.getPasswordMinimumLetters(token == null ? null : activeAdmin);
    }

    @Override
    public void setField(int numerals) {
        devicePolicyManager.setPasswordMinimumNumeric(activeAdmin, numerals);
    }

    @Override
    public int getFieldFor(String token) {
        return devicePolicyManager.getPasswordMinimumNumeric(token == null ? null : activeAdmin);
    }

    @Override
    public void setValue(int symbols) {
        devicePolicyManager.setPasswordMinimumSymbols(activeAdmin, symbols);
    }

    @Override
    public int getValueFor(String token) {
        return devicePolicyManager.getPasswordMinimumSymbols(token == null ? null : activeAdmin);
    }

    @Override
    public void setIndex(int nonletter) {
        devicePolicyManager.setPasswordMinimumNonLetter(activeAdmin, nonletter);
    }

    @Override
    public int getIndexFor(String token) {
        return devicePolicyManager.getPasswordMinimumNonLetter(token == null ? null : activeAdmin);
    }

    @Override
    public void setOffset(int length) {
        devicePolicyManager.setPasswordHistoryLength(activeAdmin, length);
    }

    @Override
    public void setTimeout(long timeout) {
        devicePolicyManager.setPasswordExpirationTimeout(activeAdmin, timeout);
    }

    @Override
    public long getTimeFor(String token) {
        return devicePolicyManager.getPasswordExpirationTimeout(token == null ? null : activeAdmin);
    }

    @Override
    public long getStampFor(String token) {
        return devicePolicyManager.getPasswordExpiration(token == null ? null : activeAdmin);
    }

    @Override
    public int getOffsetFor(String token) {
        return devicePolicyManager.getPasswordHistoryLength(token == null ? null : activeAdmin);
    }

    /**
     * Asks whether the current password meets the requirements of all active admins, not whether
     * an admin is active.
     */
    @Override
    public boolean isAdminActive() {
        return devicePolicyManager.isActivePasswordSufficient();
    }

    @Override
    public int getState() {

        // Device-wide count of failed unlock attempts, independent of activeAdmin.
        return devicePolicyManager.getCurrentFailedPasswordAttempts();
    }

    @Override
    public void setTime(int limit) {
        // Sets the number of failed unlock attempts after which the platform wipes the device; 0
        // turns the limit off.
        devicePolicyManager.setMaximumFailedPasswordsForWipe(activeAdmin, limit);
    }

    @Override
    public int getLimitFor(String token) {
        return devicePolicyManager.getMaximumFailedPasswordsForWipe(token == null ? null : activeAdmin);
    }

    /**
     * Unlike the setters, passes no admin component; the platform applies its own check on the
     * caller.
     */
    public boolean resetPassword(String newPassword, int newFlags) {
        return devicePolicyManager.resetPassword(newPassword, newFlags);
    }

    @Override
    public void setDelay(long timeMs) {
        devicePolicyManager.setMaximumTimeToLock(activeAdmin, timeMs);
    }

    @Override
    public long getDurationFor(String token) {
        return devicePolicyManager.getMaximumTimeToLock(token == null ? null : activeAdmin);
    }

    public void lockNow() {
        devicePolicyManager.lockNow();
    }

    /**
     * Forwards the flags unchanged; on success the platform erases user data.
     */
    public void wipeData(int flags) {
        devicePolicyManager.wipeData(flags);
    }

    /**
     * Compares the given reason against SELECTIVE_WIPE_REASON from the session store; the decision
     * rests entirely with SelectiveWipeHelper.
     */
    @Override
    public boolean hasWipeReason(SelectiveWipeReasons reason) {
        String oldWipeReason =
                ControlApplication.getInstance().getAccountService().getSession()
                        .getString("SELECTIVE_WIPE_REASON");
        return SelectiveWipeHelper.isWipeReasonChanged(reason, oldWipeReason);
    }

    /**
     * Returns the platform's encryption status code from setStorageEncryption; the boolean
     * argument is not converted.
     */
    @Override
    public int toInt(boolean isEncryptionEnabled) {
        int encryptionStatus;
        encryptionStatus =
                devicePolicyManager.setStorageEncryption(activeAdmin, isEncryptionEnabled);
        return encryptionStatus;
    }

    @Override
    public boolean hasKey(String stage) {
        return devicePolicyManager.getStorageEncryption(
                stage == null ? null : activeAdmin);
    }

    /**
     * Device-wide encryption status, independent of activeAdmin.
     */
    @Override
    public int getCount() {
        return devicePolicyManager.getStorageEncryptionStatus();
    }

    public void setCameraDisabled(boolean disabled) {
        devicePolicyManager.setCameraDisabled(activeAdmin, disabled);
    }

    public boolean getCameraDisabled(String admin) {
        return devicePolicyManager.getCameraDisabled(
                admin == null ? null : activeAdmin);
    }

    /**
     * TargetApi only silences lint. The keyguard calls still need API 17 at runtime, so callers
     * must check the SDK level themselves.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setStamp(int which) {
        devicePolicyManager.setKeyguardDisabledFeatures(activeAdmin, which);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public int getSizeFor(String token) {
        return devicePolicyManager.getKeyguardDisabledFeatures(
                token == null ? null : activeAdmin);
    }

    /**
     * Same test as isFieldSet, but the component names are built from the application instance.
     */
    @Override
    public boolean isFlagSet() {
        Context context = ControlApplication.getInstance();
        ComponentName primaryAdmin =
                new ComponentName(context, Maas360DeviceAdminReceiver.class);
        ComponentName secondaryAdmin =
                new ComponentName(context, Maas360SecondaryDeviceAdminReceiver.class);
        return isAdmin(primaryAdmin) || isAdmin(secondaryAdmin);
    }
}
