/*
 * Hands configure and delete requests for one VPN type to CiscoVpnManager, packaging each config
 * into a command Bundle under VPN_CONFIG. Both operations return null once the command is handed
 * over, and an invalid-type ServiceResponse when vpnType does not match.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.garravel.android.aidl.ServiceResponse;

public class CiscoAnyConnectVpnHandler extends VpnConfigHandler2 {
	
	CiscoVpnManager ciscoClient;
	
	public CiscoAnyConnectVpnHandler() {
		super();
		// The manager is fetched once here and reused for every request from this handler.
		ciscoClient = CiscoVpnManager.getInstance();
	}
	
	@Override
	public boolean isVpnSupported(VpnType vpnType) {
		return vpnType == VpnType.CISCO_ANYCONNECT;
	}

	@Override
	public ServiceResponse updateVpn(Maas360VpnConfig vpnConfig) {
		ServiceResponse response = null;
		// When the type matches, no response object is built; any result comes from the manager's
		// own handling of the queued command.
		if(vpnConfig.vpnType == VpnType.CISCO_ANYCONNECT) {
			ControlCommand command = new ControlCommand();
			command.action = ControlAction.CONFIGURE_VPN;
			Bundle extras = new Bundle();
			extras.putParcelable("VPN_CONFIG", vpnConfig);
			command.extras = extras;
			ciscoClient.enqueue(command);
		}
		else {
			response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
		}
		return response;
	}

	@Override
	public ServiceResponse deleteVpn(Maas360VpnConfig vpnConfig) {
		ServiceResponse response = null;
		if(vpnConfig.vpnType == VpnType.CISCO_ANYCONNECT) {
			ControlCommand command = new ControlCommand();
			command.action = ControlAction.DELETE_VPN;
			Bundle extras = new Bundle();
			extras.putParcelable("VPN_CONFIG", vpnConfig);
			command.extras = extras;
			ciscoClient.enqueue(command);
		}
		else {
			response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
		}
		return response;
	}
}
