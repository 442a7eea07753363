package unnamed;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Geofence check-in: while tracking, every fix is matched against the configured zones; entering
 * a zone checks in (status 1) and leaving the last checked-in zone checks out (status 2). Both are
 * uploaded through LocationUploader and kept, with the place, kind (1 zone, 2 Wi-Fi) and time, for the
 * location screens. A fix on request runs passive, then GPS, then network, each
 * cut short by an alarm that sends the next step's action to ProximityIntentHandler.
 */
public class CheckInLocationTracker implements LocationTracker {

    private static final String TAG = DeviceUtils.getSimpleClassName(CheckInLocationTracker.class);
    private static final long PROVIDER_TIMEOUT_MS = 60 * 1000L;
    private static final String COUNTRY_KEY = "location.currentCountry";

    private final ControlApplication application;
    private final BaseLocationListener passiveListener;
    private final Request deviceView;
    private final Request geoFencing;
    private final Map<String, WifiNetwork> zoneConfigs = new HashMap<String, WifiNetwork>();
    private volatile boolean tracking;
    private volatile Location lastLocation;

    public CheckInLocationTracker() {
        application = ControlApplication.getInstance();
        passiveListener = new BaseLocationListener(application);
        deviceView = new Request("com.zalrenex.proximity.stopPassiveAndStartGPS",
                "com.zalrenex.proximity.stopGPSAndStartNetwork", "com.zalrenex.proximity.stopNetwork", 1);
        geoFencing = new Request("geo.fencing.com.zalrenex.proximity.stopPassiveAndStartGPS",
                ".geo.fencing.com.zalrenex.proximity.stopGPSAndStartNetwork",
                "geo.fencing.com.zalrenex.proximity.stopNetwork", 2);
    }

    /** One passive-GPS-network request with its own listener and timeout actions. */
    private final class Request {
        final ImmediateLocationListener listener = new ImmediateLocationListener(application);
        final String afterPassiveAction;
        final String afterGpsAction;
        final String afterNetworkAction;
        final int requestCode;
        String provider;

        Request(String afterPassiveAction, String afterGpsAction, String afterNetworkAction, int requestCode) {
            this.afterPassiveAction = afterPassiveAction;
            this.afterGpsAction = afterGpsAction;
            this.afterNetworkAction = afterNetworkAction;
            this.requestCode = requestCode;
        }

        void start(String newProvider, String timeoutAction) {
            stopProvider();
            if (requestSingleUpdate(newProvider, listener)) {
                provider = newProvider;
                scheduleTimeout(timeoutAction, requestCode);
            }
        }

        void stopProvider() {
            if (provider != null) {
                locationManager().removeUpdates(listener);
                provider = null;
            }
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasLocationPermission() {
        return application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean requestSingleUpdate(String provider, BaseLocationListener listener) {
        try {
            LocationManager manager = locationManager();
            if (!hasLocationPermission() || !manager.isProviderEnabled(provider)) {
                Logger3.info(TAG, "Location provider not usable: ", provider);
                return false;
            }
            manager.requestSingleUpdate(provider, listener, application.getMainLooper());
            return true;
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Location request failed for ", provider);
            return false;
        }
    }

    private void scheduleTimeout(String action, int requestCode) {
        Intent intent = new Intent(application, ProximityIntentHandler.class).setAction(action);
        PendingIntent pending = PendingIntent.getService(application, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + PROVIDER_TIMEOUT_MS, pending);
    }

    @Override
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
        LocationManager manager = locationManager();
        manager.removeUpdates(passiveListener);
        if (tracking && hasLocationPermission()) {
            try {
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, PROVIDER_TIMEOUT_MS, 0,
                        passiveListener, application.getMainLooper());
            } catch (Exception e) {
                Logger3.warn(TAG, e, "Passive location updates not available");
            }
            notifyListeners();
        }
        Logger3.info(TAG, "Check-in tracking ", tracking ? "started" : "stopped");
    }

    @Override
    public void stop() {
        setTracking(false);
        deviceView.stopProvider();
        geoFencing.stopProvider();
    }

    @Override
    public void update() {
        if (tracking) {
            setTracking(true);
        }
    }

    @Override
    public boolean isContextualRulesEnabled() {
        return !getLicenses().isEmpty() || !zoneConfigs.isEmpty();
    }

    @Override
    public List<GeoZone> getLicenses() {
        Map<String, GeoZone> zones = application.getAccountService().getReportDao().getAll();
        return zones == null ? new ArrayList<GeoZone>() : new ArrayList<GeoZone>(zones.values());
    }

    @Override
    public void processLocation(Location location, boolean immediate) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        LocationUploader.saveLastKnownGpsLocation(application, location);
        if (immediate) {
            deviceView.stopProvider();
            geoFencing.stopProvider();
        }
        evaluateZones(location, false, false);
    }

    @Override
    public void reportLocation(Location location, boolean forceUpload, boolean uploadOnWifiOnly) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        evaluateZones(location, uploadOnWifiOnly, forceUpload);
    }

    /**
     * Checks in to the first zone that holds the fix; otherwise checks out of the zone stored as
     * the last check-in. Nothing is sent when the state did not change.
     */
    private void evaluateZones(Location location, boolean setSendOnWifi, boolean force) {
        PreferenceStore2 preferences = application.getAccountService().getKeyValueStore();
        String lastZoneId = preferences.getString("lastCheckedInStatusID");
        int lastStatus = preferences.getInt("lastCheckedInStatus");
        GeoZone current = null;
        for (GeoZone zone : getLicenses()) {
            if (zone.isWithinRange(location)) {
                current = zone;
                break;
            }
        }
        boolean sendOnWifi = isOnWifi();
        if (current != null) {
            if (force || lastStatus != 1 || !current.getId().equals(lastZoneId)) {
                preferences.updateString("lastCheckedInStatusID", current.getId());
                preferences.putInt("lastCheckedInStatus", 1);
                preferences.putInt("lastCheckedInType", 1);
                preferences.updateString("lastCheckedInAddress", current.getAddress());
                preferences.updateString("lastCheckedInTime", DeviceUtils.currentTimeString());
                saveZoneState(current, 1, preferences.getString("lastCheckedInTime"));
                LocationUploader.uploadLocation(application, location, current.getId(), 1,
                        current.getGroupId(), setSendOnWifi, sendOnWifi, false);
            }
        } else if (lastStatus == 1 || force) {
            preferences.putInt("lastCheckedInStatus", 2);
            preferences.updateString("lastCheckedOutTime", DeviceUtils.currentTimeString());
            GeoZone last = lastZoneId == null ? null : application.getAccountService().getReportDao().getByKey(lastZoneId);
            if (last != null) {
                saveZoneState(last, 2, preferences.getString("lastCheckedOutTime"));
            }
            LocationUploader.uploadLocation(application, location, lastZoneId, 2,
                    "", setSendOnWifi, sendOnWifi, false);
        }
    }

    /** The zone's row as the location screens read it: 1 checked in, 2 checked out, and when. */
    private void saveZoneState(GeoZone zone, int type, String time) {
        zone.setType(type);
        zone.setDescription(time);
        application.getAccountService().getReportDao().add(zone);
    }

    private boolean isOnWifi() {
        WifiInfo info = connectedWifi();
        return info != null && info.getNetworkId() != -1;
    }

    private WifiInfo connectedWifi() {
        WifiManager wifiManager = (WifiManager) application.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    @Override
    public void refreshLocation() {
        if (deviceView.provider != null) {
            deviceView.start(deviceView.provider, deviceView.afterGpsAction);
        }
        if (geoFencing.provider != null) {
            geoFencing.start(geoFencing.provider, geoFencing.afterGpsAction);
        }
    }

    @Override
    public Location getSavedLocation() {
        PreferenceStore2 preferences = application.getAccountService().getKeyValueStore();
        String latitude = preferences.getString("location.sanitize.lastKnownGPSLocationLatitude");
        String longitude = preferences.getString("location.sanitize.lastKnownGPSLocationLongitude");
        if (DeviceUtils.isNullOrEmpty(latitude) || DeviceUtils.isNullOrEmpty(longitude)) {
            return null;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        location.setTime(preferences.getLong("location.sanitize.lastKnownGPSLocationTime"));
        return location;
    }

    @Override
    public Location getLastKnownLocation() {
        if (lastLocation == null && hasLocationPermission()) {
            try {
                lastLocation = locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } catch (Exception e) {
                Logger3.debug(TAG, e);
            }
        }
        return lastLocation != null ? lastLocation : getSavedLocation();
    }

    @Override
    public void fetchDeviceViewLocation() {
        deviceView.start(LocationManager.PASSIVE_PROVIDER, deviceView.afterPassiveAction);
        if (deviceView.provider == null) {
            removeUpdates();
        }
    }

    @Override
    public void notifyListeners() {
        geoFencing.start(LocationManager.PASSIVE_PROVIDER, geoFencing.afterPassiveAction);
        if (geoFencing.provider == null) {
            checkPermissions();
        }
    }

    @Override
    public void handleBroadcast(Intent intent) {
        WifiInfo info = connectedWifi();
        if (info == null || info.getNetworkId() == -1) {
            return;
        }
        String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        String bssid = info.getBSSID();
        for (WifiNetwork network : zoneConfigs.values()) {
            boolean ssidMatch = network.getSsid() != null && network.getSsid().equals(ssid);
            boolean bssidMatch = DeviceUtils.isNullOrEmpty(network.getBssid())
                    || network.getBssid().equalsIgnoreCase(bssid);
            if (ssidMatch && bssidMatch) {
                PreferenceStore2 preferences = application.getAccountService().getKeyValueStore();
                if (preferences.getInt("lastCheckedInStatus") != 1
                        || !network.getId().equals(preferences.getString("lastCheckedInStatusID"))) {
                    Logger3.info(TAG, "Connected to Wi-Fi zone ", network.getName());
                    preferences.updateString("lastCheckedInStatusID", network.getId());
                    preferences.putInt("lastCheckedInStatus", 1);
                    preferences.putInt("lastCheckedInType", 2);
                    preferences.updateString("lastCheckedInAddress", network.getName());
                    preferences.updateString("lastCheckedInTime", DeviceUtils.currentTimeString());
                    LocationUploader.uploadLocation(application, getLastKnownLocation(), network.getId(), 1,
                            network.getGroupId(), false, true, false);
                }
                return;
            }
        }
    }

    @Override
    public void removeUpdates() {
        deviceView.start(LocationManager.GPS_PROVIDER, deviceView.afterGpsAction);
        if (deviceView.provider == null) {
            requestUpdates();
        }
    }

    @Override
    public void requestUpdates() {
        deviceView.start(LocationManager.NETWORK_PROVIDER, deviceView.afterNetworkAction);
    }

    @Override
    public void clearLocation() {
        deviceView.stopProvider();
    }

    @Override
    public void checkPermissions() {
        geoFencing.start(LocationManager.GPS_PROVIDER, geoFencing.afterGpsAction);
        if (geoFencing.provider == null) {
            flushQueue();
        }
    }

    @Override
    public void flushQueue() {
        geoFencing.start(LocationManager.NETWORK_PROVIDER, geoFencing.afterNetworkAction);
    }

    @Override
    public void release() {
        geoFencing.stopProvider();
    }

    @Override
    public void resetTracker() {
        Location location = getLastKnownLocation();
        if (location != null) {
            new ReverseGeocodingTask(application).execute(location);
        }
    }

    /**
     * Each filter is an XML document whose "Parameter" elements describe one Wi-Fi network by
     * "param" name/text pairs; networks are keyed by id.
     */
    @Override
    public void applyFilters(List<String> filters) {
        zoneConfigs.clear();
        for (String filter : filters) {
            try {
                NodeList parameters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(filter))).getElementsByTagName("Parameter");
                for (int i = 0; i < parameters.getLength(); i++) {
                    Node node = parameters.item(i);
                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    WifiNetwork network = new WifiNetwork();
                    NodeList params = ((Element) node).getElementsByTagName("param");
                    for (int j = 0; j < params.getLength(); j++) {
                        if (params.item(j).getNodeType() == Node.ELEMENT_NODE) {
                            Element param = (Element) params.item(j);
                            network.setProperty(param.getAttribute("name"), param.getTextContent());
                        }
                    }
                    zoneConfigs.put(network.getId(), network);
                }
            } catch (Exception e) {
                Logger3.debug(TAG, e.getMessage());
            }
        }
    }

    @Override
    public Map<String, WifiNetwork> getZoneConfigs() {
        return zoneConfigs;
    }

    @Override
    public String getStoredCountry() {
        return application.getAccountService().getKeyValueStore().getString(COUNTRY_KEY);
    }

    @Override
    public void setCountry(String country) {
        application.getAccountService().getKeyValueStore().updateString(COUNTRY_KEY, country);
    }
}
