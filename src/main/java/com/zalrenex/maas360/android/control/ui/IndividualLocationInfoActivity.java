/*
 * Shows one geo zone's check-in state on a map screen. onCreate looks up the zone by the "Id"
 * extra and fills the status, location and time labels right away, and onResume then chooses
 * between a map view and a Wi-Fi view. When the zone yields a coordinate, onResume centers the
 * map, initialize copies the last check-in values from the preference store (the zone's own
 * address and description override them), updateStatus turns them into text fields, and
 * updateUI(true) draws the zone pin. Without a coordinate, updateUI(false) hides the map and shows
 * the Wi-Fi SSID instead.
 */
package com.zalrenex.maas360.android.control.ui;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.BalloonItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.slidingmenu.lib.app.SlidingMapActivity;

import java.util.List;

import unnamed.DeviceUtils;
import unnamed.DrawableResources2;
import unnamed.GeoZone;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * IndividualLocationInfoActivity class for CheckInLocation,
 * CheckOutLocation module.
 */
public class IndividualLocationInfoActivity extends SlidingMapActivity {

    public static String prevFragmentName;
    Handler handler;
    MapController mapController;
    MapView mapView;
    List<Overlay> mapOverlays;
    /**
     * Zone id from the "Id" extra; used for both zone lookups and compared with statusId to decide
     * whether this zone is the one last checked into.
     */
    String proximityId;
    /**
     * Set to the loading text in onCreate, then replaced by updateStatus; checkedTime keeps its
     * earlier value when updateStatus finds no check-out time.
     */
    String status = "";
    String checkedTime = "";
    String checkedAddr = "";
    String currentLocationAddress;
    /**
     * 0 for a Wi-Fi entry and 1 for a location zone, as set in initialize; updateUI draws a pin
     * only for 1.
     */
    int locationType;
    String checkedInTime;
    String checkedOutTime;
    String checkedInAddress;
    String checkedGroupId;
    int checkedInRange;
    /**
     * Read from "lastCheckedInStatus"; both updateStatus and updateUI treat 1 as checked in.
     */
    int checkedInStatus;
    private LinearLayout individualStatus;
    private GeoZone myGeoLocation;
    private String statusId;
    /**
     * From the boolean "type" extra, false when absent; in the Wi-Fi view it decides which of the
     * two Wi-Fi icons stays visible.
     */
    private boolean currentItemCheckedInStatus;
    private String wifiSSID;
    private ImageView wifiIcon;
    private ImageView wifiIconDisabled;
    private TextView wifiTitle;
    private static final String loggerName = IndividualLocationInfoActivity.class
            .getSimpleName();
    public static final float MIN_DIST = 0;
    public static final long MIN_TIME = 1200;

    /**
     * Starting zoom applied in onCreate; the built-in zoom controls let the user change it
     * afterwards.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        disableSliding();

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.individual_location_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        proximityId = getIntent().getStringExtra("Id");
        currentItemCheckedInStatus = getIntent().getBooleanExtra(
                "type", false);
        ControlApplication controlApplication = (ControlApplication) getApplication();
        // Null when no zone matches the id. Later uses of myGeoLocation either check for that or
        // run only after getCurrentGeoPoint returned a point, which needs a zone.
        myGeoLocation = controlApplication
                .getAccountService().getGeoZoneManager().getGeoZone(proximityId);
        mapView = (MapView) findViewById(ViewIds3.mapview);
        wifiSSID = getIntent().getStringExtra("SSID");
        wifiIcon = (ImageView) findViewById(ViewIds3.wifiIconLarge);
        wifiTitle = (TextView) findViewById(ViewIds3.wifi_title);
        wifiIconDisabled = (ImageView) findViewById(ViewIds3.wifiIconLargeDisabled);
        individualStatus = (LinearLayout) findViewById(ViewIds3.individual_status);
        status = getResources().getString(StringResources4.cr_loading);
        // Id of the zone last checked into; updateStatus reports checked in only when it equals
        // proximityId.
        statusId = controlApplication.getAccountService()
                .getPreferenceStore()
                .getString("lastCheckedInStatusID");

        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.setZoom(DEFAULT_ZOOM_LEVEL);
        mapOverlays = mapView.getOverlays();
        // This local TextView hides the status String field for the rest of onCreate, so the
        // setText calls below change only the view.
        TextView status = (TextView) findViewById(ViewIds3.location_status);
        TextView locationInfo = (TextView) findViewById(ViewIds3.location_info);
        TextView checkedTime = (TextView) findViewById(ViewIds3.location_checkedTime);

        if (myGeoLocation != null) {

            // Zone type 1 reads as checked in; any other value reads as checked out.
            status.setText(Html.fromHtml("<b>"
                    + getResources().getString(StringResources4.cr_status)
                    + "</b> "
                    + " "
                    + (myGeoLocation.getType() == 1 ? getResources().getString(
                            StringResources4.cr_checked_in) : getResources()
                            .getString(StringResources4.cr_checked_out))));

            locationInfo.setText(Html.fromHtml("<b>"
                    + getResources().getString(StringResources4.cr_location)
                    + "</b>  "
                    + myGeoLocation.getName()));

            GeoZone currentGeoLocation = controlApplication.getAccountService()
                    .getGeoZoneManager().getCurrentGeoZone();
            // The time label says check-in time only when the current zone is this same zone; with
            // no current zone or a different one it says check-out time. Under either label the
            // value is the zone's description, or the not-available text when that is null.
            int msgId = StringResources4.cr_check_in_time;
            if (currentGeoLocation == null
                    || !currentGeoLocation.getId().equals(
                            myGeoLocation.getId())) {
                msgId = StringResources4.cr_check_out_time;
            }
            String checkedTimeText = myGeoLocation.getDescription() == null ? getResources()
                    .getString(StringResources4.not_available) : myGeoLocation
                    .getDescription();

            checkedTime.setText(Html.fromHtml("<b>"
                    + getResources().getString(msgId) + "</b>  "
                    + checkedTimeText));

        } else {
            // No zone for this id: report checked out and hide the location and time rows.
            status.setText(Html.fromHtml("<b>"
                    + getResources().getString(StringResources4.cr_status)
                    + "</b>  "
                    + getResources().getString(StringResources4.cr_checked_out)));
            locationInfo.setVisibility(View.GONE);
            checkedTime.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back and returning true marks the item handled; any other item
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * isRefresh true means a coordinate was found: hide the Wi-Fi views and rebuild the map
     * overlays. false hides the status panel and the map, leaving one Wi-Fi icon and the SSID.
     */
    private void updateUI(boolean isRefresh) {

        if (isRefresh) {
            wifiIcon.setVisibility(View.GONE);
            wifiIconDisabled.setVisibility(View.GONE);
            wifiTitle.setVisibility(View.GONE);
            // Cleared on each refresh so that repeated onResume calls don't stack duplicate pins.
            if (!mapOverlays.isEmpty()) {
                mapOverlays.clear();
            }

            // A pin is drawn only for a checked-in location zone (status 1 and type 1); otherwise
            // the map stays centered with no overlay.
            if (checkedInStatus == 1) {
                if (locationType == 1) {
                    Drawable currentMarker = getResources().getDrawable(
                            DrawableResources2.location_pin_failure);
                    // GeoPoint takes microdegrees: 51.5 degrees times 1E6 gives 51500000, and the
                    // int cast truncates any fraction toward zero.
                    int centerLat = (int) (myGeoLocation.getLatitude() * 1E6);
                    int centerLog = (int) (myGeoLocation.getLongitude() * 1E6);

                    GeoPoint centerPoint = new GeoPoint(centerLat,
                            centerLog);
                    BalloonItemizedOverlay overlay = new BalloonItemizedOverlay(
                            currentMarker,
                            mapView,
                            centerPoint,
                            myGeoLocation.getRange(),
                            myGeoLocation.getId(),
                            true,
                            true,
                            false);

                    OverlayItem centerOverlayItem = new OverlayItem(
                            centerPoint, myGeoLocation.getName(),
                            myGeoLocation.getAddress());
                    overlay.addOverlay(centerOverlayItem);
                    mapOverlays.add(overlay);
                }

            }
            // Forces the map to redraw so that the overlay change appears.
            mapView.invalidate();
        } else {
            individualStatus.setVisibility(View.GONE);
            // When checked in, the enabled icon stays and the disabled one is hidden; otherwise
            // the reverse.
            if (currentItemCheckedInStatus) {
                wifiIconDisabled.setVisibility(View.GONE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
            wifiTitle.setText(wifiSSID);
            mapView.setVisibility(View.GONE);

        }
    }

    /**
     * Loads the last check-in values from preferences. When the zone exists, its address and
     * description replace the stored address and both times, and the type becomes location. Any
     * exception is logged and swallowed, leaving whatever fields were set before it.
     */
    private void initialize() {
        try {
            ControlApplication mControlApplication = (ControlApplication) getApplication();
            PreferenceStore2 prefs = mControlApplication.getAccountService()
                    .getPreferenceStore();

            GeoZone currentLocation = mControlApplication.getAccountService()
                    .getGeoZoneManager().getGeoZone(this.proximityId);

            checkedInStatus = prefs.getInt("lastCheckedInStatus");
            locationType = 0; // wificonst value to identifier wifi type;

            checkedInAddress = prefs.getString("lastCheckedInAddress");
            checkedInTime = prefs.getString("lastCheckedInTime");
            checkedOutTime = prefs.getString("lastCheckedOutTime");

            if (currentLocation != null) {
                checkedInRange = prefs.getInt("lastCheckedInRange");
                checkedGroupId = prefs.getString("Id");
                checkedInAddress = currentLocation.getAddress();
                locationType = 1; // const value to identifier location
                                  // type;
                checkedInTime = currentLocation.getDescription();
                checkedOutTime = currentLocation.getDescription();

            }

        } catch (Exception e) {
            Logger3.error(loggerName, e,
                    "Erro initializing LocationMapActivity");
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Computed on every resume; a null point means no zone or no usable coordinate, which
        // selects the Wi-Fi view.
        GeoPoint geoPoint = getCurrentGeoPoint();
        if (geoPoint != null) {
            mapView.getController().setCenter(geoPoint);
           
            // Order matters: initialize fills checkedInStatus and locationType, updateStatus reads
            // them, and updateUI(true) uses them to decide on the pin.
            initialize();
            updateStatus();
            updateUI(true);
        } else {
            updateUI(false);
        }

    }

    /**
     * Returns null when the zone is missing, when toLocation returns null or when the conversion
     * throws; otherwise returns the zone's coordinate in microdegrees.
     */
    private GeoPoint getCurrentGeoPoint() {
        Location location = null;
        GeoPoint geoPoint = null;
        if (myGeoLocation != null) {
            location = myGeoLocation.toLocation();
            if (location != null) {
                try {
                    int currentLatitude = (int) (location.getLatitude() * 1E6);
                    int currentLongitude = (int) (location.getLongitude() * 1E6);

                    geoPoint = new GeoPoint(currentLatitude, currentLongitude);
                } catch (Exception e) {
                    geoPoint = null;
                }
            }
        }
        return geoPoint;
    }

    /**
     * Checked in needs both status 1 and statusId equal to proximityId (TextUtils.equals also
     * treats two nulls as equal). For example, status 1 with statusId "A" and proximityId "B"
     * takes the checked-out branch, where the time text changes only for a non-empty check-out
     * time and the address falls back to not-available when empty.
     */
    private void updateStatus() {

        if (checkedInStatus == 1 && TextUtils.equals(statusId, proximityId)) {
            status = getString(StringResources4.cr_status) + " "
                    + getString(StringResources4.cr_checked_in);
            checkedTime = getString(StringResources4.cr_check_in_time) + " "
                    + checkedInTime;
            checkedAddr = getString(StringResources4.cr_checked_in_location)
                    + " " + checkedInAddress;
        } else {
            status = getString(StringResources4.cr_status) + " "
                    + getString(StringResources4.cr_checked_out);
            if (DeviceUtils.isNotEmpty(checkedOutTime)) {
                checkedTime = getString(StringResources4.cr_check_out_time)
                        + " " + checkedOutTime;
            }
            if (DeviceUtils.isNullOrEmpty(checkedInAddress)) {
                checkedAddr = getString(StringResources4.cr_last_checked_in_location)
                        + " " + getString(StringResources4.cr_not_available);
            } else {
                checkedAddr = getString(StringResources4.cr_last_checked_in_location)
                        + " " + checkedInAddress;
            }
        }
    }

    /**
     * MapActivity asks this whether a route is displayed; this screen reports none.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

}
