/*
 * Base for the per-type profile handlers. It captures the application instance at construction and
 * gives provisionCertificate a default that does nothing and returns null, which
 * F5VpnProfileHandler and ObraLixVpnProfileHandler override.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;
import com.garravel.android.aidl.ServiceResponse;

public abstract class VpnProfileHandler {
    protected ControlApplication app = ControlApplication.getInstance();
    public VpnProfileHandler() {
    }
    public ServiceResponse provisionCertificate(MaaS360VpnConfigForWork profile) {
        return null;
    }
}
