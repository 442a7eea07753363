package unnamed;

import android.content.ComponentName;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.receiver.DPCNativeReceiver;

public class NativeVpnConfigurator extends BaseVpnConfigurator  {
    public NativeVpnConfigurator(ControlApplication app){
        super(app);
        // Base-class DevicePolicyManager calls use DPCNativeReceiver as the admin component.
        adminComponent = new ComponentName(app, DPCNativeReceiver.class);
    }
}
