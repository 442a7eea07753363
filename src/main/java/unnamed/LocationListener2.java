/*
 * Location tracking control: start and stop, provider and interval settings, mode flags such as
 * passive, background, high accuracy, low power, mock and single update, and lifecycle callbacks,
 * on top of the keyed PendingIntent registry.
 */
package unnamed;

import android.location.Location;

public interface LocationListener2 extends PendingIntentHandler {
    void startTracking();

    void setInterval(int interval);

    /**
     * onLocation and onLocationChanged both take a Location and an extra boolean flag.
     */
    void onLocation(Location location, boolean flag);

    void setProvider(String provider);

    void setEnabled(boolean enabled);

    void setTracking(boolean tracking, boolean flag);

    /**
     * Compares two locations given in string form.
     */
    boolean isSameLocation(String first, String second);

    void stopTracking();

    void onLocationChanged(Location location, boolean flag);

    void setPassive(boolean passive);

    void onProviderEnabled();

    void setAccuracy(boolean accurate);

    void onProviderDisabled();

    void setRetry(boolean retry);

    void onStatusChanged();

    void setBackground(boolean background);

    void onTimeout();

    void setForeground(boolean foreground);

    void onPause();

    void setMock(boolean mock);

    void onResume();

    void setHighAccuracy(boolean highAccuracy);

    void onStop();

    void setLowPower(boolean lowPower);

    void onStart2();

    void setSingleUpdate(boolean singleUpdate);

    void onError();

    void onCancel();

    void onDestroy();

    void onCreate();

    void onReset();
}
