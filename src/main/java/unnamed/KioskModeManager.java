/*
 * Generic kiosk manager for devices where the kiosk APK cannot be installed or removed silently.
 * It treats kiosk mode as active only when the policy is enabled and three device checks pass: the
 * kiosk app is installed, its accessibility service is enabled, and it is the default home app.
 * onKioskActivated reconciles that device state with the policy. When the policy turns kiosk off,
 * it disables kiosk through the kiosk app; when kiosk is on, it registers the refresh receiver and
 * starts sending data.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

public class KioskModeManager extends KioskHomeManager {

    private static String TAG = KioskModeManager.class.getSimpleName();

    /**
     * Fills the inherited application and receiver fields; the receiver calls back into this
     * manager when refresh broadcasts arrive.
     */
    public KioskModeManager() {
        application = ControlApplication.getInstance();
        receiver = new KioskRefreshReceiver(this);
    }

    /**
     * check if kiosk mode is enabled on device
     */
    @Override
    public boolean isKioskEnabled() {
        boolean isKioskEnabled = false;

        KioskPolicy kioskPolicy = getKioskPolicy();

        // A missing or disabled policy returns before any device check runs, so nothing is logged
        // in that case.
        if ((kioskPolicy == null) || !kioskPolicy.enabled) {
            return isKioskEnabled;
        }

        if (KioskHelper.isKioskInstalled(application)) {
            if (KioskHelper.isAccessibilityServiceEnabled(application, KioskHelper.kioskAccessibilityService)) {
                if (KioskHelper.isDefaultHomeApp(application, KnownPackageIds.kioskPackageName)) {
                    Logger3.info(TAG, "Kiosk mode is enabled on device");
                    isKioskEnabled = true;
                } else {
                    Logger3.info(TAG, "Kiosk application is not selected as default launcher");
                }
            } else {
                Logger3.info(TAG, "Kiosk application accessibility service is disabled");
            }
        } else {
            Logger3.info(TAG, "Kiosk application is not installed");
        }

        return isKioskEnabled;

    }

    /**
     * Runs the same three device checks as isKioskEnabled but ignores the policy, so it reports
     * what the device is doing now. onKioskActivated compares this result with the policy's
     * enabled flag.
     */
    public boolean getWallpaperPath() {
        boolean isKioskEnabled = false;

        if (KioskHelper.isKioskInstalled(application)) {
            if (KioskHelper.isAccessibilityServiceEnabled(application, KioskHelper.kioskAccessibilityService)) {
                if (KioskHelper.isDefaultHomeApp(application, KnownPackageIds.kioskPackageName)) {
                    Logger3.info(TAG, "Kiosk mode is enabled on device");
                    isKioskEnabled = true;
                } else {
                    Logger3.info(TAG, "Kiosk application is not selected as default launcher");
                }
            } else {
                Logger3.info(TAG, "Kiosk application accessibility service is disabled");
            }
        } else {
            Logger3.info(TAG, "Kiosk application is not installed");
        }

        return isKioskEnabled;

    }

    /**
     * if its kiosk deactivated by admin then no operation else disable kiosk mode.
     * 
     * @param kioskDisabledByAdmin
     */
    @Override
    public void setKioskModeActive(final boolean kioskDisabledByAdmin) {
        // This always goes the disabling way. It tells the kiosk app to leave kiosk mode, then
        // either records the admin-disable flag or runs the deactivation hook, and finally
        // broadcasts kiosk_disabled.
        Logger3.info(TAG, "Disabling Kiosk mode");

        loadWebAppShortcuts();

        if (kioskDisabledByAdmin) {
            // While this preference is true, onKioskActivated returns before enforcing any policy.
            DeviceUtils.saveBooleanPreference("ADMIN_DSABLED_KIOSK", true);
        } else {
            onKioskDeactivated();
        }

        // send broadcast to disabled receivers of kiosk mode
        Intent kioskDeavtivationIntent = new Intent("com.zalrenex.maas360.android.control.services.broadcastreceivers.kiosk_disabled");
        application.sendBroadcast(kioskDeavtivationIntent);

    }

    private void loadWebAppShortcuts() {
        // create intent to disable kiosk mode
        Logger3.info(TAG, "Starting Service to disable Kiosk mode ");
        Intent intent = new Intent("com.zalrenex.maas360.android.control.kiosk.DISABLE_KIOSK_MODE");
        intent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));

        IntentLauncher.startServiceSafely(application, intent);
    }

    @Override
    public void onKioskActivated() {
        try {
            KioskPolicy kioskPolicy = getKioskPolicy();
            if (kioskPolicy == null) {
                Logger3.info(TAG, "Kiosk policy is null, so skipping evaluation of kiosk policy");
                return;
            }

            // if policy is enabled then check other parameters
            if (kioskPolicy.enabled && !KioskHelper.isPolicyValid(kioskPolicy)) {
                // Only an enabled policy is checked for validity; a disabled one passes through so
                // the device can be brought out of kiosk mode.
                Logger3.info(TAG, "Kiosk configuration is not relevant, so skipping evaluation of kiosk policy");
                return;
            }

            // skip enforcement if admin has disabled kiosk
            if (DeviceUtils.getBooleanPreference("ADMIN_DSABLED_KIOSK")) {
                Logger3.debug(TAG, "Admin disabled kiosk mode, so not enforcing new policies");
                return;
            }

            // if kiosk mode is enabled on device and policy is disabled then disable it

            if (getWallpaperPath() != kioskPolicy.enabled) {
                // Acts only when device state and policy differ and the policy is off, for example
                // a device in kiosk mode under a disabled policy. setKioskModeActive(false)
                // already runs onKioskDeactivated, and the direct call runs it again; in this
                // class it only logs.
                if (!kioskPolicy.enabled) {
                    setKioskModeActive(false);
                    onKioskDeactivated();
                    unregisterReceivers();
                }
            }

            // Checked again after any disabling, so receivers and data sending start only when
            // both policy and device show kiosk active.
            if (isKioskEnabled()) {
                registerReceivers();
                startSendingKioskData();
            }

        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error while enforcing Kiosk Mode Settings. ");
        }

    }

    @Override
    public boolean installKioskApk() {
        Logger3.info(TAG, "Silent install is not possible, skipping installation");
        // Returning false means the download listener never moves on to onKioskActivated after a
        // download.
        return false;
    }

    @Override
    protected boolean isKioskApkAvailable() {
        return false;
    }

    @Override
    public void onKioskDeactivated() {
        Logger3.info(TAG, "Silent uninstall is not possible, skipping uninstallation");

    }

}
