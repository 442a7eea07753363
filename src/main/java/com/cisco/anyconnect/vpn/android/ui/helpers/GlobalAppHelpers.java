package com.cisco.anyconnect.vpn.android.ui.helpers;

import android.content.Context;

import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.util.AndroidLogger;
import com.cisco.anyconnect.vpn.android.util.AppLog;

/**
 * Implemented by the Application that holds the VPN engine. Its components acquire the engine's
 * shared resources (the log, the string translator) while they run and release them when done.
 */
public interface GlobalAppHelpers {

    default void acquireResources(Context context) {
        synchronized (GlobalAppHelpers.class) {
            if (Holders.users++ == 0) {
                AppLog.setLogger(new AndroidLogger());
                UITranslator.setContext(context);
            }
        }
    }

    default void releaseResources(Context context) {
        synchronized (GlobalAppHelpers.class) {
            if (Holders.users > 0) {
                Holders.users--;
            }
        }
    }

    /** How many components hold the resources. */
    final class Holders {
        static int users;

        private Holders() {
        }
    }
}
