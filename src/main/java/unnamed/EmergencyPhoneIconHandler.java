package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the result of the emergency phone icon download: message 1 carries the stored icon's
 * path, which becomes the config's extra before the emergency phone info is applied.
 */
class EmergencyPhoneIconHandler extends Handler {
    private final SamsungPolicyHandler samsungPolicyHandler;
    private final EmergencyPhoneConfig emergencyPhoneConfig;
    private final LockScreenPolicy lockScreenPolicy;

    EmergencyPhoneIconHandler(SamsungPolicyHandler samsungPolicyHandler, Looper looper,
            final EmergencyPhoneConfig emergencyPhoneConfig, final LockScreenPolicy lockScreenPolicy) {
        super(looper);
        this.samsungPolicyHandler = samsungPolicyHandler;
        this.emergencyPhoneConfig = emergencyPhoneConfig;
        this.lockScreenPolicy = lockScreenPolicy;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            Logger3.info(SamsungPolicyHandler.TAG, "Handling message for emergency phone icon download.");
            emergencyPhoneConfig.extra = (String) msg.obj;
            LockscreenOverlayHelper.applyEmergencyPhoneInfo(lockScreenPolicy);
        } else {
            Logger3.info(SamsungPolicyHandler.TAG, "Invalid message for emergency phone icon download. Message - " + msg);
        }
    }
}
