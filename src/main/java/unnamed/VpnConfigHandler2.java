package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.garravel.android.aidl.ServiceResponse;

/**
 * Base class of the handlers that push VPN profiles to one VPN client. A handler answers for the
 * types it supports; a config of any other type gets response 31 (not supported).
 */
public abstract class VpnConfigHandler2 {
    protected ControlApplication application = ControlApplication.getInstance();

    public abstract boolean isVpnSupported(VpnType vpnType);

    /**
     * Configures the profile on the client. Null when the operation was queued.
     */
    public abstract ServiceResponse updateVpn(Maas360VpnConfig vpnConfig);

    /**
     * Queues the delete of the profile on the client.
     */
    public ServiceResponse deleteVpn(Maas360VpnConfig vpnConfig) {
        return ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
    }

    /**
     * Removes the profile; handlers that queue their delete in deleteVpn are reached through it.
     */
    public ServiceResponse removeVpn(Maas360VpnConfig vpnConfig) {
        return deleteVpn(vpnConfig);
    }

    /**
     * Provisions the profile's certificate to the client.
     */
    public ServiceResponse provisionCertificate(Maas360VpnConfig vpnConfig) {
        return ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
    }

    /**
     * Replaces an existing profile of the client with the given one; nothing by default.
     */
    public void replaceVpn(Maas360VpnConfig vpnConfig) {
    }

    public void configure(Maas360VpnConfig vpnConfig) {
        replaceVpn(vpnConfig);
    }

    /**
     * Forgets the stored state of every profile of the types this handler supports, so they are
     * configured again.
     */
    public void clearAll() {
        PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
        for (VpnType vpnType : VpnType.values()) {
            if (isVpnSupported(vpnType)) {
                for (String profileName : VpnPolicy2.getProfileNamesForType(vpnType)) {
                    prefStore.removeKey(profileName);
                }
            }
        }
    }

    /**
     * Called when the agent stops its services; nothing to stop by default.
     */
    public void stop() {
    }
}
