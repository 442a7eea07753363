package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Tells which vendor management SDK this device offers: the SDK's classes must be loadable and
 * the device must come from that vendor.
 */
public final class VendorSdkDetector {

    private static final String TAG = VendorSdkDetector.class.getSimpleName();

    private VendorSdkDetector() {
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            return ControlApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSamsungEnterpriseSdkSupported() {
        return isManufacturer("samsung")
                && isClassAvailable("android.app.enterprise.EnterpriseDeviceManager");
    }

    /** The SDK version of a device with the Samsung SDK, or "" without it. */
    public static String getSamsungEnterpriseSdkVersion() {
        if (!isSamsungEnterpriseSdkSupported()) {
            return "";
        }
        return ControlApplication.getInstance().getSdkVersion().getName();
    }

    public static boolean isSamsungSafeEnabled() {
        return isSamsungEnterpriseSdkSupported();
    }

    /**
     * The device supports executing the Samsung SDK's APIs, so ControlApplication manages it
     * through the Samsung service (whose manufacturer, getSession, follows from this choice).
     */
    public static boolean isSamsungDeviceManaged() {
        return isSamsungEnterpriseSdkSupported();
    }

    /** The standard agent enrolls unless the device is managed through the Samsung SDK. */
    public static boolean shouldEnrollStandardAgent() {
        return !isSamsungSafeEnabled();
    }

    public static boolean isLgMdmSupported() {
        return isManufacturer("lge") && isClassAvailable("com.lge.mdm.LGMDMManager");
    }

    /** The LG SDK does not report a version through this agent. */
    public static String getLgMdmVersion() {
        return "";
    }

    public static boolean isMotorolaEdmSupported() {
        return isManufacturer("motorola");
    }

    public static boolean isMotorolaEdmSupportedWithoutBlur() {
        return isMotorolaEdmSupported() && !isPackageInstalled("com.motorola.blur.setupprovider");
    }

    public static boolean isAmazonDpmSupported() {
        return isManufacturer("amazon");
    }

    /** The platform release of a device managed through the Amazon policy manager. */
    public static String getLegacyVersion() {
        return Build.VERSION.RELEASE;
    }
}
