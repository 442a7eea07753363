package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

/**
 * Base interface for handling responses from supported VPN clients.
 */
public interface VpnProfileListener {

    /**
     * Handle response when a profile is added to the VPN client
     */
    void onAddConfiguration(MaaS360VpnConfigForWork profile);

    /**
     * Handle response when a profile is removed from VPN client
     */
    void onRemoveConfiguration(MaaS360VpnConfigForWork profile);

    /**
     * Handle response for provision of certificate for VPN client
     */
    void onProvisionCertificate(MaaS360VpnConfigForWork profile);
}
