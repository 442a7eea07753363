package com.cisco.anyconnect.vpn.android.ui;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Locations of the engine's native assets and files, and the user's yes/no choices (kept in the
 * "UserPreferences" preferences, with the EULA acceptance).
 */
public final class Globals {

    private static final String USER_PREFERENCES = "UserPreferences";
    private static final String SERVICE_IMPACT_WARNING_OPT_OUT = "service_impact_warning_opt_out";

    private Globals() {
    }

    /** Asset folder of the native components for this device's processor, ending in a separator. */
    public static String getNativeAssetsPath() {
        return "native" + File.separator + Build.SUPPORTED_ABIS[0] + File.separator;
    }

    public static String getNativeAssetsBinPath() {
        return getNativeAssetsPath() + "bin";
    }

    public static File GetBinDir(Context context) {
        File binDir = new File(context.getFilesDir(), "bin");
        binDir.mkdirs();
        return binDir;
    }

    public static boolean GetUserPreference(Context context, String key) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /** Whether the user asked not to be warned that data bypasses the tunnel (MMS). */
    public static boolean HasUserOptedOutOfServiceImpactWarning(Context context) {
        return GetUserPreference(context, SERVICE_IMPACT_WARNING_OPT_OUT);
    }
}
