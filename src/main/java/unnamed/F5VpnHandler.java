/*
 * Turns F5 Edge Client profile requests into ControlCommands queued on VpnClientManager, and
 * drives configuration of the F5 profiles in the device's VPN policy. updateVpn, deleteVpn and
 * provisionCertificate return an invalid-type response for other VPN types, and otherwise return
 * null after queuing. A profile with certificate data is queued as a certificate-provisioning
 * command instead of a configure command. configureProfiles filters the policy's profiles, fills
 * native-logon credentials from the intent, records a status in the preference store and passes
 * each kept profile to updateVpn.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.garravel.android.aidl.ServiceResponse;

import java.util.Map;

/**
 * Handler class for F5 VPN profiles.
 */
public class F5VpnHandler extends VpnConfigHandler2 {

    private static final String tag = F5VpnHandler.class.getSimpleName();

    /**
     * Taken from VpnClientManager's getInstance when the handler is constructed; every command
     * here goes through its enqueue.
     */
    VpnClientManager vpnOperations = VpnClientManager.getInstance();

    @Override
    public ServiceResponse updateVpn(Maas360VpnConfig config) {
        ServiceResponse response = null;
        String message = "F5 Profile details that is about to get configured. Server : "
                + config.serverAddress
                + " Connection Name: "
                + config.profileName
                + " UserName: "
                + config.groupPassword
                + "LogonMode: "
                + config.encryptionType;
        Logger3.info(tag, message);

        message = "Creating new profile in F5 Edge Client.";
        Logger3.info(tag, message);
        // A null return here means the command was queued, not completed; results arrive later.
        if (config.vpnType == VpnType.F5_EDGE_CLIENT) {
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.CONFIGURE_VPN;
            Bundle values = new Bundle();
            values.putParcelable("VPN_CONFIG", config);
            command.extras = values;
        	// With both caCertificate and dnsSuffix set, the configure command built above is
        	// never queued; only an F5_CERT_PROVISION command is.
        	if(!TextUtils.isEmpty(config.caCertificate) && !TextUtils.isEmpty(config.dnsSuffix)) {
        		provisionCertificate(config);
        	} else {
        		vpnOperations.enqueue(command);
        	}
        } else {
            response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return response;
    }

    @Override
    public ServiceResponse deleteVpn(Maas360VpnConfig config) {
        ServiceResponse response = null;
        if (config.vpnType == VpnType.F5_EDGE_CLIENT) {
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.DELETE_VPN;
            Bundle values = new Bundle();
            values.putParcelable("VPN_CONFIG", config);
            command.extras = values;
            vpnOperations.enqueue(command);
        } else {
                response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);

        }
        return response;
    }

    @Override
    public boolean isVpnSupported(VpnType vpnType) {
        return vpnType == VpnType.F5_EDGE_CLIENT;
    }


    @Override
    public ServiceResponse provisionCertificate(Maas360VpnConfig config) {
        ServiceResponse response = null;
        if (config.vpnType == VpnType.F5_EDGE_CLIENT) {
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.F5_CERT_PROVISION;
            Bundle values = new Bundle();
			values.putParcelable("VPN_CONFIG", config);
            command.extras = values;
            vpnOperations.enqueue(command);
        } else {
            response = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return response;
    }

    /**
     * Configure F5 profiles from the device's VPN policy.
     */
    public void configureProfiles(Intent intent) {
        // Both credentials stay null when the intent is null, so native password profiles then get
        // null written into their fields.
        String userName = null, userPassword = null;
        if (intent != null) {
    		userName = intent.getStringExtra("userName");
    		userPassword = intent.getStringExtra("userPassword");
    	}
    	ControlApplication application = ControlApplication.getInstance();
        DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        // A missing layer at any level (policies, VPN policy or profile map) ends the call after
        // logging, and nothing is configured.
        if (policies == null) {
            String message = "Attempted to configure F5 profiles but device policies are null,"
                    + " so returning";
            Logger3.info(tag, message);
            return;
        }

        VpnPolicy2 vpnPolicy = policies.getVpnPolicy();
        if (vpnPolicy == null) {
            String message = "Attempted to configure F5 profiles but vpn policy is null,"
                    + " so returning";
            Logger3.info(tag, message);
            return;
        }

        Map<String,Maas360VpnConfig> profiles = vpnPolicy.profiles;
        if (profiles == null) {
            String message = "Attempted to configure F5 profiles but vpn profiles are null,"
                    + " so returning";
            Logger3.info(tag, message);
            return;
        }

        boolean inProgressChanged = false;
        for (Maas360VpnConfig vpnConfig : profiles.values()) {
            if (vpnConfig.vpnType.equals(VpnType.F5_EDGE_CLIENT)) {
                 // A profile that names a CA certificate but has no dnsSuffix yet is skipped
                 // rather than configured without it.
                 if (!TextUtils.isEmpty(vpnConfig.caCertificate)
                		 && TextUtils.isEmpty(vpnConfig.dnsSuffix)) {
                     String message = "Cert is required but not yet available, so not configuring "
                             + "profile for " + vpnConfig.profileName;
                     Logger3.info(tag, message);
                     continue;
                 }

                // Check whether this profile has already been configured successfully.
                if (preferenceStore.getInt(vpnConfig.domainName) == 1) {
                    String message = "Already configured, not attempting to configure again for "
                    		+ vpnConfig.profileName;
                    Logger3.info(tag, message);
                    continue;
                }
                /* In native logon mode with password authentication, use the
                 * credentials passed in the intent. */
        		if (vpnConfig.encryptionType.equals(BrowserType.NATIVE)
						&& (vpnConfig.authMethod.equals(CredentialType.PASSWORD)
								|| vpnConfig.authMethod.equals(CredentialType.BOTH))) {
					// The user name goes into groupPassword and the password into proxyPassword;
					// these are the policy map's own value objects, so the stored configs are
					// changed in place.
					vpnConfig.groupPassword = userName;
					vpnConfig.proxyPassword = userPassword;
				}
                // Only the first profile that reaches this point has the value 3 written and
                // triggers a UI refresh; later profiles are passed on without a preference write.
                if (!inProgressChanged) {
                    preferenceStore.putInt(vpnConfig.domainName, 3);
                    DeviceUtils.notifyCorpSettingsHandler();
                    String message = "Refreshing Corporate Settings UI after setting profiles to in progress";
                    Logger3.info(tag, message);
                    inProgressChanged = true;
                }
                // The returned response is discarded; the type check in updateVpn passes because
                // only F5 profiles reach here.
                updateVpn(vpnConfig);
            }
        }
    }
}
