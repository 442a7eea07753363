package unnamed;

import android.app.enterprise.kioskmode.KioskMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrappers over the platform KioskMode policy. Each method fetches the instance again and
 * catches every exception, so callers get a boolean or null instead of a failure. The value
 * returned on failure differs from method to method.
 */
public class KioskModePolicy extends PendingRetryScheduler {
    private static final String TAG = KioskModePolicy.class.getSimpleName();

    /**
     * Returns true if kiosk mode is enabled. Also returns true if the check fails.
     */
    public boolean isKioskModeEnabled() {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Starts true, so a failed query reports kiosk mode as enabled.
        boolean isEnabled = true;
        try {
            isEnabled = kioskModePolicy.isKioskModeEnabled();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isKioskModeEnabled ");
        }
        return isEnabled;
    }

    /**
     * Disables the kiosk mode.
     *
     * @return false if disabling kiosk mode failed with an exception, else true
     */
    public boolean disableKioskMode() {
        // Only an exception turns this false. Whatever the platform call reports is not examined.
        boolean isKioskModeDisabled = true;
        // Get KioskModePolicy instance
        final KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        try {
            kioskModePolicy.disableKioskMode();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing disableKioskMode ");
            isKioskModeDisabled = false;
        }

        return isKioskModeDisabled;
    }

    /**
     * Enables kiosk mode. kioskHome is the custom home package.
     *
     * @return false if enabling kiosk mode failed with an exception, else true
     */
    public boolean enableKioskMode(String kioskHome) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Same rule as disableKioskMode: only an exception makes this false. kioskHome is passed
        // through unchecked.
        boolean isKioskModeEnabled = true;
        try {
            kioskModePolicy.enableKioskMode(kioskHome);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing enableKioskMode ");
            isKioskModeEnabled = false;
        }
        return isKioskModeEnabled;
    }

    /**
     * Returns true if systembar is hidden.
     */
    public boolean isSystemBarHidden() {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Defaults to false, so a failed query reports the system bar as shown.
        boolean isSystemBarHidden = false;
        try {
            isSystemBarHidden = kioskModePolicy.isSystemBarHidden();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isSystemBarHidden ");
        }
        return isSystemBarHidden;
    }

    /**
     * Hides or shows onscreen systembar.
     */
    public boolean hideSystemBar(boolean hide) {
        // Starts true, so an exception returns true although nothing was applied. Only a false
        // result from the platform reports failure.
        boolean isHideSystemBar = true;
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        try {
            isHideSystemBar = kioskModePolicy.hideSystemBar(hide);
            if (isHideSystemBar) {
                Logger3.info(TAG, "Systembar: ", hide ? "hidden" : "shown");
            } else {
                Logger3.warn(TAG, "Unable to ", hide ? "hide" : "show", " systembar");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing hideSystemBar ");
        }
        return isHideSystemBar;
    }

    /**
     * Returns true if task manager is blocked.
     */
    public boolean isTaskManagerBlocked() {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // The platform is asked whether the task manager is allowed, and the answer is inverted.
        // The initial true is overwritten on both paths, and a failed query reports not blocked.
        boolean isTaskManagerBlocked = true;
        try {
            isTaskManagerBlocked = !kioskModePolicy.isTaskManagerAllowed();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isTaskManagerBlocked ");
            isTaskManagerBlocked = false;
        }
        return isTaskManagerBlocked;
    }

    /**
     * Blocks or allows the onscreen task manager.
     */
    public boolean blockTaskManager(boolean block) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        boolean isResult = true;
        try {
            // The platform takes an allow flag, so block is negated. A true return means the
            // request was accepted.
            isResult = kioskModePolicy.allowTaskManager(!block);
            if (isResult) {
                Logger3.info(TAG, "Task manager: ", block ? "blocked" : "allowed");
            } else {
                Logger3.warn(TAG, "Unable to ", block ? "block" : "allow", " Task manager");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing blockTaskManager ");
        }
        return isResult;
    }

    public void blockHardwareKeys(boolean block) {
        final KioskMode mKioskModePolicy = KioskMode.getInstance(getControlApplication());
        try {
            // Always sends a one-element list. block=true blocks that key and false allows it
            // again. Nothing is returned, so callers cannot tell whether the call took effect.
            ArrayList<Integer> blockedHardwareKeys = new ArrayList<>();
            blockedHardwareKeys.add(187); // App switch key
            mKioskModePolicy.allowHardwareKeys(blockedHardwareKeys, !block);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing blockTaskManager ");
        }
    }

    /**
     * Allows or blocks the given hardware keys while kiosk mode is enabled.
     *
     * @param allowedKeyCode hardware key codes to allow or block. See KeyEvent class for possible values.
     * @param allow          if true given key codes are allowed, if false given key codes will be blocked
     * @return key codes returned by the kiosk mode policy, or null if the call failed
     */
    public List<Integer> allowHardwareKeys(List<Integer> allowedKeyCode, boolean allow) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Null means the call threw. An empty list from the platform stays distinct from a
        // failure.
        List<Integer> allowedHardwareKeys = null;
        try {
            allowedHardwareKeys = kioskModePolicy.allowHardwareKeys(allowedKeyCode, allow);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception while executing allowHardwareKeys ");
        }
        return allowedHardwareKeys;
    }

    /**
     * Returns Kiosk home package.
     */
    public String getKioskHomePackage2() {
        // There is no try block here, unlike the other methods, so any exception from the policy
        // reaches the caller.
        KioskMode kiosk = KioskMode.getInstance(getControlApplication());
        return kiosk.getKioskHomePackage();
    }

    /**
     * Returns true if multi window mode is blocked.
     */
    public boolean isMultiWindowModeBlocked() {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Same shape as isTaskManagerBlocked: the allowed query is inverted, and a failed query
        // reports not blocked.
        boolean isMultiWindowModeBlocked = true;
        try {
            isMultiWindowModeBlocked = !kioskModePolicy.isMultiWindowModeAllowed();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isMultiWindowModeBlocked ");
            isMultiWindowModeBlocked = false;
        }
        return isMultiWindowModeBlocked;
    }

    /**
     * Blocks or allows multi window mode.
     */
    public boolean blockMultiWindowMode(boolean block) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Starts true, so an exception returns true. Only a false platform result reports failure.
        boolean isResult = true;
        try {
            isResult = kioskModePolicy.allowMultiWindowMode(!block);
            if (isResult) {
                Logger3.info(TAG, "Multi window mode: ", block ? "blocked" : "allowed");
            } else {
                Logger3.warn(TAG, "Unable to ", block ? "block" : "allow", " multi window mode");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing blockMultiWindowMode ");
        }
        return isResult;
    }

    /**
     * Returns true if navigation bar is hidden.
     */
    public boolean isNavigationBarHidden() {
        // Defaults to false, so a failed query reports the navigation bar as shown.
        boolean isNavigationbarBlocked = false;
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        try {
            isNavigationbarBlocked = kioskModePolicy.isNavigationBarHidden();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isNavigationBarHidden ");
        }
        return isNavigationbarBlocked;
    }

    /**
     * Hides or shows onscreen navigationbar.
     */
    public boolean hideNavigationBar(boolean hide) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Starts true, so an exception returns true. Only a false platform result reports failure.
        boolean isResult = true;
        try {
            isResult = kioskModePolicy.hideNavigationBar(hide);
            if (isResult) {
                Logger3.info(TAG, "Navigationbar: ", hide ? "hidden" : "shown");
            } else {
                Logger3.warn(TAG, "Unable to ", hide ? "hide" : "show", " navigationbar");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing hideNavigationBar ");
        }
        return isResult;
    }

    /**
     * Returns true if statusbar is hidden.
     */
    public boolean isStatusBarHidden() {
        // Defaults to false, so a failed query reports the status bar as shown.
        boolean isStatusBarHidden = false;
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        try {
            isStatusBarHidden = kioskModePolicy.isStatusBarHidden();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing isStatusBarHidden ");
        }
        return isStatusBarHidden;
    }

    /**
     * Hides or shows onscreen statusbar.
     */
    public boolean hideStatusBar(boolean hide) {
        KioskMode kioskModePolicy = KioskMode.getInstance(getControlApplication());
        // Starts true, so an exception returns true. Only a false platform result reports failure.
        boolean isResult = true;
        try {
            isResult = kioskModePolicy.hideStatusBar(hide);
            if (isResult) {
                Logger3.info(TAG, "Statusbar: ", hide ? "hidden" : "shown");
            } else {
                Logger3.warn(TAG, "Unable to ", hide ? "hide" : "show", " statusbar");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while executing hideStatusBar ");
        }
        return isResult;
    }
}
