/*
 * Wraps one work VPN config so that a connection manager can later run it as a
 * certificate-provisioning call on its bound handler.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

public class ProvisionCertCommand implements VpnCommand {

    MaaS360VpnConfigForWork work;

    public ProvisionCertCommand(MaaS360VpnConfigForWork work) {
        this.work = work;
    }

    @Override
    public void execute(VpnProfileListener profile) {
        profile.onProvisionCertificate(work);
    }
}
