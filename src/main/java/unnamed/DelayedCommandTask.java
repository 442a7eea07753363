/*
 * Runs one deferred command: when the timer fires, it looks up the secure email client through the
 * application's module core and sends it the stored command name, extras and flag.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.TimerTask;

class DelayedCommandTask extends TimerTask {
    private String commandName;
    private Bundle extras;
    private boolean encrypted;

    public DelayedCommandTask(String commandName, Bundle extras, boolean encrypted) {
        this.commandName = commandName;
        this.extras = extras;
        this.encrypted = encrypted;
    }

    @Override
    public void run() {
        ClientRegistry mc = ControlApplication.getInstance().getModuleCore();
        // If the module core or the client is missing when the task runs, the command is dropped
        // with no retry.
        if (mc != null) {
            ExportRestrictionManager emailClient = mc.getSecureEmail();
            if (emailClient != null) {
                Logger3.error(SecureEmailConfigBundles.TAG, "Sending command: ", this.commandName);
                emailClient.sendGenericCommand(this.commandName, this.extras, this.encrypted);
            }
        }

    }
}
