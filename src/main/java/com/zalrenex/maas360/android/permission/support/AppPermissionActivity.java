/*
 * Starts a permission request from its intent extras and passes the system's result back to the
 * permission manager. onCreate reads a request code, either one permission or a permission array,
 * and two display flags. It looks up the callback registered for the request code, registers a
 * default callback if there is none, and hands the request and callback to the manager. onDestroy
 * unregisters the callback only when this activity created it.
 */
package com.zalrenex.maas360.android.permission.support;

import android.app.Activity;
import android.os.Bundle;

import unnamed.DefaultPermissionCallback;
import unnamed.Logger3;
import unnamed.LayoutResources;
import unnamed.PermissionCallback;
import unnamed.PermissionManager;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;

/**
 * Requests the permissions passed in the intent and forwards the results.
 */
public class AppPermissionActivity extends Activity implements OnRequestPermissionsResultCallback {

    private static final String loggerName = AppPermissionActivity.class.getSimpleName();

    /**
     * Non-null only when this activity created and registered a default callback; onDestroy uses
     * that as the sign to unregister.
     */
    private PermissionCallback permissionCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras there is nothing to request, so the activity ends before reading any key.
        if (getIntent().getExtras() == null) {
            Logger3.warn(loggerName, "Intent extras are missing, finishing activity");
            finish();
            return;
        }
        // getInt returns 0 when the key is absent, so a missing request code becomes 0.
        Integer requestCode = getIntent().getExtras().getInt("requestCode");
        String permission = getIntent().getExtras().getString("permission");
        boolean showBackground = getIntent().getExtras().getBoolean("showBackground", false);
        boolean firstRationale = getIntent().getExtras().getBoolean("firstTimeRationale", false);
        // The layout is set only when asked for; otherwise no content view is set.
        if (showBackground) {
            setContentView(LayoutResources.app_permission_activity_layout);
        }
        Logger3.info(loggerName, "creating app permission activity");
        PermissionCallback callback = getOrCreateCallback(requestCode);
        // A single permission string is requested through the manager. When it is absent, the same
        // key is read as a string array and passed to recordGrantedPermissions.
        if (permission != null) {
            PermissionManager.requestPermissionWithCallback(this, permission, requestCode, callback, firstRationale);
        } else {
            PermissionManager.recordGrantedPermissions(this, getIntent().getExtras()
                    .getStringArray("permission"), requestCode, callback);
        }
    }

    @Override
    protected void onDestroy() {
        if (permissionCallback != null) {
            PermissionManager.unregisterCallback(getIntent().getExtras().getInt("requestCode"));
            permissionCallback = null;
        }
        super.onDestroy();
    }

    private PermissionCallback getOrCreateCallback(int requestCode) {
        PermissionCallback callback = PermissionManager.getCallback(requestCode);

        if (callback == null) {
            Logger3.info(loggerName, "Permission callback is null. Probably app was killed before user taps notification.");
            // Keeps a repeated call from registering a second default callback for the same
            // request code.
            if (this.permissionCallback == null) {
                this.permissionCallback = new DefaultPermissionCallback(requestCode);
                PermissionManager.registerCallback(requestCode, permissionCallback);
            }
            callback = this.permissionCallback;
        }
        return callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
