/*
 * Receives callbacks from the Avenger app admin framework and turns a few of them into calls on
 * DPCAvengerServiceIntentHandler. Wipe, connection, provisioning completion and work account
 * readiness each send one notification through a static method. Provisioning failure instead
 * builds a service intent that carries the error code. The other callbacks only log, and no state
 * is kept between callbacks.
 */
package com.zalrenex.maas360.android.control.lib.dpc.receiver;

import android.afw.app.admin.AfwAppAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerServiceIntentHandler;

import unnamed.Logger3;

/**
 * Avenger app receiver for Agent. Will receive various events on Avenger
 * operations.
 */
public class DPCAvengerReceiver extends AfwAppAdminReceiver {

    private static final String logTag = DPCAvengerReceiver.class.getSimpleName();

    @Override
    public void onAfwAppLock(Context context, Intent intent) {
        Logger3.info(logTag, "Avenger Locked");

    }

    @Override
    public void onAfwAppMdmIncompatible(Context context, Intent intent) {
        Logger3.info(logTag, "Agent is not compatible with Avenger");
    }

    @Override
    public void onAfwAppUnlocked(Context context, Intent intent) {
        Logger3.info(logTag, "Avenger unlocked");
    }

    @Override
    public void onAfwAppWiped(Context context, Intent intent) {
        Logger3.info(logTag, "Avenger wiped");
        // Wipe is the only lock state change that is passed on; lock and unlock are only logged.
        DPCAvengerServiceIntentHandler.sendAvengerWiped();

    }

    @Override
    public void onMdmConnected(Context context, Intent intent) {
        Logger3.info(logTag, "Agent is connected with Avenger app");
        // A connection to the Avenger app is reported to the handler as a completed bind, while a
        // disconnection below sends nothing.
        DPCAvengerServiceIntentHandler.sendBindCompleted();

    }

    @Override
    public void onMdmDisconnected(Context context, Intent intent) {
        Logger3.info(logTag, "Agent is disconnected with Avenger app");

    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        Logger3.info(logTag, "Avenger configuration completed");
        DPCAvengerServiceIntentHandler.sendConfigurationCompleted();

    }

    @Override
    public void onProfileProvisioningFailed(Context context, Intent intent) {
        // The error extra defaults to -1, so a failure broadcast without it is still forwarded,
        // with -1 as its code.
        int errorCode = intent.getIntExtra("afwapp.intent.extra.PROVISIONING_ERROR", -1);
        Logger3.info(logTag, "Failed to configure Avenger, error code : " + errorCode);

        Intent avengerIntent = DPCAvengerServiceIntentHandler.createConfigurationFailedIntent();
        // The code is added to the prebuilt intent before it is started with the receiving
        // context, so the service gets the same value that was logged.
        avengerIntent.putExtra("com.zalrenex.maas360.android.dpc.avenger.errorCode", errorCode);
        context.startService(avengerIntent);

    }

    @Override
    public void onAfwAppExtensionConfigInsufficient(Context context, Intent intent) {
        Logger3.info(logTag, "onAvengerExtensionConfigInsufficient");
        
    }

    @Override
    public void onExtensionsConfigurationReady(Context context, Intent intent) {
        Logger3.info(logTag, "onExtensionsConfigurationReady");
        
    }

    @Override
    public void onMdmConnectError(Context context, Intent intent) {
        Logger3.info(logTag, "onMdmConnectError");
        
    }

    @Override
    public String onChoosePrivateKeyAlias(Context context, Intent intent, long requestId, String packageName,
            int uid, String uri, String alias) {
        // Returning null supplies no alias for any request, whatever the package, uid, uri or
        // suggested alias.
        return null;
    }
    
    @Override
    public void onWorkAccountReady(Context context, Intent intent) {
        Logger3.info(logTag, "Avenger work account ready");
        DPCAvengerServiceIntentHandler.sendWorkAccountConfigurationCompleted();
    }

}
