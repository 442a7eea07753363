package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.DialogInterface;
import android.content.Intent;

import com.cisco.anyconnect.vpn.android.service.ICertificateListener;
import com.cisco.anyconnect.vpn.android.service.IPromptHandler;

import java.util.Map;

/**
 * Told by an import started from a URI (a profile, a client certificate, a connection) when it
 * starts, when it needs the user to confirm something, when it wants an activity or the VPN
 * service started, and how it ended. It also registers the importer's prompt handler and
 * certificate listener with the VPN service.
 */
public interface IImportOperationCB {
    void ImportStartCB(String message);

    void ImportAlertCB(String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative);

    void LaunchActivityOrService(Intent intent, boolean isService);

    void ImportEndCB(boolean success, String message, Map<String, ?> results);

    /**
     * Registers the importer's prompt handler with the VPN service; false when that failed.
     */
    boolean RegisterPromptHandler(IPromptHandler promptHandler);

    boolean RegisterCertificateListener(ICertificateListener listener);

    boolean UnregisterCertificateListener(ICertificateListener listener);
}
