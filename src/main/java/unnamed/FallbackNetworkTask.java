package unnamed;

import android.location.LocationManager;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Runs on the main handler after the GPS timeout. It stops the GPS request and asks the network
 * provider instead.
 */
class FallbackNetworkTask implements Runnable {
    final GpsTimeoutTask timerTask;

    FallbackNetworkTask(GpsTimeoutTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.locationFetcher.locationProvider = LocationManager.NETWORK_PROVIDER;
        Logger3.debug(LocationFetcher.TAG, "Falling back to NETWORK to get location");
        timerTask.locationManager.removeUpdates(timerTask.locationFetcher);
        if (timerTask.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                timerTask.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                        timerTask.locationFetcher, ControlApplication.getInstance().getMainLooper());
            } else {
                timerTask.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) 0, 0,
                        timerTask.locationFetcher);
            }
        } else if (timerTask.locationFetcher.isLocateAction) {
            Logger3.debug(LocationFetcher.TAG, "Network provider not enabled so retreiving last know location");
            timerTask.locationFetcher.locationProvider = "NONE";
            timerTask.locationFetcher.handleLocation(null);
        }
    }

}
