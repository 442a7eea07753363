package unnamed;

import android.content.Intent;
import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * Tracks device location; zone configs map a String key to a WifiNetwork.
 */
public interface LocationTracker {

    void start();

    void handleBroadcast(Intent filter);

    void applyFilters(List<String> filters);

    void onLocationUpdate(Location value, boolean isEnabled);

    /**
     * Same as onLocationUpdate with one extra boolean; keep the flags in positional order.
     */
    void onLocationUpdateFiltered(Location value, boolean isEnabled, boolean isNew);

    void handleMessage(String msg);

    void setTracking(boolean tracking);

    void stop();

    Location getLastLocation();

    boolean isGpsEnabled();

    boolean isNetworkEnabled();

    Map<String, WifiNetwork> getZoneConfigs();

    void clearLocation();

    void requestUpdates();

    void removeUpdates();

    String getProviderName();

    void resetTracker();

    void notifyListeners();

    void checkPermissions();

    void flushQueue();

    void release();
}
