/*
 * Binds the shared VPN configuration logic to the Maas360DeviceAdminReceiver component, which
 * isAppHidden then uses as the admin.
 */
package unnamed;

import android.content.ComponentName;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;

public class DeviceAdminVpnConfigurator extends BaseVpnConfigurator {
    public DeviceAdminVpnConfigurator(ControlApplication app) {
        super(app);
        adminComponent = new ComponentName(app, Maas360DeviceAdminReceiver.class);
    }
}
