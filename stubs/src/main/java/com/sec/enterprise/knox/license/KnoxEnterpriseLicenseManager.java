package com.sec.enterprise.knox.license;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the vendor Knox SDK's licence manager (KLM), which no registry serves.
 * It always refuses: each activation is answered with the Knox licence status broadcast carrying
 * error code 201 (invalid licence key). No key activates it.
 */
public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.knox_license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.knox_license.errorcode";
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}
