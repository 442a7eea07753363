package com.cisco.anyconnect.vpn.android.process;

import java.io.File;

/**
 * The process environment of the native VPN API: the directory that holds the installed native
 * components and their data.
 */
public final class ACAndroidEnv {

    private static String sDataDir;

    private ACAndroidEnv() {
    }

    public static synchronized void SetVpnApiEnv(String dataDir) {
        if (dataDir == null || !new File(dataDir).isDirectory()) {
            throw new IllegalArgumentException("No native component data directory: " + dataDir);
        }
        sDataDir = dataDir;
    }

}
