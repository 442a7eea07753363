/*
 * Turns Maas360VpnConfig profiles into Motorola VPN config objects and queues them on the shared
 * MotorolaEdmManager. updateVpn fills a full typed config through buildVpnConfig, while deleteVpn
 * only sets the id on an empty config from createVpnConfig. Both call build() to get the vendor
 * object placed in the command's extras. Each returns null once the command is queued,
 * NOT_A_DEVICE_ADMIN when the manager's flag is clear, and EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE
 * when no config could be made.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.garravel.android.aidl.ServiceResponse;

public class MotorolaVpnHandler extends VpnConfigHandler2 {

    private static final String logTag = DeviceUtils.prefixWithClassName("EDM", MotorolaVpnHandler.class);

    MotorolaEdmManager edmManager;

    public MotorolaVpnHandler() {
        edmManager = MotorolaEdmManager.getInstance();
    }

    /**
     * Queues deletion of the vpn configuration
     */
    @Override
    public ServiceResponse deleteVpn(Maas360VpnConfig vpnProfile) {

        // Built before the admin check, so vpnProfile and its vpnType are read even when the
        // device-admin flag is clear. A null vpnType makes the switch in createVpnConfig throw
        // NullPointerException.
        MotorolaVpnConfig vpnConfig = createVpnConfig(vpnProfile.vpnType);
        ServiceResponse res = null;
        if(edmManager.isDeviceAdmin()) {
            if(vpnConfig != null) {
                // Deletion identifies the profile by domainName only, the same value
                // buildVpnConfig stores as id.
                vpnConfig.id = vpnProfile.domainName;
                // build() can return null, as PptpVpnConfig's does when its vendor class was not
                // found; the command is queued anyway.
                Object edmConfig = vpnConfig.build();
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.DELETE_VPN;
                command.extras = edmConfig;
                Logger3.debug(logTag, "Posting op to queue " + command.action);
                edmManager.enqueueOperation(command);
            } else {
                res = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
            }
        } else {
            res = ServiceResponse.getResponseObject(ServiceResponse.NOT_A_DEVICE_ADMIN);
        }
        return res;
    }

    /**
     * Returns an empty config for L2TP, PPTP and L2TP_IPSEC_PSK, and null for every other type,
     * including L2TP_IPSEC and IPSEC_XAUTH_PSK.
     */
    private MotorolaVpnConfig createVpnConfig(VpnType vpnType) {
        MotorolaVpnConfig vpnConfig = null;
        switch(vpnType) {
            case L2TP:
                vpnConfig = new L2tpVpnConfig();
                break;
            case PPTP:
                vpnConfig = new PptpVpnConfig();
                break;
            case L2TP_IPSEC_PSK:
                vpnConfig =  new L2tpIpsecPskVpnConfig();
                break;
            default:
                break;
        }
        return vpnConfig;
    }

    private MotorolaVpnConfig buildVpnConfig(VpnType vpnType, Maas360VpnConfig vpnProfile) {

        MotorolaVpnConfig vpnConfig = null;
        switch(vpnType) {
            case L2TP:
                L2tpVpnConfig l2tpVpnConfig = new L2tpVpnConfig();
                l2tpVpnConfig.secretString = vpnProfile.username;
                // The username also becomes the secret string. Example: username "u1" with
                // encryptionEnabled true gives secretEnabled true; an empty username gives false
                // whatever encryptionEnabled is.
                l2tpVpnConfig.secretEnabled = (DeviceUtils.isNotEmpty(vpnProfile.username) && vpnProfile.encryptionEnabled) ? true : false;
                l2tpVpnConfig.type = "L2TP";
                vpnConfig = l2tpVpnConfig;
                break;
            case PPTP:
                PptpVpnConfig pptpVpnConfig = new PptpVpnConfig();
                // PPTP encryption follows mppeEnabled, not encryptionEnabled.
                pptpVpnConfig.encryptionEnabled = vpnProfile.mppeEnabled;
                pptpVpnConfig.type = "PPTP";
                vpnConfig = pptpVpnConfig;
                break;
            case L2TP_IPSEC_PSK:
                L2tpIpsecPskVpnConfig pskVpnConfig = new L2tpIpsecPskVpnConfig();
                pskVpnConfig.secretString = vpnProfile.username;
                pskVpnConfig.secretEnabled = (DeviceUtils.isNotEmpty(vpnProfile.username) && vpnProfile.encryptionEnabled) ? true : false;
                pskVpnConfig.presharedKey = vpnProfile.preSharedKey;
                pskVpnConfig.type = "L2TP/IPSec PSK";
                vpnConfig = pskVpnConfig;
                break;
            default:
                break;
        }

        // The common fields are set only when a typed config was made; for other types the method
        // returns null.
        if(vpnConfig != null) {
            vpnConfig.id = vpnProfile.domainName;
            vpnConfig.name = vpnProfile.profileName;
            vpnConfig.server = vpnProfile.serverAddress;
            vpnConfig.dnsSearchDomain = vpnProfile.groupName;
        }

        return vpnConfig;
    }

    /**
     * Updates the vpn config
     */
    @Override
    public ServiceResponse updateVpn(Maas360VpnConfig vpnProfile) {

        MotorolaVpnConfig vpnConfig = buildVpnConfig(vpnProfile.vpnType, vpnProfile);

        ServiceResponse res = null;

        if(edmManager.isDeviceAdmin()) {
            // A null vpnConfig, which comes from a type buildVpnConfig does not handle, yields the
            // invalid-type response.
            if(vpnProfile != null && vpnConfig != null) {
                Object edmConfig = vpnConfig.build();
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.CONFIGURE_VPN;
                command.extras = edmConfig;
                edmManager.enqueueOperation(command);
            } else {
                res = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
            }
        } else {
            res = ServiceResponse.getResponseObject(ServiceResponse.NOT_A_DEVICE_ADMIN);
        }
        return res;
    }

    @Override
    public boolean isVpnSupported(VpnType type) {
        // Reports five types as supported, but buildVpnConfig and createVpnConfig make configs for
        // only three of them. The other two get the invalid-type response from updateVpn and
        // deleteVpn.
        return type == VpnType.L2TP ||
                type == VpnType.L2TP_IPSEC ||
                type == VpnType.L2TP_IPSEC_PSK ||
                type == VpnType.PPTP ||
                type == VpnType.IPSEC_XAUTH_PSK;
    }
}
