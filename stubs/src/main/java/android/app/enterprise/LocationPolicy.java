package android.app.enterprise;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the vendor enterprise SDK's LocationPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * Reads come from the platform's LocationManager.
 */
public class LocationPolicy {
    private final Context context;

    LocationPolicy(Context context) {
        this.context = context;
    }

    public boolean isGPSOn() {
        return getLocationProviderState(LocationManager.GPS_PROVIDER);
    }

    public boolean getLocationProviderState(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }

    public boolean startGPS(boolean start) {
        throw Licence.refused("startGPS");
    }

    public boolean setLocationProviderState(String provider, boolean enable) {
        throw Licence.refused("setLocationProviderState");
    }
}
