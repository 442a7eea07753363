/*
 * Specializes DpcPolicyManager for a profile owner bound to the native receiver: activity follows
 * the profile-owner check, the passcode method does nothing and returns false, and wiping passes
 * no flags.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.receiver.DPCNativeReceiver;

/**
 * DPC handling.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProfileOwnerPolicy extends DpcPolicyManager {

    public ProfileOwnerPolicy(ControlApplication controlApplication) {
        super(controlApplication);
        adminComponent = new ComponentName(controlApp, DPCNativeReceiver.class);
    }

    @Override
    public boolean isDeviceOwnerActive() {
        // Active only when the platform reports this package as profile owner.
        return devicePolicyManager.isProfileOwnerApp(controlApp.getPackageName());
    }

    @Override
    public boolean isAppInstalled(String newPasscode) {

        return false;
    }

    @Override
    public void refreshPolicy() {
        devicePolicyManager.wipeData(0);
    }


}
