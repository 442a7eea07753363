// Stand-in for the vendor's native device-risk library, which is not available. It runs its two
// root checks in Java: the first looks for a su binary, the second also for a build signed with
// test keys. Results use the library's codes: 16 and 32 for a finding, 0 for none. It holds no
// signing key, so it signs nothing: the report signature is empty.
package com;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.util.List;

public final class Dr {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su"};

    private Dr() {
    }

    public static String a(Context context, List<PackageInfo> packages, String flagA, String flagB) {
        return hasSuBinary() ? "16" : "0";
    }

    public static String b(Context context, List<PackageInfo> packages, String flagA, String flagB) {
        String tags = Build.TAGS;
        return hasSuBinary() || (tags != null && tags.contains("test-keys")) ? "32" : "0";
    }

    public static String a(int deviceMode, long timestamp) {
        return "";
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
