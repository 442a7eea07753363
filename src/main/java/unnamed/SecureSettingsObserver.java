/*
 * Content observer that starts ActionIntentHandler with SECURE_SETTINGS_CHANGE_INTENT for every
 * change it is notified of, then logs the signal. The change itself is not examined here.
 */
package unnamed;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

public class SecureSettingsObserver extends ContentObserver {

    public SecureSettingsObserver(DevicePolicyEnforcer enforcer, Handler handler) {
        super(handler);
        this.enforcer = enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The selfChange flag is passed only to the superclass, so changes made by this process
        // trigger the service too.
        Intent intent = new Intent(enforcer.application, ActionIntentHandler.class);
        intent.setAction("SECURE_SETTINGS_CHANGE_INTENT");
        IntentLauncher.startServiceSafely(enforcer.application, intent);
        Logger3.info(DevicePolicyEnforcer.tag, "Secure Setting change signaled");
    }
}
