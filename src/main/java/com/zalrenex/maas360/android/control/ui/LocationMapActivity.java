/*
 * Shows the user's check-in status as three text labels and a map with pins for the current
 * position or for the checked-in geozone and the zones near it. onCreate sets up the views, the
 * map zoom and a shutdown receiver. onResume centers the map and calls initialize, then
 * updateStatus, then either asks for location permission or calls requestLocation. requestLocation
 * uses a saved location or the last GPS fix, or asks the providers for a new update, guarded by a
 * timeout timer. initialize fills the checked-in status, type, group id and coordinate fields,
 * which updateStatus and updateUI then read, so initialize has to run before them.
 */
package com.zalrenex.maas360.android.control.ui;

import android.support.v4.content.LocalBroadcastManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.container.ui.SlidingMapActivity;
import com.zalrenex.maas360.android.control.fragment.ui.AdminLocationActivity;
import com.zalrenex.maas360.android.control.fragment.ui.BalloonItemizedOverlay;
import com.zalrenex.maas360.android.control.fragment.ui.CheckedInStatusOverlay;
import com.zalrenex.maas360.android.control.fragment.ui.CircularPinnedOverlay;
import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.GeoZone;
import unnamed.LocationDao;
import unnamed.LocationMapLocationListener;
import unnamed.LocationMapShutdownReceiver;
import unnamed.LocationMapTimeoutTask;
import unnamed.LocationPermissionCallback;
import unnamed.Logger3;
import unnamed.OverlayRedrawHandler;
import unnamed.PermissionManager;
import unnamed.PreferenceStore2;
import unnamed.ViewIds3;
import unnamed.LayoutRes;
import unnamed.MenuRes;
import unnamed.ResourceIds;
import unnamed.StringRes;
import unnamed.DeviceUtils;

public class LocationMapActivity extends SlidingMapActivity {

	/**
	 * Tag passed to every Logger3 call in this activity.
	 */
	public static final String loggerName = LocationMapActivity.class.getSimpleName();
	
    /**
     * Applied once in onCreate; the user can change it later with the built-in zoom controls.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 14;

    private ImageView imgMore;
    /**
     * Read from the "lastCheckedInStatus" preference; updateStatus and updateUI treat 1 as checked
     * in and any other value as checked out.
     */
    private int checkedInStatus;
    /**
     * Read from "lastCheckedInType"; 1 selects the geozone-based labels and map pins, and any
     * other value uses the stored address and time preferences instead.
     */
    private int checkedInType;
    /**
     * Id of the first zone in the profile store, set by initialize only when status and type are
     * both 1; updateUI looks the zone up by this id and leaves it out of the nearby-zone loop.
     */
    private String checkedGroupId;
    /**
     * Boxed values that stay null until initialize finds a checked-in zone; updateUI unboxes them
     * to place the checked-in pin.
     */
    private Double geoLatitude, geoLongitude;
    /**
     * Built by updateStatus (initialize also sets the time) and copied into the matching text
     * views by updateUI.
     */
    public Spanned checkedStatus, checkedInLocation, checkedInOutTime;
    public TextView txtCheckedInStatus, txtCheckedInLocation, txtCheckedInTime;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for one
     * activity instance.
     */
    private LocationMapShutdownReceiver receiver;

    MapView mapView;
    MapController mapController;
    /**
     * The map's own overlay list, so adding to it or clearing it changes what the map draws.
     */
    List<Overlay> mapOverlays;
    /**
     * Timeout in milliseconds: 130000 ms is 130 seconds before LocationMapTimeoutTask runs after a
     * provider request.
     */
    private static final int TIME_TO_REMOVE_LOCATION_LISTENER = 130000;
    /**
     * One listener serves both providers; it is created lazily in requestLocation and set back to
     * null by removeListeners, so each new request gets a fresh instance.
     */
    private LocationMapLocationListener mGpsListener;
    /**
     * Replaced on every provider request; the old timer is cancelled first so only one timeout
     * task is pending.
     */
    public Timer timer;

    /**
     * Tags the permission activity's result so that onActivityResult can pick it out.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 101;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Disabling sliding
        disableSliding();
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.map_activity_layout);
        
        // The home/up item this shows is handled in onOptionsItemSelected as a back press.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        mapView = (MapView) findViewById(ViewIds3.mapview);
        txtCheckedInStatus = (TextView) findViewById(ViewIds3.location_status);
        txtCheckedInLocation = (TextView) findViewById(ViewIds3.location_info);
        txtCheckedInTime = (TextView) findViewById(ViewIds3.location_time);
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.setZoom(DEFAULT_ZOOM_LEVEL);
        mapOverlays = mapView.getOverlays();
        imgMore = (ImageView) findViewById(ViewIds3.more_button);
        // Placeholder text that stays until updateUI writes the labels or a refresh clears them.
        txtCheckedInLocation.setText(getResources().getString(StringRes.cr_please_wait_location));
        imgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminLocationActivity.class);
                startActivity(intent);
            }
        });
        
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach it.
        receiver = new LocationMapShutdownReceiver(this, null);
        // listen for the shutdown broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
    }

    @Override
    public boolean isRouteDisplayed() {
        // No route is drawn on this map, so this reports false.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }else if (id == ViewIds3.action_refresh) {
            // Drops any pending provider listener first; requestLocation(true) then skips the
            // saved location and the last GPS fix and always asks the providers for a new update.
            removeListeners();
            requestLocation(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With both GPS and network providers off, the user is told to enable location, but setup
        // continues so the stored check-in status still shows.
        if (!checkProviderEnabled()) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(StringRes.enable_my_location), Toast.LENGTH_SHORT).show();
            txtCheckedInLocation.setText(getResources().getString(StringRes.enable_my_location));
        }

        // Centers the map on the last known device location right away, before any new fix
        // arrives; when that location is null the map keeps its current center.
        GeoPoint geoPoint = getInitialGeoPoint();
        if (geoPoint != null)
            mapView.getController().setCenter(geoPoint);

        // initialize must come before updateStatus, because updateStatus reads the status and type
        // fields that initialize sets.
        initialize();
        updateStatus();

        // Without fine location permission, the permission activity is launched with request code
        // 101; onActivityResult calls requestLocation(false) only if the user grants it.
        if(!PermissionManager.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent locationPermission = PermissionManager.createRequestIntent(getApplication(),
                    AppPermissionActivity.class, 3,
                    Manifest.permission.ACCESS_FINE_LOCATION, new LocationPermissionCallback(3));
            startActivityForResult(locationPermission, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            requestLocation(false);
        }

    }

    /**
     * Picks a location in three steps: the license service's saved location (only when refresh is
     * false), then the last known GPS fix (also only when refresh is false), and otherwise a new
     * request to every enabled provider. The first two steps cancel listeners and the timer and
     * draw at once through updateUI.
     */
    private void requestLocation(boolean refresh) {
        boolean isGpsAdded = false;
        boolean isNetworkAdded = false;
        Location location = null;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        ControlApplication controlApp = ControlApplication.getInstance();
        Location savedLocation = controlApp.getLicenseService().getSavedLocation();

        // A manual refresh blanks the status and time and shows the wait message until a new fix
        // is drawn.
        if (refresh) {
            txtCheckedInStatus.setText("");
            txtCheckedInLocation.setText(getResources().getString(StringRes.cr_please_wait_location));
            txtCheckedInTime.setText("");
        }

        if (!refresh && savedLocation != null) {
            removeListeners();

            if (timer != null)
                timer.cancel();

            initialize();
            updateStatus();
            updateUI(savedLocation);
            Logger3.info(loggerName, "Saved GPS call by using saved location");
        } else {
            // Only the GPS provider's cached fix is checked here; network fixes come only from the
            // new request below.
            if (!refresh)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                removeListeners();

                if (timer != null)
                    timer.cancel();

                initialize();
                updateStatus();
                updateUI(location);
                Logger3.info(loggerName, "Saved GPS call by using last known location");
            } else {
                // Reuses the current listener, or creates one if removeListeners has cleared it.
                if (mGpsListener == null)
                    mGpsListener = new LocationMapLocationListener(this);

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // From Gingerbread on, each provider delivers one fix on the application's
                    // main looper. Older versions get continuous updates with zero minimum time
                    // and distance, which keep coming until removeListeners or the timeout task
                    // stops them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mGpsListener,
                                ControlApplication.getInstance().getMainLooper());
                        isGpsAdded = true;
                    } else {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsListener);
                        isGpsAdded = true;
                    }
                }

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                                mGpsListener, ControlApplication.getInstance().getMainLooper());
                        isNetworkAdded = true;
                    } else {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mGpsListener);
                        isNetworkAdded = true;
                    }
                }

                try {
                    long timerDelay = 0;

                    // If neither provider is enabled, the delay stays 0, so the timeout task runs
                    // at once; otherwise it runs after 130 seconds.
                    if (isGpsAdded || isNetworkAdded) {
                        timerDelay = TIME_TO_REMOVE_LOCATION_LISTENER;
                    }

                    TimerTask removeLocationListenerTask = new LocationMapTimeoutTask(this);
                    if (timer != null)
                        timer.cancel();
                    // Not a daemon timer; cancelling the previous timer first means an earlier
                    // timeout task can't fire against this new request.
                    timer = new Timer("RemoveLocationListener", false);
                    timer.schedule(removeLocationListenerTask, timerDelay);
                } catch (Exception e) {
                    Logger3.warn(loggerName, e, "Error scheduling task to remove listener");
                    // Scheduling can fail off the UI thread's control, so the failure toast is
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    StringRes.unable_to_fetch_location, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops provider updates and any pending timeout while the activity is hidden; onResume
        // starts a new request when the user comes back.
        removeListeners();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Converts degrees to the integer microdegrees GeoPoint expects, for example latitude 51.5074
     * times 1000000 gives 51507400; the int cast truncates toward zero. Returns null when no last
     * known location exists or the conversion throws.
     */
    private GeoPoint getInitialGeoPoint(){
        GeoPoint geoPoint = null;
        
        Location location = DeviceUtils.getLastKnownLocation();
        if(location != null){
            try{
                double latitude = location.getLatitude() * 1000000;
                double longitude = location.getLongitude() * 1000000;
                geoPoint = new GeoPoint((int) latitude, (int) longitude);
            } catch (Exception e) {
                Logger3.error(loggerName, "Error fetching initial geo point.");
            }
        }

        return geoPoint;
    }

    private boolean checkProviderEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when at least one of the two providers is enabled.
        return gpsEnabled || networkEnabled;
    }

    /**
     * Builds the status, location and time labels from the fields set by initialize and from the
     * profile store and preferences; updateUI later puts them on screen.
     */
    public final void updateStatus() {
        ControlApplication app = (ControlApplication) getApplication();
        LocationDao locationDao = app.getAccountService().getProfileStore();

        if (checkedInStatus == 1) {
            checkedStatus = Html.fromHtml("<b>" + getResources().getString(StringRes.cr_status)
                    + "</b> " + getResources().getString(StringRes.cr_checked_in));
            if (checkedInType == 1) {
                // The first zone in the profile store is taken as the checked-in zone; if the
                // store is empty, the zone id saved in preferences is used to find one instead.
                GeoZone lastCheckedInGeoLocation = locationDao.getFirst();
                if (lastCheckedInGeoLocation == null) {
                    PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
                    String lastCheckedInStatusID;
                    lastCheckedInStatusID = preferenceStore.getString("lastCheckedInStatusID");
                    GeoZone lastCheckedInStatusGeoLoc = locationDao.getByKey(lastCheckedInStatusID);
                    // Neither lookup found a zone, so both location and time show the
                    // not-available text.
                    if (lastCheckedInStatusGeoLoc == null) {
                        checkedInLocation = Html.fromHtml("<b>"
                                + getResources().getString(StringRes.cr_current_location)
                                + "</b> "
                                + getResources().getString(StringRes.cr_not_available));
                        checkedInOutTime = Html.fromHtml("<b>"
                                + getResources().getString(StringRes.cr_check_in_time)
                                + "</b> "
                                + getResources().getString(StringRes.cr_not_available));
                    } else {
                        checkedInLocation = Html.fromHtml("<b>"
                                + getResources().getString(StringRes.cr_current_location)
                                + "</b> " + lastCheckedInStatusGeoLoc.getName());
                        String desc = lastCheckedInStatusGeoLoc.getDescription();
                        checkedInOutTime = Html.fromHtml("<b>"
                                + getResources().getString(StringRes.cr_check_in_time)
                                + "</b> "
                                + (DeviceUtils.isNullOrEmpty(desc)
                                        ? getResources().getString(StringRes.not_available)
                                        : desc));
                        // After the labels are built, this zone's description is replaced with the
                        // stored check-in time and the zone is passed to locationDao.remove; the
                        // time label already holds the description read before this change.
                        lastCheckedInStatusGeoLoc.setDescription(preferenceStore
                                .getString("lastCheckedInTime"));
                        locationDao.remove(lastCheckedInStatusGeoLoc);
                    }
                } else {
                    checkedInLocation = Html.fromHtml("<b>"
                            + getResources().getString(StringRes.cr_current_location) + "</b> "
                            + lastCheckedInGeoLocation.getName());
                    String desc = lastCheckedInGeoLocation.getDescription();
                    checkedInOutTime = Html.fromHtml("<b>"
                            + getResources().getString(StringRes.cr_check_in_time) + "</b> "
                            + (DeviceUtils.isNullOrEmpty(desc)
                                    ? getResources().getString(StringRes.not_available)
                                    : desc));
                }
            } else {
                // For a type other than 1, location and time come straight from preferences; an
                // empty stored time leaves the time blank instead of showing not available.
                PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
                checkedInLocation = Html.fromHtml("<b>"
                        + getResources().getString(StringRes.cr_current_location) + "</b> "
                        + preferenceStore.getString("lastCheckedInAddress"));
                String lastCheckedInTime = preferenceStore
                        .getString("lastCheckedInTime");
                checkedInOutTime = Html.fromHtml("<b>"
                        + getResources().getString(StringRes.cr_check_in_time) + "</b> "
                        + (DeviceUtils.isNullOrEmpty(lastCheckedInTime) ? "" : lastCheckedInTime));
            }
        } else {
            // Checked-out defaults: "last location: not available" and an empty time, which are
            // replaced only when the profile store has a current zone.
            checkedStatus = Html.fromHtml("<b>" + getResources().getString(StringRes.cr_status) + "</b> "
                    + getResources().getString(StringRes.cr_checked_out));
            checkedInLocation = Html.fromHtml("<b>"
                    + getResources().getString(StringRes.cr_last_location) + "</b> "
                    + getResources().getString(StringRes.not_available));
            checkedInOutTime = Html.fromHtml("");
            GeoZone currentGeoLocation = locationDao.getCurrent();
            if (currentGeoLocation != null) {
                checkedInLocation = Html
                        .fromHtml("<b>" + getResources().getString(StringRes.cr_last_location)
                                + "</b> " + currentGeoLocation.getName());
                checkedInOutTime = Html.fromHtml("<b>"
                        + getResources().getString(StringRes.cr_check_out_time) + "</b> "
                        + currentGeoLocation.getDescription());
            }
        }
    }

    /**
     * Writes the labels prepared by updateStatus, then rebuilds all map overlays. Status 1 with
     * type 1 draws the checked-in zone and nearby zones; any other case draws a marker at the
     * given location, which then must not be null.
     */
    public final void updateUI(Location location) {

        txtCheckedInStatus.setText(checkedStatus);
        txtCheckedInLocation.setText(checkedInLocation);
        txtCheckedInTime.setText(checkedInOutTime);
        // Old pins are dropped so that repeated calls, such as after a refresh, don't stack
        // overlays.
        if (!mapOverlays.isEmpty()) {
            mapOverlays.clear();
        }

        BalloonItemizedOverlay selectOverlay = null;
        //Add custom overlay only if current status is checked In.
        if (checkedInStatus == 1
                && checkedInType == 1) {
            ControlApplication app = (ControlApplication) getApplication();
            LocationDao locDao = app.getAccountService().getProfileStore();
            Map<String, GeoZone> geoLocationMap = locDao.getAll();
            Drawable drawable = this.getResources().getDrawable(ResourceIds.location_pin);
            // A missing zone recreates the activity and returns, which skips the pins, the
            // invalidate and the balloon step below.
            GeoZone checkedInLocation = geoLocationMap.get(checkedGroupId);
            if(checkedInLocation == null){
                // Recreating the activity if group id is not found in DB.
                recreate();
                return;
            }
            // Degrees scaled to microdegrees, for example 40.7128 becomes 40712800.
            int latitudeE6 = (int)(geoLatitude * 1E6);
            int longitudeE6 = (int)(geoLongitude * 1E6);
            GeoPoint point = new GeoPoint(latitudeE6, longitudeE6);
            mapView.getController().setCenter(point);
            
            //Adding overlay for to show actual check in geo fence
            CheckedInStatusOverlay overlay = new CheckedInStatusOverlay(drawable);
            OverlayItem overlayitem = new OverlayItem(point, checkedInLocation.getName(),
                    checkedInLocation.getAddress());
            
            overlay.addOverlay(overlayitem);
            mapOverlays.add(overlay);
            // Same point and title as the pin overlay above, plus the zone's range and id, which
            // BalloonItemizedOverlay receives for its balloon.
            selectOverlay = new BalloonItemizedOverlay(drawable, mapView, point, checkedInLocation.getRange(),
                    checkedInLocation.getId(), true, true, true);
            selectOverlay.addOverlay(new OverlayItem(point, checkedInLocation.getName(),
                    checkedInLocation.getAddress()));
            mapOverlays.add(selectOverlay);
            
            // Adding overlays for other geo locations around the checked in
           // geo location if they are within current map viewport 
            for (GeoZone geoLocation : geoLocationMap.values()) {
                // Ids are compared without regard to case. The viewport test runs after setCenter
                // on the checked-in point, so only zones visible around that zone get a pin.
                if (!geoLocation.getId().equalsIgnoreCase(checkedGroupId)
                        && isInMapViewPortRange(geoLocation)) {

                    int nextLatitudeE6 = (int) (geoLocation.getLatitude() * 1E6);
                    int nextLongitudeE6 = (int) (geoLocation.getLongitude() * 1E6);
                    int range = (int) (geoLocation.getRange());
                    GeoPoint nextLocationPoint = new GeoPoint(nextLatitudeE6, nextLongitudeE6);
                    Drawable drawable2 = getResources().getDrawable(ResourceIds.location_pin_failure);
                    BalloonItemizedOverlay nextOverlay = new BalloonItemizedOverlay(drawable2, mapView,
                            nextLocationPoint, range, geoLocation.getId(), true, false, true);
                    overlayitem = new OverlayItem(nextLocationPoint, geoLocation.getName(),
                            geoLocation.getAddress());
                    nextOverlay.addOverlay(overlayitem);
                    mapOverlays.add(nextOverlay);
                }
            }

            // Forces a redraw now that the overlay list has changed.
            mapView.invalidate();
        } else {
            final Drawable drawable = this.getResources().getDrawable(ResourceIds.marker);
            final GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            mapView.getController().setCenter(point);
            final OverlayRedrawHandler redrawHandler = new OverlayRedrawHandler();
            // The overlay is built on a worker thread because getCurrentAddress calls the
            // Geocoder, which can block. Changes to the overlay list and the map are posted back
            // to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    final CircularPinnedOverlay overlay = new CircularPinnedOverlay(drawable,
                            LocationMapActivity.this, point, 0);
                    OverlayItem overlayitem = new OverlayItem(point,
                            getString(StringRes.cr_current_location), getCurrentAddress(point));
                    overlay.addOverlay(overlayitem);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapOverlays.add(overlay);
                            mapController.animateTo(point);
                            // Sends what=1 with the map view as the object, so
                            // OverlayRedrawHandler can redraw after the new overlay is in the
                            // list.
                            Message msg = redrawHandler.obtainMessage(1, mapView);
                            redrawHandler.sendMessage(msg);
                        }
                    });
                }
            }.start();
        }
        
        // Bring the balloon of the checked-in location to the front.
        if(selectOverlay != null){
            selectOverlay.bringBalloonToFront();
        }

    }

    private boolean isInMapViewPortRange(GeoZone geoLocation) {
        /*
         * Compares the location against the map center and the current
         * latitude and longitude spans of the map.
         */
        
        int latitudeSpan = mapView.getLatitudeSpan();
        int longitudeSpan = mapView.getLongitudeSpan();
        GeoPoint center = mapView.getMapCenter();
        
        // Map spans and center are in microdegrees; dividing by 1E6 gives degrees, and dividing a
        // span by 2E6 gives half the span in degrees.
        double mapCenterLatitude = (center.getLatitudeE6() / 1E6);
        double mapCenterLongitude = (center.getLongitudeE6() / 1E6);
        
        // Example: center latitude 40.0 with a span of 20000 microdegrees gives 40.0 ± 0.01, so
        // the bounds are 39.99 to 40.01.
        double minLatitude = mapCenterLatitude - (latitudeSpan / 2E6);
        double maxLatitude = mapCenterLatitude + (latitudeSpan / 2E6);
        
        double minLongitude = mapCenterLongitude - (longitudeSpan / 2E6);
        double maxLongitude = mapCenterLongitude + (longitudeSpan / 2E6);
        
        // Strict comparisons, so a zone lying exactly on an edge counts as outside.
        if (minLatitude < geoLocation.getLatitude()
                && maxLatitude > geoLocation.getLatitude()
                && minLongitude < geoLocation.getLongitude()
                && maxLongitude > geoLocation.getLongitude())
            return true;
        else
            return false;
    }

    /**
     * Loads the check-in status and type from preferences. When both are 1, it also loads the id
     * and coordinates of the first profile-store zone. Any exception is logged, and the fields
     * keep whatever values were set before it.
     */
    public final void initialize() {
        try{
            ControlApplication app = (ControlApplication) getApplication();
            PreferenceStore2 pref = app.getAccountService().getPreferenceStore();
            LocationDao locDao = app.getAccountService().getProfileStore();
            checkedInStatus = pref.getInt("lastCheckedInStatus");
            checkedInType = pref.getInt("lastCheckedInType");
            // The time preference is chosen by type, not status: type 1 reads the check-in time
            // and any other type reads the check-out time.
            if (checkedInType == 1) {
                checkedInOutTime = Html.fromHtml(pref.getString("lastCheckedInTime"));
            } else {
                checkedInOutTime = Html.fromHtml(pref.getString("lastCheckedOutTime"));
            }
            if (checkedInStatus == 1
                    && checkedInType == 1) {
                GeoZone checkedLocation = locDao.getFirst();
                if (checkedLocation != null) {
                    checkedGroupId = checkedLocation.getId();
                    geoLatitude = checkedLocation.getLatitude();
                    geoLongitude = checkedLocation.getLongitude();
                } else {
                    Logger3.error(loggerName, "No checked-in GeoZone found in DB.");
                }
            }
        } catch(Exception ex){
            Logger3.warn(loggerName, ex, "Error initializing LocationMapActivity");
        }
    }

    /**
     * Returns the first address line of at most one reverse-geocoded result. If the point is null,
     * no address is found or the lookup throws, it returns the not-available string. It is called
     * from updateUI's worker thread.
     */
    final String getCurrentAddress(GeoPoint current) {
        String address = getString(StringRes.cr_not_available);
        if (current != null) {
            Geocoder geocoder = new Geocoder(this);
            try {
                List<Address> addresses = geocoder.getFromLocation(current.getLatitudeE6() / 1E6,
                        current.getLongitudeE6() / 1E6, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                Logger3.error(loggerName, e);
            }
        }

        return address;
    }

    public final void removeListeners() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One call removes the listener from both providers, since the same listener was
        // registered with each.
        if(mGpsListener != null)
            locationManager.removeUpdates(mGpsListener);
        // Cleared even when already null, so calling this again just skips the removeUpdates call.
        mGpsListener = null;
    }
    
    @Override
    public void finish(){
        //remove all the views from the activity 
        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        view.removeAllViews();
        //finish the activity 
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the permission request with RESULT_OK is handled; a cancelled result does nothing
        // here.
        if (LOCATION_PERMISSION_REQUEST_CODE == requestCode
                && Activity.RESULT_OK == resultCode) {
            // The permission activity reports its outcome in the "permission" boolean extra; a
            // missing extra counts as denied.
            boolean permissionGranted = data.getBooleanExtra("permission",
                    false);
            if (permissionGranted) {
                requestLocation(false);
            } else {
                // On denial, the rationale is shown and the activity closes instead of showing the
                // map without a location.
                PermissionManager.showRationale(Manifest.permission.ACCESS_FINE_LOCATION, this);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }
}
