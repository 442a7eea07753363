/*
 * Variant of BaseLocationListener that also asks the license service to refresh location when any
 * provider is enabled or when the GPS provider is disabled; loss of any other provider is only
 * logged.
 */
package unnamed;

import android.location.Location;
import android.location.LocationManager;

import com.zalrenex.maas360.android.control.ControlApplication;

// Location listener that hands its updates to the license service with the immediate flag set.
public class ImmediateLocationListener extends BaseLocationListener {
    /**
     * Shadows the parent's TAG so log lines name this class.
     */
    private static String TAG = ImmediateLocationListener.class.getSimpleName();

    public ImmediateLocationListener(ControlApplication application) {
        super(application);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Logger3.info(TAG,"onLocationChanged");
            
            // Passing true here, where the base listener passes false, is the only difference in
            // how fixes are handled.
            application.getLicenseService().processLocation(location, true); 
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger3.info(TAG,"onProviderDisabled : " + provider);
        if(provider.equals(LocationManager.GPS_PROVIDER)) {
            application.getLicenseService().refreshLocation();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger3.info(TAG,"onProviderEnabled : " + provider);
        application.getLicenseService().refreshLocation();
    }
}
