package android.app.enterprise.multiuser;

import android.content.Context;
import android.os.UserManager;

/**
 * Stand-in for the vendor enterprise SDK's MultiUserManager (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * Reads come from the platform's UserManager.
 */
public class MultiUserManager {
    private final Context context;

    private MultiUserManager(Context context) {
        this.context = context;
    }

    public static MultiUserManager getInstance(Context context) {
        return new MultiUserManager(context);
    }

    public boolean multipleUsersSupported() {
        return UserManager.supportsMultipleUsers();
    }

    public boolean multipleUsersAllowed() {
        return multipleUsersSupported();
    }

    public boolean allowMultipleUsers(boolean allow) {
        throw new SecurityException("allowMultipleUsers: the enterprise licence is not activated");
    }
}
