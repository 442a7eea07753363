/*
 * Handles the DPC configure-email intent once the secure database is ready. It looks up a user
 * certificate through the primary policy state and passes it to DeviceSettings.handleActiveSync.
 * Its lifecycle hooks are empty, so it subscribes to nothing and keeps no state.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceSettings;
import unnamed.Logger3;
import unnamed.CorporatePolicy;
import unnamed.DevicePolicies;

public class DPCAvengerSecureDBIntentHandler extends AgentIntentService {
    private static final String TAG = DPCAvengerServiceIntentHandler.class.getSimpleName();

    public DPCAvengerSecureDBIntentHandler() {
        super("DPCAvengerSecureDBIntentHandler", AgentState.SECURE_DB_READY);
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onUninitialize() {
    }

    @Override
    protected void onAppReset() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A null action is logged and dropped before any application lookups happen.
        if (action == null) {
            Logger3.error(TAG, "Received intent without any action:" + intent);
            return;
        }
        Logger3.info(TAG, "Received intent : ", action);

        ControlApplication app = ControlApplication.getInstance();
        DeviceSettings deviceSettings = app.getDeviceSettings();
        // Only the configure-email action triggers work; every other action is only logged.
        if ("com.zalrenex.maas360.android.dpc.configureEmail".equals(action)) {
            deviceSettings.handleActiveSync(true, getUserCert(app));
        }
    }

    /**
     * The alias is the displayName of the Android work policy's ActiveSync config. If the primary
     * state, the work policy or the alias is null, the method returns null without querying the
     * certificate store, and handleActiveSync then receives a null certificate.
     */
    private UserCert getUserCert(ControlApplication app) {
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        CorporatePolicy policyConfigs = (policySet != null) ? policySet.getAndroidWorkPolicy() : null;
        String certId = policyConfigs != null ? policyConfigs.getActiveSyncConfig().displayName : null;
        return certId != null ? app.getDataStore().getUserCertStore().getCertByAlias(certId) : null;
    }
}
