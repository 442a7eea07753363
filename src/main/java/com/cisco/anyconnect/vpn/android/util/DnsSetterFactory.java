/*
 * Picks a DnsSetter. useNative selects the ndc command setter. Otherwise the per-network
 * reflective setter is used at or above the L API level, and the per-interface one below it.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;
import android.os.Build;

import com.cisco.android.nchs.permissions.Prerequisites;

public class DnsSetterFactory {

    public static DnsSetter getInstance(Context context, boolean useNative) {

        if (useNative) {
            return new NativeDnsSetter(context);
        } else if (Build.VERSION.SDK_INT >= Prerequisites.L_API_LEVEL) {
            return new Android50DnsSetter(context);
        } else {
            return new NMSDnsSetter(context);
        }
    }
}
