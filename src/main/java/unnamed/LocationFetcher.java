package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;

import java.util.Timer;

/**
 * Fetches one location fix and forwards it by starting the given intent as a service. Locate
 * actions (type 3) try GPS first, with a timed fallback to network; other callers try network
 * first.
 */
public class LocationFetcher implements LocationListener {
    static final String TAG = LocationFetcher.class.getSimpleName();
    private ControlApplication app;
    private Action action;
    private Intent intent;
    String locationProvider;
    private Timer timeoutTimer;
    Handler handler;
    private boolean locationReceived = false;
    private boolean notifyOnComplete = false;
    boolean isLocateAction = false;

    public LocationFetcher(Action action, Intent intent, boolean notifyOnComplete) {
        this(action, intent);
        this.notifyOnComplete = notifyOnComplete;
    }

    public LocationFetcher(Action action, Intent intent) {
        this.intent = intent;
        app = ControlApplication.getInstance();
        handler = app.getMainHandler();
        this.action = action;
        isLocateAction = (action != null && action.getType() == 3);
        if (isLocateAction) {
            Logger3.info(TAG, "Triggered from Locate device action");
        } else {
            Logger3.info(TAG, "Triggered from regular message upload timer");
        }
        LocationManager locationManager;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission no request is made, so no result is delivered from
        // here. The user is asked for the permission instead.
        if (PermissionManager.hasPermission(ControlApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (isLocateAction) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    requestGpsLocation(locationManager);
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestNetworkLocation(locationManager);
                } else {
                    // A locate action with both providers off still gets a reply, carrying the
                    // error code.
                    locationProvider = "NONE";
                    Logger3.debug(LocationFetcher.TAG, "Both providers are off so returning error code");
                    handleLocation(null);
                }
            } else {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestNetworkLocation(locationManager);
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    requestGpsLocation(locationManager);
                } else {
                    // A non-locate caller gets nothing when both providers are off.
                    Logger3.debug(LocationFetcher.TAG, "Both providers are off");
                }
            }
        } else {
            Logger3.info(TAG, "No location permission so prompting for it through notification");
            PermissionManager.requestPermissionWithCallback(ControlApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION, 4,
                    new LocationPermissionCallback(4), false);
        }
    }

    /**
     * Delivers at most one result, because locationReceived blocks a second fix from starting the
     * service again. A null location with no action starts nothing, and a non-locate action starts
     * nothing either.
     */
    void handleLocation(Location location) {
        if (!locationReceived) {
            locationReceived = true;
            if (null == action && location != null) {
                intent.putExtra("location", location);
                IntentLauncher.startServiceSafely(app, intent);
            } else if (isLocateAction) {
                putLocationExtras(location);
                IntentLauncher.startServiceSafely(app, intent);
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
        // This sits outside the guard, so every call sends the completion notice when
        // notifyOnComplete is set, even a repeated one.
        notifyLocateComplete();
    }

    private void notifyLocateComplete() {
        if (this.notifyOnComplete) {
            final ControlApplication context = ControlApplication.getInstance();
            final Intent locateCompleteIntent = new Intent(context, DeviceManagerIntentHandler.class);
            locateCompleteIntent.setAction("LOCATE_DEVICE_COMPLETE_INTENT");
            IntentLauncher.startServiceSafely(context, locateCompleteIntent);
        }
    }

    /**
     * Adds the reply extras for a locate action, so action must not be null. On success the
     * response code is "0" with coordinates. For a null location it is "-1" with empty strings and
     * zero accuracy.
     */
    private void putLocationExtras(Location location) {
        String latitude = "";
        String longitude = "";
        String locationProvider = "";
        float accuracy = 0.0f;
        String responseCode;
        
        if (location != null) {
            latitude = Double.toString(location.getLatitude());
            longitude = Double.toString(location.getLongitude());
            locationProvider = location.getProvider() == null ? "" : location.getProvider().toUpperCase();
            accuracy = location.getAccuracy();
            responseCode = "0";
        } else {
            responseCode = "-1";
        }
        intent.putExtra("EXTRA_ACTION_ID", action.getId());
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        intent.putExtra("LOCATION_PROVIDER", locationProvider);
        intent.putExtra("ACCURACY", Float.valueOf(accuracy).toString()); //$NON-NLS-1$
        intent.putExtra("EXTRA_RESPONSE_CODE", responseCode);

        String extraLastCheckinLocationId = "";
        int checkinStatus = 0;
        // Check-in details are only read on success; a failure sends status 0 and an empty id.
        if (responseCode.equals("0")) {
            PreferenceStore2 prefStore = app.getAccountService().getPreferences();

            int CR_EnabledFlag = prefStore.getInt("CR_ENABLED");
            // When CR_ENABLED is 1 the location is also reported, and the stored id and status are
            // passed on unfiltered.
            if (CR_EnabledFlag == 1) {
                app.getLicenseService().reportLocation(location, false, false);
            }
            String storedLocationId = prefStore.getString("lastCheckedInStatusID");
            int storedStatus = prefStore.getInt("lastCheckedInStatus");
            extraLastCheckinLocationId = storedLocationId;
            checkinStatus = storedStatus;

            if (CR_EnabledFlag != 1) {
                // A null stored id is sent as "".
                if (DeviceUtils.isNullOrEmpty(storedLocationId)) {
                    extraLastCheckinLocationId = "";
                }
                // Only checked in (1) or checked out (2) is passed on, anything else becomes 0
                if (storedStatus != 1 && storedStatus != 2) {
                    checkinStatus = 0;
                }
            }

        }

        intent.putExtra("CHECKIN_STATUS", checkinStatus);
        intent.putExtra("EXTRA_LAST_CHECKIN_LOC_ID", extraLastCheckinLocationId);
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger3.debug("UserLocationListener",
                "Location: Provider:" + location.getProvider() + " Accuracy:" + location.getAccuracy()
                        + " IsLocateAction:" + this.isLocateAction + " NotifyOnComplete:" + this.notifyOnComplete);
        Logger3.debug(TAG, "Removing updates for location");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Updates are removed before handling, so continuous updates stop after the first fix.
        locationManager.removeUpdates(this);
        handleLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    
    private void requestNetworkLocation(LocationManager locationManager) {
        locationProvider = LocationManager.NETWORK_PROVIDER;
        Logger3.debug(LocationFetcher.TAG, "GPS not enabled. Trying to get the location using NETWORK");
        // Requests are posted to the main handler, and callbacks arrive on the main looper.
        handler.post(new NetworkLocationRequest(this, locationManager));
    }
    
    private void requestGpsLocation(LocationManager locationManager) {
        // GPS gets 40000 ms before GpsTimeoutTask may switch to network.
        final long GPS_TIMEOUT = (long) (40000);
        Logger3.debug(getClass().getName(), "Trying to get the location using GPS");
        locationProvider = LocationManager.GPS_PROVIDER;
        handler.post(new GpsLocationRequest(this, locationManager));
        // handleLocation cancels this timer once a result is handled.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new GpsTimeoutTask(this, locationManager), GPS_TIMEOUT);
    }

}
