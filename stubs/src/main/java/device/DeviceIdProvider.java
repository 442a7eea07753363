/*
 * Stand-in for the outside device-id library that the agent's key derivation calls: it gives a
 * stable number for this device, here taken from the platform's ANDROID_ID.
 */
package device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /** A number that stays the same for this device (and app signing key). */
    public static int getId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId.hashCode() : 0;
    }
}
