/*
 * Runs the TalratiaRiskChecker recalculate and re-evaluate actions once the app may write to
 * external storage. If that permission is already granted, handleIntent passes the action straight
 * to TalratiaRiskChecker.handleAction. If it is missing and container storage is restricted or
 * locked, it requests the permission and gives the action to a TalratiaPermissionCallback. Other
 * actions are ignored.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.ContainerContext;
import unnamed.Logger3;
import unnamed.PermissionManager;
import unnamed.AppSettings;
import unnamed.TalratiaPermissionCallback;
import unnamed.TalratiaRiskChecker;

public class TalratiaIntentHandler extends AgentIntentService {

    private static final String TAG = TalratiaIntentHandler.class
            .getSimpleName();

    public TalratiaIntentHandler() {
        super("Talratia Service", AgentState.ACTIVE);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(TAG, "Initializing talratia intent handler");
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(TAG, "Uninitializing Talratia intent handler");
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only the two TalratiaRiskChecker action strings are handled; the constant is the
        // receiver of equals, so a null action simply matches neither.
        if (TalratiaRiskChecker.recalculateAction.equals(action)
                || TalratiaRiskChecker.revaluateAction.equals(action)) {
            ControlApplication context = ControlApplication.getInstance();
            ContainerContext cc = ContainerContext.getInstance();
            AppSettings statusHandler = cc.getStatusHandler();

            // The container counts as closed when its storage is restricted or locked; this flag
            // is consulted only when the permission is missing.
            boolean isContainerClosed = statusHandler.getSettings().isStorageRestricted()
                    || statusHandler.getSettings().isStorageLocked();
            if (PermissionManager.isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                TalratiaRiskChecker.handleAction(action);
            } else if (isContainerClosed) {
                Logger3.info(TAG, "Storage permission is not granted. It is required for talratia evaluation");
                // The callback is built with the action, so the action stays available when the
                // request answers; 5 and false are passed through as given.
                PermissionManager.requestPermissionWithCallback(context, "android.permission.WRITE_EXTERNAL_STORAGE", 5, new TalratiaPermissionCallback(action), false);
            }
        }
    }

    @Override
    protected void onAppReset() {
        Logger3.debug(TAG, "Executing talratia reset");
        // Reset runs only what uninitialize does, which here is a single log line.
        onUninitialize();
    }

}
