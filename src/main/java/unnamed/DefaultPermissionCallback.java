package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Callback that AppPermissionActivity registers when no callback is registered under the request
 * code, for example after the app was killed before the user tapped the permission notification.
 * It has no follow-up action of its own: it logs the outcome and asks again when a rationale is due.
 */
public class DefaultPermissionCallback extends PermissionCallback {

    private static final String TAG = DefaultPermissionCallback.class.getSimpleName();

    private final int requestCode;

    public DefaultPermissionCallback(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted(Context context) {
        Logger3.info(TAG, "Permission granted for request " + requestCode);
    }

    @Override
    public void onPermissionDenied(Context context, boolean shouldShowRationale) {
        Logger3.info(TAG, "Permission denied for request " + requestCode);
    }

    @Override
    public void showPermissionRationale(Context context, String permission, boolean actionOnGoing) {
        if (context instanceof Activity && permission != null && permission.length() > 0) {
            PermissionManager.requestPermission((Activity) context, permission, requestCode);
        }
    }

    /** Without an activity and without a known permission there is nothing to ask for. */
    @Override
    public void requestPermission(Context context) {
        Logger3.info(TAG, "No activity to request permission for request " + requestCode);
    }
}
