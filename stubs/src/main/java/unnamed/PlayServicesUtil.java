package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Play services availability helper: it answers from the package manager
 * whether the Play services package is installed, enabled and recent enough.
 * Result codes: 0 available, 1 missing, 2 update required, 3 disabled, 18 updating.
 */
public final class PlayServicesUtil {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 11020000;

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private PlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            if (info.applicationInfo != null && !info.applicationInfo.enabled) {
                return 3;
            }
            return info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** True while the Play services package reports an update in progress; never here. */
    public static boolean isServiceUpdating(Context context, int errorCode) {
        return errorCode == 18;
    }

    public static Intent getErrorResolutionIntent(int errorCode) {
        switch (errorCode) {
            case 1:
            case 2:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE))
                        .setPackage("com.android.vending");
            case 3:
                return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + GMS_PACKAGE));
            default:
                return null;
        }
    }

    public static void makeGooglePlayServicesAvailable(Context context) {
        Intent intent = getErrorResolutionIntent(isGooglePlayServicesAvailable(context));
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
