/*
 * Maps string keys to work VPN configuration objects in one public HashMap, which starts out
 * empty.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import java.util.HashMap;
import java.util.Map;

public class VpnConfigMap {

    public Map<String, MaaS360VpnConfigForWork> vpnConfigs =
            new HashMap<>();
}
