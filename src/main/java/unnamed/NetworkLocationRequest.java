package unnamed;

import android.location.LocationManager;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Starts the network request on the main handler. From API 9 one update is requested; earlier
 * levels register for continuous updates, which onLocationChanged removes after the first fix.
 */
class NetworkLocationRequest implements Runnable {
    final LocationFetcher locationFetcher;
    final LocationManager locationManager;
    NetworkLocationRequest(LocationFetcher locationFetcher, LocationManager locationManager) {
        this.locationFetcher = locationFetcher;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                    locationFetcher, ControlApplication.getInstance().getMainLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) 0, 0, locationFetcher);
        }
    }

}
