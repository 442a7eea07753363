/*
 * Fine-location permission callback. When permission is granted for request code 2, it starts the
 * proximity handler's START_PROXIMITY_ALERT service. The rationale and request paths hand off to
 * the permission manager with the stored request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;

public class LocationPermissionCallback extends PermissionCallback {

    public static final String TAG = LocationPermissionCallback.class.getSimpleName();

    private int requestCode;

    public LocationPermissionCallback(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted(Context context) {
        Logger3.info(TAG, "Location permission granted for " + requestCode);
        // For other request codes, a grant is only logged.
        if (2 == requestCode) {
            Intent enableProximIntent = new Intent(context, ProximityIntentHandler.class);
            enableProximIntent.setAction("START_PROXIMITY_ALERT");
            IntentLauncher.startServiceSafely(context, enableProximIntent);
        }
    }

    @Override
    public void onPermissionDenied(Context context, boolean shouldShowRationale) {
        Logger3.info(TAG, "Location permission denied");
    }

    @Override
    public void showPermissionRationale(Context context, String rationale, boolean actionOnGoing) {
        // The context must be an Activity, or this cast throws ClassCastException; the permission
        // is then requested again directly.
        Activity activity = (Activity) context;
        PermissionManager.requestPermission(activity, "android.permission.ACCESS_FINE_LOCATION", requestCode);
    }

    @Override
    public void requestPermission(Context context) {
        // The request goes out as a notification tagged location_tag with id 37 and passes this
        // callback along for the result.
        PermissionManager.showPermissionNotification(context, "android.permission.ACCESS_FINE_LOCATION", requestCode, "location_tag", 37, this);
    }

}
