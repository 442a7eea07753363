/*
 * Runs the service's work on the handler's thread, dispatching on message.what. A deferred-connect
 * message reconnects to the active profile, and a terminate message recovers from an exit that did
 * not finish. Any other message code is only logged as an error.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Handler;
import android.os.Message;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

class VpnService$5
    extends Handler
{

    final VpnService vpnService;

    VpnService$5(VpnService vpnservice)
    {
        vpnService = vpnservice;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {

        case VpnService.MSG_DEFERRED_CONNECT:
            vpnService.connectToActive(vpnService.mIsWidgetInitiatedConnect);
            break;

        case VpnService.MESSAGE_TERMINATE:
            AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, "VpnService", "AnyConnect failed to exit.");
            // Reaching this case means exit did not complete, so the service restores a working
            // state. It forces API recreation, reruns the dependency check, replaces the setting
            // manager and clears the pending shutdown message.
            vpnService.showExitFromSettingsMsg();
            vpnService.mForceCreateApi = true;
            vpnService.handleDependencyCheckResult(vpnService.mDependencyMgr.CheckDependencies(false));
            vpnService.mSettingMgr.Destroy();
            vpnService.mSettingMgr = new VpnSettingManager(vpnService, vpnService);
            vpnService.mShutDownMsg = null;
            break;

        default:
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "Unexpected message type received in VpnServer handler!");
            break;
        }
    }
}
