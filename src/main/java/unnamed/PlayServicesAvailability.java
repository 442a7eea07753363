/*
 * Wraps static PlayServicesUtil checks for Google Play services behind a shared instance and adds
 * two adjustments. An updating service overrides the reported availability status, and an error
 * counts as recoverable when a resolution intent exists or the service is updating.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class PlayServicesAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = PlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    /**
     * Package-private, so classes in this package can still create instances besides INSTANCE.
     */
    PlayServicesAvailability() {}

    public static PlayServicesAvailability getInstance() { return INSTANCE; }

    public int isGooglePlayServicesAvailable(Context context) {
        int isGooglePlayServicesAvailable = PlayServicesUtil.isGooglePlayServicesAvailable(context);
        // The raw status is passed to isServiceUpdating; when that returns true, 18 is returned in
        // place of the raw status.
        return PlayServicesUtil.isServiceUpdating(context, isGooglePlayServicesAvailable) ? 18 : isGooglePlayServicesAvailable;
    }

    public Intent getErrorResolutionIntent(int errorCode) { return PlayServicesUtil.getErrorResolutionIntent(errorCode); }

    public boolean isUserRecoverableError(Context context, int errorConnectionCode) {
        return PlayServicesUtil.getErrorResolutionIntent(errorConnectionCode) != null
                || PlayServicesUtil.isServiceUpdating(context, errorConnectionCode);
    }

    public void makeGooglePlayServicesAvailable(Context context) { PlayServicesUtil.makeGooglePlayServicesAvailable(context); }
}
