package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Tells which VPN clients are on the device and whether they offer the interface the agent
 * drives them through: the AnyConnect IVpnService binding, Aruba VIA's profiler service and the
 * F5 Edge Client's MDM control service.
 */
public class VpnClientDetector {
    private static final String TAG = VpnClientDetector.class.getSimpleName();

    static final String ANYCONNECT_PACKAGE = "com.cisco.anyconnect.vpn.android";
    static final String ARUBA_VIA_PACKAGE = "com.aruba.via";
    static final String F5_EDGE_PACKAGE = "com.f5.edge.client_ics";

    private VpnClientDetector() {
    }

    private static boolean isInstalled(String packageName) {
        return MaaS360AppUtils.isPackageInstalled(ControlApplication.getInstance(), packageName);
    }

    private static boolean resolvesService(Intent intent) {
        PackageManager packageManager = ControlApplication.getInstance().getPackageManager();
        ResolveInfo info = packageManager.resolveService(intent, 0);
        return info != null && info.serviceInfo != null;
    }

    /**
     * True when a service answers the AnyConnect VPN service interface.
     */
    public static boolean isAnyConnectSupported() {
        return resolvesService(new Intent(IVpnService.class.getName()));
    }

    public static boolean isCiscoAnyConnectInstalled() {
        return isInstalled(ANYCONNECT_PACKAGE) || isAnyConnectSupported();
    }

    public static void promptAnyConnectInstall() {
        ControlApplication app = ControlApplication.getInstance();
        Logger3.info(TAG, "Prompting user to download package: ", ANYCONNECT_PACKAGE);
        DeviceUtils.promptInstallFromPlayStore(app, ANYCONNECT_PACKAGE, StringResources4.configure_vpn,
                R.string.install_anyconnect);
    }

    public static void promptArubaViaInstall() {
        ControlApplication app = ControlApplication.getInstance();
        Logger3.info(TAG, "Prompting user to download package: ", ARUBA_VIA_PACKAGE);
        DeviceUtils.promptInstallFromPlayStore(app, ARUBA_VIA_PACKAGE, StringResources4.configure_vpn,
                R.string.install_aruba_via);
    }

    public static void promptF5VpnInstall() {
        ControlApplication app = ControlApplication.getInstance();
        Logger3.info(TAG, "Prompting user to download package: ", F5_EDGE_PACKAGE);
        DeviceUtils.promptInstallFromPlayStore(app, F5_EDGE_PACKAGE, StringResources4.configure_vpn,
                R.string.install_f5_edge);
    }

    public static boolean isArubaViaInstalled() {
        return isInstalled(ARUBA_VIA_PACKAGE);
    }

    /**
     * True when the Aruba VIA profiler service that ArubaViaConnector binds to is present.
     */
    public static boolean isArubaViaSupported() {
        Intent intent = new Intent();
        intent.setClassName(ARUBA_VIA_PACKAGE, "com.aruba.via.ViaProfilerService");
        return resolvesService(intent);
    }

    public static boolean isF5EdgeInstalled() {
        return isInstalled(F5_EDGE_PACKAGE);
    }

    public static boolean isF5EdgeClientInstalled() {
        return isF5EdgeInstalled();
    }

    /**
     * True when the installed F5 Edge Client offers the MDM control service that the agent sends
     * its commands to; older clients lack it.
     */
    public static boolean isF5EdgeSupported() {
        Intent intent = new Intent("com.f5.edge.client.MDM_CONTROL");
        intent.setPackage(F5_EDGE_PACKAGE);
        return resolvesService(intent);
    }
}
