// Stand-in for the network component host (NCHS) client library: what the device offers a VPN
// app. Without the host's privileges the only route is Android's VPN framework (API 14 and up).
package com.cisco.android.nchs.permissions;

import android.content.Context;
import android.os.Build;

public final class Prerequisites {

    /** Android 5.0, from which executables must be position independent. */
    public static final int L_API_LEVEL = 21;

    private static final int ICS_API_LEVEL = 14;
    private static final int JELLY_BEAN_API_LEVEL = 16;

    public enum Permissions {
        /** The app may use Android's VPN framework. */
        HAVE_AVF_PRIVS,
        /** No way to set up a VPN on this device. */
        NO_PRIVS
    }

    /**
     * A reason the device cannot (fatal) or can only partly run the VPN; message is a string
     * resource of the app and prefKey the preference that hides the warning.
     */
    public enum Incompatibility {
        UNKNOWN(com.cisco.anyconnect.vpn.android.R.string.init_incompatible_device, true, "incompatibility_unknown_ack");

        private final int message;
        private final boolean fatal;
        private final String prefKey;

        Incompatibility(int message, boolean fatal, String prefKey) {
            this.message = message;
            this.fatal = fatal;
            this.prefKey = prefKey;
        }

        public int getMessage() {
            return message;
        }

        public boolean isFatal() {
            return fatal;
        }

        public String getPrefKey() {
            return prefKey;
        }
    }

    private Prerequisites() {
    }

    public static Permissions CheckPrerequisites(Context context) {
        return Build.VERSION.SDK_INT >= ICS_API_LEVEL ? Permissions.HAVE_AVF_PRIVS : Permissions.NO_PRIVS;
    }

    /** Position independent executables run from Android 4.1 and are required from 5.0. */
    public static boolean usePieDynamicExecutable(Context context) {
        return Build.VERSION.SDK_INT >= JELLY_BEAN_API_LEVEL;
    }
}
