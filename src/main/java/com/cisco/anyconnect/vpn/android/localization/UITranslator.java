package com.cisco.anyconnect.vpn.android.localization;

import android.content.Context;

/**
 * Gives the engine's user-facing strings in the language of the device, from the resources of the
 * app that holds the engine (set through GlobalAppHelpers.acquireResources).
 */
public final class UITranslator {

    private static Context sContext;

    private UITranslator() {
    }

    public static synchronized void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized String getString(int resId) {
        return sContext.getString(resId);
    }
}
