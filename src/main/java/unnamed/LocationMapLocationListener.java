package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ui.LocationMapActivity;

/**
 * Takes the first fix from either provider for the map screen: stops the pending requests and
 * their timeout, then shows the fix.
 */
public class LocationMapLocationListener implements LocationListener {

    final LocationMapActivity activity;

    public LocationMapLocationListener(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        activity.removeListeners();
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        activity.initialize();
        activity.updateStatus();
        activity.updateUI(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
