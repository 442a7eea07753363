package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import java.util.Set;

/**
 * Shared base for the VPN handlers. It holds the application and its preference store, where
 * subclasses record per-profile state under each config key.
 */
public abstract class BaseVpnConfigHandler implements VpnProfileListener {

    private static final String TAG = BaseVpnConfigHandler.class
            .getSimpleName();
    protected ControlApplication settings;
    protected PreferenceStore2 configStore;

    protected BaseVpnConfigHandler(ControlApplication settings) {
        super();
        this.settings = settings;
		configStore = this.settings.getAccountService().getPreferenceStore();
    }

    /**
     * The default does nothing, so a handler with no certificate step only has to implement add
     * and remove.
     */
    @Override
	public void onProvisionCertificate(MaaS360VpnConfigForWork work) {
        // Nothing to provision by default.
	}

	/**
     * Collects the names of the VPN profiles configured in the current device
     * policies and in the recently received policies.
     * 
     * @param vpnConfigs
     *            receives the VPN profile names of the device policies
     * @param vpnRecentlyAddedConfigNames
     *            receives the VPN profile names of the recently received policies
     */
    protected void collectInUseNames(Set<String> vpnConfigs, Set<String> vpnRecentlyAddedConfigNames) {
        DevicePolicies deviceSet = settings.getDeviceRegistry()
                .getPrimaryState();
        // A missing level (device policies, work policy or VPN policy) returns early and leaves
        // both sets empty. The recently received set is skipped too, because collectFromVpnConfig
        // is never reached.
        if (null == deviceSet) {
            Logger3.info(TAG, "Device policies are null");
            return;
        }
        CorporatePolicy dpcPolicy = deviceSet.getAndroidWorkPolicy();
        if (null == dpcPolicy) {
            Logger3.info(TAG, "Dpc policy is null");
            return;
        }
        VpnConfigMap vpnConfig = dpcPolicy.getVpnPolicy();
        if (null == vpnConfig) {
            Logger3.info(TAG, "VpnConfiguration is null");
            return;
        }
        vpnConfigs.addAll(vpnConfig.vpnConfigs.keySet());
        collectFromVpnConfig(vpnRecentlyAddedConfigNames);
    }
    
    /**
     * Adds the VPN profile names of the recently received policies, if any.
     * 
     * @param vpnRecentlyAddedConfigFromServer
     */
    private void collectFromVpnConfig(
            Set<String> vpnRecentlyAddedConfigFromServer) {
        DevicePolicies vpnPolicies = settings.getDeviceRegistry()
                .getPrimaryState();
        if (null == vpnPolicies) {
            return;
        }
        CorporatePolicy dpcPolicy = vpnPolicies.getAndroidWorkPolicy();
        if (null == dpcPolicy) {
            return;
        }
        VpnConfigMap vpnConfig = dpcPolicy.getVpnPolicy();
        if (null == vpnConfig) {
            return;
        }
        vpnRecentlyAddedConfigFromServer.addAll(vpnConfig.vpnConfigs.keySet());
    }

}
