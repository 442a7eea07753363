/*
 * Applies a downloaded emergency phone icon on the looper given to the constructor. A message
 * whose what is 1 carries a String in obj, which is stored in the emergency phone config before
 * LockscreenOverlayHelper.applyEmergencyPhoneInfo runs for the lockscreen policy. A null message
 * or any other what value is only logged.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EmergencyIconHandler extends Handler {
    private final SamsungPolicyHandler samsungPolicyHandler;
    private final EmergencyPhoneConfig emergencyPhoneConfig;
    private final LockScreenPolicy lockScreenPolicy;

    EmergencyIconHandler(SamsungPolicyHandler samsungPolicyHandler, Looper looper,
                                final EmergencyPhoneConfig emergencyPhoneConfig, final LockScreenPolicy lockScreenPolicy) {
        super(looper);
        this.samsungPolicyHandler = samsungPolicyHandler;
        this.emergencyPhoneConfig = emergencyPhoneConfig;
        this.lockScreenPolicy = lockScreenPolicy;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            Logger3.info(SamsungPolicyHandler.TAG,"Handling message for emergency phone icon download.");
            // A non-null obj of any type other than String fails this cast with a
            // ClassCastException.
            emergencyPhoneConfig.extra = (String) msg.obj;
            LockscreenOverlayHelper.applyEmergencyPhoneInfo(lockScreenPolicy);
        } else {
            Logger3.info(SamsungPolicyHandler.TAG,"Invalid message for emergency icon download. Message - " + msg);
        }
    }
}
