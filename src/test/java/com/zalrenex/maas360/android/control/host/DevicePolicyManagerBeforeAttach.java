package com.zalrenex.maas360.android.control.host;

import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Host fix: the agent asks for the device policy service while the application is still being
 * attached (attachBaseContext), when the base context has no application context yet. Robolectric's
 * device policy shadow reads the package manager through the application context, so here it is
 * given a context that answers for itself until the application is there.
 */
@Implements(DevicePolicyManager.class)
public class DevicePolicyManagerBeforeAttach extends ShadowDevicePolicyManager {

    @Implementation
    @Override
    protected void __constructor__(Context context, IDevicePolicyManager service) {
        super.__constructor__(context.getApplicationContext() != null ? context : new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                Context application = getBaseContext().getApplicationContext();
                return application != null ? application : this;
            }
        }, service);
    }
}
