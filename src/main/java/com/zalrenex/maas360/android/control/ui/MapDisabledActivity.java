/*
 * Shows the user's check-in status and a plain list of known locations in place of a map. onCreate
 * builds the views with an empty adapter and starts a LoadItemsTask, while the two static methods
 * hand back the list that canFinish builds. canFinish merges geo zones from the profile store with
 * Wi-Fi networks parsed from XML strings in the account settings. onResume reloads the last
 * check-in values from the preference store and writes them into the status and location text
 * views, so loadCheckedInInfo must run before updateStatusViews.
 */
package com.zalrenex.maas360.android.control.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.ActionRequestManifest;
import unnamed.ContainerActivity;
import unnamed.DeviceUtils;
import unnamed.GeoZone;
import unnamed.LayoutIds;
import unnamed.LoadItemsTask;
import unnamed.LocationItem;
import unnamed.LocationListAdapter;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.ProfileStore;
import unnamed.StringResources4;
import unnamed.ViewIds3;
import unnamed.WifiNetwork;

public class MapDisabledActivity extends ContainerActivity {

    private String              logTag        = MapDisabledActivity.class.toString();
    int                         checkedInStatus;
    int                         checkedInType;
    String                      checkedInAddress;
    String                      checkedInTime;
    String                      checkedOutTime;
    TextView                    statusView, locationView;
    ListView                    locationList;
    String                      statusText;
    public LocationListAdapter  adapter;
    /**
     * Keyed by network id and kept between loads; parseWifiLocations clears it only when the
     * settings list has entries, so an empty or missing list leaves the previous networks in
     * place.
     */
    private Map<String, WifiNetwork> wifiLocations = new HashMap<String, WifiNetwork>();

    // Lets the background loading task build the location list
    public static List loadLocationItems(MapDisabledActivity activity) {
        // Returns the same list as fetchLocationList; both simply call canFinish on the given
        // activity.
        return activity.canFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.map_disabled_activity_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        statusView = (TextView) findViewById(ViewIds3.status);
        locationView = (TextView) findViewById(ViewIds3.checkin_location);
        locationList = (ListView) findViewById(ViewIds3.adminLocations);
        adapter = new LocationListAdapter(this, new ArrayList<LocationItem>(), false);
        locationList.setAdapter(adapter);

        // The adapter starts empty here, so the list shows nothing until items are supplied from
        // outside onCreate.
        new LoadItemsTask(this, null).execute(new Void[]{null, null, null});
    }

    /**
     * Loads the list for LoadItemsTask, which runs outside this class.
     */
    public static List<LocationItem> fetchLocationList(MapDisabledActivity activity) {
        return activity.canFinish();
    }

    /**
     * Geo zones come first, sorted by the comparator below, then one entry per Wi-Fi network;
     * zones get type 1 and networks type 2, the same value loadCheckedInInfo tests to pick a Wi-Fi
     * address.
     */
    private List<LocationItem> canFinish() {
        ControlApplication application = ControlApplication.getInstance();

        Logger3.info(logTag, "Loading ProximityInfo to ViewList adapter.");
        ProfileStore profileStore = application.getAccountService().getProfileStore();
        List<LocationItem> locations = new ArrayList<LocationItem>();
        Map<String, GeoZone> gzones = profileStore.getAll();
        List<String> profileLocations = application.getAccountService().getSettings()
                .getStringList("WiFiLocations");
        if (profileLocations != null && profileLocations.size() > 0) {
            parseWifiLocations(profileLocations);
        }

        // The first stored zone is the reference point for sorting; when there is none, zones are
        // sorted by name.
        final GeoZone zone = profileStore.getFirst();
        // Because this is a TreeSet, a zone that compares equal to one already added is dropped.
        // Two zones with the same name (no reference zone), the same distance, or any zone whose
        // comparison throws (result 0) appear only once.
        Set<GeoZone> zoneSet = new TreeSet<GeoZone>(new Comparator() {
            public int compare(Object lhs, Object rhs) {
                return compareLocations((GeoZone) lhs, (GeoZone) rhs);
            }

            public int compareLocations(GeoZone lhs, GeoZone rhs) {
                int distToLHS = 0;
                try {
                    if (zone == null) {
                        distToLHS = lhs.getName().compareTo(rhs.getName());
                    } else {
                        // The distances are compared as floats, so 10.9 m against 10.4 m keeps
                        // both zones, ordered nearest first.
                        distToLHS = Float.compare(distanceTo(lhs.getLatitude(), lhs.getLongitude(), zone), distanceTo(
                                rhs.getLatitude(), rhs.getLongitude(), zone));
                    }
                } catch (Exception e) {
                    // This is to ignore the exception. Nothing to do.
                }
                return distToLHS;
            }

            // Location.distanceBetween writes the distance in metres to results[0] and bearings to
            // later slots, hence the array of three. For example, two points about 100 m apart
            // yield roughly 100.0f.
            private float distanceTo(double lat, double lng, GeoZone curLoc) {
                float[] results = new float[3];
                if (curLoc == null) {
                    return 0;
                }
                Location.distanceBetween(lat, lng, curLoc.getLatitude(), curLoc.getLongitude(), results);
                return results[0];
            }

        });

        zoneSet.addAll(gzones.values());
        for (GeoZone geozone : zoneSet) {
            LocationItem item =
                    new LocationItem(0, geozone.getName(), geozone.getId(),
                            geozone.getDescription(), geozone.getLatitude(), geozone.getLongitude(), 1);
            item.setAddress(geozone.getAddress());
            locations.add(item);
        }
        // Networks are added in the HashMap's iteration order, so their order in the list is not
        // defined.
        for (WifiNetwork wifiNetwork : wifiLocations.values()) {
            LocationItem item = new LocationItem(0, wifiNetwork.getName(), wifiNetwork.getId(), 2);
            item.setAddress(wifiNetwork.getName());
            locations.add(item);
        }

        return locations;

    }

    /**
     * The stored address is replaced by the first zone's name, or by the "not available" text when
     * there is no zone, unless the last check-in type is 2, which restores the stored address. For
     * example, type 1 with a zone named Office shows Office. Any exception is logged and leaves
     * the fields as they were.
     */
    private void loadCheckedInInfo() {
        try {
            ControlApplication app = (ControlApplication) getApplication();
            PreferenceStore2 store = app.getAccountService().getPreferenceStore();
            ProfileStore profileStore = app.getAccountService().getProfileStore();
            checkedInStatus = store.getInt("lastCheckedInStatus");
            checkedInType = store.getInt("lastCheckedInType");
            checkedInAddress = store.getString("lastCheckedInAddress");
            checkedInTime = store.getString("lastCheckedInTime");
            checkedOutTime = store.getString("lastCheckedOutTime");
            GeoZone zone = profileStore.getFirst();
            if (zone != null) {
                checkedInAddress = zone.getName();
            } else {
                checkedInAddress = getResources().getString(StringResources4.cr_not_available);
            }
            if (checkedInType == 2) {
                checkedInAddress = store.getString("lastCheckedInAddress");
            }

        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCheckedInInfo();
        updateStatusViews();
    }

    /**
     * Status reads "<checked in text>@<time>" when status is 1; otherwise it reads the checked-out
     * text, with "@<time>" added only when a checkout time exists. The location line uses "last
     * checked in" wording unless the user is currently checked in.
     */
    private void updateStatusViews() {
        if (checkedInStatus == 1) // Checked IN
        {
            statusText = getResources().getString(StringResources4.cr_checked_in) + "@" + checkedInTime;
        } else {
            statusText = getResources().getString(StringResources4.cr_checked_out);
            if (DeviceUtils.isNotEmpty(checkedOutTime)) {
                statusText = statusText + "@" + checkedOutTime;
            }
        }
        if (statusText != null) {
            statusView.setText(statusText);
        }

        if (checkedInStatus == 1) {
            locationView.setText(this.getString(StringResources4.cr_checked_in_location) + " " + checkedInAddress);
        } else if (DeviceUtils.isNullOrEmpty(checkedInAddress)) {
            locationView.setText(this.getString(StringResources4.cr_last_checked_in_location) + " " +
                    this.getString(StringResources4.cr_not_available));
        } else {
            locationView.setText(this.getString(StringResources4.cr_last_checked_in_location) + " " + checkedInAddress);
        }
    }

    /**
     * Each string is parsed as its own XML document, and every Parameter element becomes one
     * WifiNetwork whose properties come from its param children (name attribute → text). A later
     * network with the same id replaces an earlier one. A string that fails to parse is logged and
     * skipped, while networks already taken from it stay in the map.
     */
    private void parseWifiLocations(List<String> wifiLocs) {
        wifiLocations.clear();
        for (String wifi : wifiLocs) {
            try {
                NodeList nodeList = ActionRequestManifest.parseXML(wifi).getElementsByTagName("Parameter");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;
                        WifiNetwork wifiNetwork = new WifiNetwork();
                        NodeList params = elem.getElementsByTagName("param");
                        for (int j = 0; j < params.getLength(); j++) {
                            Node prop = params.item(j);
                            if (prop.getNodeType() == Node.ELEMENT_NODE) {
                                Element param = (Element) prop;
                                wifiNetwork.setProperty(param.getAttribute("name"),
                                        param.getTextContent());
                            }
                        }
                        wifiLocations.put(wifiNetwork.getId(), wifiNetwork);
                    }
                }
            } catch (Exception e) {
                Logger3.debug(logTag, e.getMessage());
            }
        }
    }
}
