package unnamed;

import android.content.Intent;
import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * Tracks the device location for geofence check-in and the admin's device view. Fixes come from
 * the passive provider while tracking, and on request from GPS then network. Wi-Fi zone configs
 * map a zone id to a WifiNetwork.
 */
public interface LocationTracker {

    /** Starts (true) or stops (false) check-in tracking. */
    void setTracking(boolean tracking);

    void stop();

    /** Restarts tracking after the collection settings changed. */
    void update();

    boolean isContextualRulesEnabled();

    /** The configured check-in zones. */
    List<GeoZone> getLicenses();

    /** A fix from a listener; immediate marks a fix that was asked for on request. */
    void processLocation(Location location, boolean immediate);

    /** A fix taken for a locate action; each flag forces the upload on its own condition. */
    void reportLocation(Location location, boolean forceUpload, boolean uploadOnWifiOnly);

    /** A provider went on or off: the running request is started again. */
    void refreshLocation();

    Location getSavedLocation();

    Location getLastKnownLocation();

    /** Device view: one fix, passive first. */
    void fetchDeviceViewLocation();

    /** Geofencing: one fix, passive first. */
    void notifyListeners();

    /** A Wi-Fi state change: checks in when the connected network is a configured zone. */
    void handleBroadcast(Intent intent);

    /** Device view request: stop the passive provider and start GPS. */
    void removeUpdates();

    /** Device view request: stop GPS and start network. */
    void requestUpdates();

    /** Device view request: stop network. */
    void clearLocation();

    /** Geofencing request: stop the passive provider and start GPS. */
    void checkPermissions();

    /** Geofencing request: stop GPS and start network. */
    void flushQueue();

    /** Geofencing request: stop network. */
    void release();

    /** Evaluates the current country from the last fix. */
    void resetTracker();

    void applyFilters(List<String> filters);

    Map<String, WifiNetwork> getZoneConfigs();

    String getStoredCountry();

    void setCountry(String country);
}
