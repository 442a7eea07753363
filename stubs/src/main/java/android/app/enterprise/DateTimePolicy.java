package android.app.enterprise;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the vendor enterprise SDK's DateTimePolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * Reads come from the platform's AUTO_TIME setting.
 */
public class DateTimePolicy {
    private final Context context;

    DateTimePolicy(Context context) {
        this.context = context;
    }

    public boolean getAutomaticTime() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 1;
    }

    public boolean setAutomaticTime(boolean enable) {
        throw Licence.refused("setAutomaticTime");
    }
}
