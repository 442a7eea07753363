/*
 * Turns a CDN install broadcast into a DOWNLOAD_CDN_SB_APP_INTENT service request to
 * ActionIntentHandler, carrying a package name and a display name. The package name is required.
 * The display name falls back to the package name when it is absent.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.IntentLauncher;
import unnamed.Logger3;

/**
 * Receiver for broadcast intents coming from CDN to install a package
 *
 */
public class CDNAppInstallReceiver extends BroadcastReceiver {

    private static final String tag = CDNAppInstallReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String appPackageName = intent.getStringExtra("PACKAGE_NAME");
        // isEmpty covers both a missing extra (null) and an empty string; either case ends here
        // without starting any service.
        if(TextUtils.isEmpty(appPackageName)) {
            Logger3.error(tag, "Did not receive any package information. Not doing anything");
            return;
        }
        
        Logger3.info(tag, "Got request to install package ", appPackageName, " from CDN");
        
        String appDisplayName = intent.getStringExtra("APP_DISPLAY_NAME");
        // Example: PACKAGE_NAME "com.example.app" with no APP_DISPLAY_NAME sends appDisplayName
        // "com.example.app".
        if(TextUtils.isEmpty(appDisplayName)) {
            Logger3.warn(tag, "App display name unknown. Setting it to bundle ID");
            appDisplayName = appPackageName;
        }
        
        Intent downloadAppIntent = new Intent(ControlApplication.getInstance(), ActionIntentHandler.class);
        downloadAppIntent.setAction("DOWNLOAD_CDN_SB_APP_INTENT");
        // The values are copied from the incoming uppercase extra keys to the lowercase keys that
        // this service intent carries.
        downloadAppIntent.putExtra("appPackageName", appPackageName);
        downloadAppIntent.putExtra("appDisplayName", appDisplayName);
        IntentLauncher.startServiceSafely(ControlApplication.getInstance(), downloadAppIntent);
    }

}
