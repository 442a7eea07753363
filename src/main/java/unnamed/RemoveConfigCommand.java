/*
 * Wraps one work VPN config so that a connection manager can later run it as a
 * remove-configuration call on its bound handler.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

public class RemoveConfigCommand implements VpnCommand {

    MaaS360VpnConfigForWork work;

    public RemoveConfigCommand(MaaS360VpnConfigForWork work) {
        this.work = work;
    }

    @Override
    public void execute(VpnProfileListener profile) {
        profile.onRemoveConfiguration(work);
    }
}
