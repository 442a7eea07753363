/*
 * Receives Cisco AnyConnect service connection events and mirrors them into CiscoVpnManager. On
 * connect it stores the service and registers the manager's infoListener, and before a disconnect
 * it unregisters that listener. After a disconnect it clears vpnService, which makes processQueue
 * stop running commands, and deactivates the connection manager.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.cisco.anyconnect.vpn.android.service.ServiceConnectionCB;

class VpnServiceConnectionCallback extends ServiceConnectionCB  {
    private final CiscoVpnManager owner;

    public VpnServiceConnectionCallback(CiscoVpnManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void OnServiceConnected(IVpnService vpnService) {
        Logger3.info(owner.tag, "CiscoAnyConnect service connection state: connected");
        // Setting vpnService does not run queued commands by itself; they start on the next
        // processQueue call.
        owner.vpnService = vpnService;
        try {
            if (!owner.vpnService.RegisterInfoListener(owner.infoListener)) {
                Logger3.warn(owner.tag, "RegisterInfoListener failed");
            }
        } catch (RemoteException e) {
            Logger3.error(owner.tag, e, "RegisterInfoListener failed");
        }

    }

    @Override
    public void OnServiceDisconnected() {
        super.OnServiceDisconnected();
        Logger3.info(owner.tag, "CiscoAnyConnect service connection state: disconnected");
        owner.vpnService = null;
        // connectionManager is the one created on the Looper thread in startServiceConnection.
        owner.connectionManager.Deactivate();
    }

    @Override
    public void OnServiceWillDisconnect(IVpnService vpnService,
                                        boolean serviceUsable, String reason) {
        super.OnServiceWillDisconnect(vpnService, serviceUsable, reason);
        try {
            if (!vpnService.UnregisterInfoListener(owner.infoListener)) {
                Logger3.warn(owner.tag, "UnregisterInfoListener failed");
            }
        } catch (RemoteException e) {
            Logger3.error(owner.tag, e, "RegisterInfoListener failed");
        }
        Logger3.error(owner.tag, "CiscoAnyConnect service connection state: disconnecting");
    }


}
