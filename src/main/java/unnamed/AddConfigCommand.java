/*
 * Wraps one work VPN config so that a connection manager can later run it as an add-configuration
 * call on its bound handler.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

public class AddConfigCommand implements VpnCommand {
    MaaS360VpnConfigForWork work;

    public AddConfigCommand(MaaS360VpnConfigForWork work) {
        this.work = work;
    }

    @Override
    public void execute(VpnProfileListener profile) {
        profile.onAddConfiguration(work);
    }
}
