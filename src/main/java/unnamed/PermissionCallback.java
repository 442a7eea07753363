package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Receives the outcome of a runtime permission request made through PermissionManager.
 */
public abstract class PermissionCallback {

    public abstract void onPermissionGranted(Context context);

    public abstract void onPermissionDenied(Context context, boolean shouldShowRationale);

    public abstract void showPermissionRationale(Context context, String rationale, boolean actionOnGoing);

    /** Asks for the permission when no activity can show the system dialog. */
    public abstract void requestPermission(Context context);

    /**
     * Several permissions were answered differently. Counts as granted only when every one of
     * them was granted.
     */
    public void onPermissionsResult(Context context, Map<String, Boolean> permissionResponse) {
        if (!permissionResponse.containsValue(Boolean.FALSE)) {
            onPermissionGranted(context);
        } else {
            onPermissionDenied(context, false);
        }
    }
}
