/*
 * Handles two kiosk request actions by delegating to the KioskHomeManager from ControlApplication.
 * Unlike the other handlers here, it extends IntentService directly and registers no broadcast
 * subscriptions.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.app.IntentService;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DeviceUtils;
import unnamed.KioskHomeManager;
import unnamed.Logger3;

public class KioskIntentHandler extends IntentService {
    
    private static final String logTag = DeviceUtils.getSimpleClassName(KioskIntentHandler.class); 
    private ControlApplication application = ControlApplication.getInstance();
    
    public KioskIntentHandler(){
        super("Kiosk Service");
        Logger3.debug(logTag, " intent handler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Logger3.info(logTag, "Received action : ", action);
        KioskHomeManager kioskMgr = application.getContainerPolicy();
        // Both actions are compared ignoring case. Kiosk data is sent only while kiosk mode is
        // enabled, whereas basic info is sent regardless; any other action is silently ignored.
        if("com.zalrenex.maas360.android.control.kiosk.REQUEST_KIOSK_DATA".equalsIgnoreCase(action)){
            if(kioskMgr.isKioskEnabled()){
                kioskMgr.startSendingKioskData();
                kioskMgr.forceUploadEnabledStatus(false);
            } else {
                Logger3.info(logTag, "Kiosk mode is not enabled, so not collecting Kiosk data");
            }
        }else if("com.zalrenex.maas360.android.control.kiosk.requestBasicKioskInfo".equalsIgnoreCase(action)){
            kioskMgr.sendKioskBasicInfo();
        }
    }
}
