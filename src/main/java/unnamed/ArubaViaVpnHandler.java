/*
 * Adapts VpnConfigHandler2's VPN operations to the queued connector for one VPN type. Each
 * operation checks vpnType, wraps the config in a command Bundle under VPN_CONFIG and enqueues it
 * on the shared ArubaViaConnector. Null is returned when the work is queued, and an invalid-type
 * ServiceResponse otherwise; the real result arrives later through the connector's completion
 * intent. Because the connector runs one command at a time in FIFO order, sequences such as
 * configure-then-provision or delete-then-configure reach the service in call order.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.garravel.android.aidl.ServiceResponse;

/**
 * @brief Handler class for Aruba VIA VPN.
 * 
 */

public class ArubaViaVpnHandler extends VpnConfigHandler2 {

    // Class fields.
    private static final String TAG = ArubaViaVpnHandler.class.getSimpleName();
    // Instance fields.
    private ArubaViaConnector connector = ArubaViaConnector.getInstance();

    /**
     * Null here means only that the command was handed to the connector; the boolean from
     * enqueueOperation is not checked.
     */
    @Override
    public ServiceResponse updateVpn(Maas360VpnConfig vpnConfig) {
        // Add command for configuring Aruba VPN to the queue
        ServiceResponse response = null;
        if(vpnConfig.vpnType==VpnType.ARUBA_VIA)
        {
	        ControlCommand command = new ControlCommand();
	        command.action = ControlAction.CONFIGURE_VPN;
	        Bundle extras = new Bundle();
	        extras.putParcelable("VPN_CONFIG", vpnConfig);
	        command.extras = extras;
	
	        // This command is queued ahead of the certificate command, so provisioning is sent
	        // only after configuration is no longer pending. Provisioning is queued only when both
	        // caCertificate and dnsSuffix are non-empty.
	        connector.enqueueOperation(command);
	
	        // Send certificate info if passed
	        if (DeviceUtils.isNotEmpty(vpnConfig.caCertificate) &&
	                DeviceUtils.isNotEmpty( vpnConfig.dnsSuffix  )) {
	
	            // Add command for certificate install to the queue.
	            provisionCertificate(vpnConfig);
	
	        }
        }else
        {
        	response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }

        return response;
    }

    @Override
    public ServiceResponse deleteVpn(Maas360VpnConfig vpnConfig) {
        // Delete VPN profile
        ServiceResponse response = null;

        if (vpnConfig.vpnType == VpnType.ARUBA_VIA) {
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.DELETE_VPN;
            Bundle extras = new Bundle();
            extras.putParcelable("VPN_CONFIG", vpnConfig);
            command.extras = extras;
            connector.enqueueOperation(command);
        } else {
            response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }

        return response;
    }

    @Override
    public boolean isVpnSupported(VpnType vpnType) {
        return (vpnType == VpnType.ARUBA_VIA);
    }

    /**
     * Called both directly and from updateVpn, and re-checks vpnType in each case.
     */
    @Override
    public ServiceResponse provisionCertificate(Maas360VpnConfig vpnConfig) {
        // Provision certificates to the Aruba client
        ServiceResponse response = null;

        // If we support the VPN type then add command to the queue
        if (vpnConfig.vpnType == VpnType.ARUBA_VIA) {
            ControlCommand certCommand = new ControlCommand();
            certCommand.action = ControlAction.ARUBA_CERT_PROVISION;
            Bundle extras = new Bundle();
            extras.putParcelable("VPN_CONFIG", vpnConfig);
            certCommand.extras = extras;

            connector.enqueueOperation(certCommand);
        } else {
            response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }

        return response;
    }

    /**
     * Queues a delete and then a configure, which the connector sends in that order. Both returned
     * responses are ignored, so a mismatched vpnType produces only the log lines. The log prints
     * groupPassword under the label UserName.
     */
    @Override
    public void replaceVpn(Maas360VpnConfig vpnConfig) {
        Logger3.info(TAG, "Cleaning existing profiles from Aruba Client.");
        deleteVpn(vpnConfig);
        Logger3.info(TAG, "Aruba Profile details that is about to get configured. "
                + "Server : "
                + vpnConfig.serverAddress
                + " Auth profile Name: "
                + vpnConfig.serverCertificate
                + " UserName: "
                + vpnConfig.groupPassword);
        Logger3.info(TAG, "Creating new profile in Aruba Client.");
        updateVpn(vpnConfig);
    }
}
