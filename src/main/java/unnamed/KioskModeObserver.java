/*
 * Runs as a content observer callback, logged as a change to the enabled accessibility services
 * data. When kiosk mode is enabled, it marks any pending kiosk deactivation action COMPLETE and
 * forces an upload of the enabled status. Otherwise, it marks any pending activation action
 * COMPLETE and forces an upload of the disabled status. In that case it also sets an
 * admin-disabled flag when the device policy still has kiosk mode enabled.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.zalrenex.maas360.android.control.Dao.model.Action;

public class KioskModeObserver extends ContentObserver{

    /**
     * Supplies, through its application, the kiosk manager and the device registry.
     */
    final BasePolicyEvaluator owner;
    public KioskModeObserver(BasePolicyEvaluator owner, Handler handler) {
        // The handler given to ContentObserver decides which thread onChange is delivered on.
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Logger3.info(BasePolicyEvaluator.TAG, "Enabled accessibility service db changed");

        KioskHomeManager kioskManager = owner.application
                .getContainerPolicy();

        if(kioskManager.isKioskEnabled()){

            Logger3.info(BasePolicyEvaluator.TAG, "Kiosk Mode enabled, Enabled accessibility service db changed");
            Action action = kioskManager.getKioskDeactivationAction();
            if(action!=null){
                //update disable action status to COMPLETE.
                kioskManager.updateDisableActionStatus("COMPLETE",
                        action.getId());
            }

            kioskManager.forceUploadEnabledStatus(true);

        }else{
            Logger3.info(BasePolicyEvaluator.TAG, "Kiosk Mode disabled, enabled accessibility service db changed");

            Action action = kioskManager.getKioskActivationAction();
            if(action!=null){
                //update action status to COMPLETE.
                kioskManager.updateDisableActionStatus("COMPLETE",
                        action.getId());
            }

            DevicePolicies policySet = owner.application.getDeviceRegistry().getAndroidMdmTalratiaPolicy();
            // Each level is null-checked before enabled is read, so a missing policy set or kiosk
            // policy simply skips the flag.
            if(policySet!=null && policySet.getKioskModePolicy()!=null &&
                    policySet.getKioskModePolicy().enabled){
                Logger3.info(BasePolicyEvaluator.TAG, "Kiosk mode is enabled in policy, so device is in maintainance mode");
                // Kiosk mode being off on the device while the policy still enables it is recorded
                // as ADMIN_DSABLED_KIOSK true; nothing in this class ever clears it.
                DeviceUtils.saveBooleanPreference("ADMIN_DSABLED_KIOSK",true);
            }

            kioskManager.forceUploadDisabledStatus(true);
        }
    }
}
