package unnamed;

import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * What the device platform offers to the reports.
 */
public final class PlatformChecks {

    private PlatformChecks() {
    }

    /**
     * Device admin settings can be reported only where the platform has device administration.
     */
    public static boolean isDeviceAdminReportingSupported() {
        return ControlApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN);
    }
}
