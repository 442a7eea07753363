/*
 * Location listener that forwards each non-null fix to the license service with the immediate flag
 * false and only logs provider enable and disable events; status changes are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

public class BaseLocationListener implements LocationListener {
    private static String TAG = BaseLocationListener.class.getSimpleName();
    /**
     * Shared with subclasses, which use it to reach the license service.
     */
    protected ControlApplication application;

    public BaseLocationListener(ControlApplication application) {
        this.application = application;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped so processLocation never receives null.
        if (location != null) {
            Logger3.info(TAG,"onLocationChanged");
            
            application.getLicenseService().processLocation(location, false); 
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger3.info(TAG,"onProviderDisabled : " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger3.info(TAG,"onProviderEnabled : " + provider);
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
