/*
 * Reacts to the container validation check broadcast by asking ContainerAuthManager to check the
 * session, passing false; broadcasts with any other action are ignored.
 */
package com.zalrenex.maas360.android.control.lib.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ContainerAuthManager;
import unnamed.Logger3;

public class ValidationCheckReceiver extends BroadcastReceiver {

    private static final String logTag = ValidationCheckReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a broadcast with a null action is simply ignored.
        if ("com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_VALIDATION_CHECK"
                .equals(intent.getAction())) {
            Logger3.debug(logTag, "Checking for container validation");
            ContainerAuthManager.checkSession(false);

        }
    }
}
