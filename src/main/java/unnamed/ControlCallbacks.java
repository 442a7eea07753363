/*
 * Routes the MaasStore callbacks to application services: logging goes to Logger3, while lock
 * state and locking go to the policy handler and the device registry. isBusy combines the control
 * service's busy flag, the selective-wipe flag and the compliance state.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class ControlCallbacks extends LockableFlag2 implements MaasStore {

    @Override
    public void log(int l, String tag, String msg) {
        Logger3.log(l, tag, msg);
    }

    @Override
    public boolean isLocked() {
        // Outside MDM mode the device is never reported as locked.
        return (DeviceUtils.isMdmMode() ? ContainerContext.getInstance().getPolicyHandler().isLocked()
            : false);
    }

    @Override
    public boolean isBusy() {
        ControlApplication controladApp = ControlApplication.getInstance();
        boolean isDeviceSelectiveWiped = controladApp.isSelectiveWiped();
        boolean controlBusy = controladApp.getControlService().isBusy();
        ManagerProvider accessor = controladApp.getAccountService();
        PreferenceStore2 prefStore = accessor.getPreferenceStore();
        int complianceState = prefStore.getInt("ComplianceStatus");
        boolean isNonCompliant = false;
        // A compliance status of 0 counts as non-compliant only while the control service enforces
        // compliance.
        if (complianceState == 0) {
            if (controladApp.getControlService().isComplianceEnforced())
                isNonCompliant = true;
        }

        // Returns false if any of the three conditions holds, and true only when none of them
        // does.
        if (controlBusy || isDeviceSelectiveWiped || isNonCompliant) {
            return false;
        }
        return true;
    }

    @Override
    public void lock2() {
        PolicyUiController registryMgr = ControlApplication.getInstance().getDeviceRegistry();
        registryMgr.lock();
    }
}
