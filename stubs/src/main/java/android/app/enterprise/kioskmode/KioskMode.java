package android.app.enterprise.kioskmode;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's KioskMode (a device's SDK, which no registry serves).
 * Like the rest of the SDK stand-in it answers as a device that has the SDK but no activated
 * licence: reads give the device's defaults (kiosk mode off, no kiosk home package, every bar
 * shown, task manager and multi-window allowed), and every change that needs the licence throws
 * SecurityException.
 */
public class KioskMode {
    private static KioskMode instance;

    private KioskMode() {
    }

    public static synchronized KioskMode getInstance(Context context) {
        if (instance == null) {
            instance = new KioskMode();
        }
        return instance;
    }

    public void enableKioskMode(String kioskPackage) {
        throw refused("enableKioskMode");
    }

    public void disableKioskMode() {
        throw refused("disableKioskMode");
    }

    public boolean isKioskModeEnabled() {
        return false;
    }

    public String getKioskHomePackage() {
        return null;
    }

    public boolean hideSystemBar(boolean hide) {
        throw refused("hideSystemBar");
    }

    public boolean isSystemBarHidden() {
        return false;
    }

    public boolean hideStatusBar(boolean hide) {
        throw refused("hideStatusBar");
    }

    public boolean isStatusBarHidden() {
        return false;
    }

    public boolean hideNavigationBar(boolean hide) {
        throw refused("hideNavigationBar");
    }

    public boolean isNavigationBarHidden() {
        return false;
    }

    public boolean allowTaskManager(boolean allow) {
        throw refused("allowTaskManager");
    }

    public boolean isTaskManagerAllowed() {
        return true;
    }

    public boolean allowMultiWindowMode(boolean allow) {
        throw refused("allowMultiWindowMode");
    }

    public boolean isMultiWindowModeAllowed() {
        return true;
    }

    public List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        throw refused("allowHardwareKeys");
    }

    private static SecurityException refused(String api) {
        return new SecurityException(api + ": the enterprise licence is not activated");
    }
}
