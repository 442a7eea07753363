/*
 * Timer task that LocationFetcher schedules 40 seconds after requesting GPS. It runs on the
 * Timer's own thread. If the fetcher is still on GPS, it posts FallbackNetworkTask to the main
 * handler, so the LocationManager calls happen on that thread.
 */
package unnamed;

import android.location.LocationManager;

import java.util.TimerTask;

class GpsTimeoutTask extends TimerTask {
    final LocationFetcher locationFetcher;
    final LocationManager locationManager;

    GpsTimeoutTask(LocationFetcher locationFetcher, LocationManager locationManager) {
        this.locationFetcher = locationFetcher;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        // If handleLocation has already cancelled the timer, this does not run. A provider other
        // than GPS also means no fallback is needed.
        if (locationFetcher.locationProvider.equals(LocationManager.GPS_PROVIDER)) {
            locationFetcher.handler.post(new FallbackNetworkTask(this));
        }
    }

}
