/*
 * Applies a downloaded enterprise logo on the looper given to the constructor. A message whose
 * what is 1 carries a String in obj, which is stored in the enterprise details before
 * LockscreenOverlayHelper.applyEnterpriseDetails runs. SamsungPolicyHandler.applyLockscreenLogo
 * then reapplies the lockscreen logo. A null message or any other what value is only logged.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EnterpriseLogoHandler extends Handler {
    private final SamsungPolicyHandler samsungPolicyHandler;
    private final EnterpriseDetails enterpriseConfig;
    private final LockScreenPolicy lockScreenPolicy;

    EnterpriseLogoHandler(SamsungPolicyHandler samsungPolicyHandler, Looper looper, final EnterpriseDetails enterpriseConfig, final LockScreenPolicy lockScreenPolicy) {
        super(looper);
        this.samsungPolicyHandler = samsungPolicyHandler;
        this.enterpriseConfig = enterpriseConfig;
        this.lockScreenPolicy = lockScreenPolicy;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            Logger3.info(SamsungPolicyHandler.TAG,"Handling message for enterprise logo download.");
            enterpriseConfig.extra = (String) msg.obj;
            LockscreenOverlayHelper.applyEnterpriseDetails(lockScreenPolicy);
            // Runs after the details are applied, the same final step that OverlayImagesHandler
            // takes once its downloads finish.
            samsungPolicyHandler.applyLockscreenLogo(lockScreenPolicy);
        } else {
            Logger3.debug(SamsungPolicyHandler.TAG, "Invalid message for enterprise logo download. Message - "  + msg);
        }
    }
}
