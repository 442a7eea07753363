/*
 * Fragment that lists admin-defined locations. Geo zones from the profile store come first, sorted
 * by distance from the store's first zone, followed by WiFi networks parsed from XML entries named
 * WiFiLocations. onCreateView parses those entries into parameterMap, attaches an empty
 * LocationListAdapter and starts AdminLocationTask with this fragment. The static getAdapter and
 * getItems accessors expose the adapter and the item building to callers outside this class.
 * homeLocation is static, so every instance shares it; it is filled lazily from the profile store
 * and used as the fallback reference point for distance text.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.ActionRequestManifest;
import unnamed.AdminLocationTask;
import unnamed.GeoZone;
import unnamed.LayoutIds;
import unnamed.LocationItem;
import unnamed.LocationListAdapter;
import unnamed.Logger3;
import unnamed.ProfileStore;
import unnamed.StringResources4;
import unnamed.ViewIds3;
import unnamed.WifiNetwork;

public class AdminLocationFragment extends Fragment {
    private static final String TAG = AdminLocationFragment.class.getSimpleName();

	private LinearLayout rootLayout;
	private ListView locationList;
	private LocationListAdapter adapter;
	
	/**
	 * Once set to the profile store's first zone, it stays the same, because each method assigns
	 * it only while it is null.
	 */
	private static GeoZone homeLocation = null;
	/**
	 * Keyed by network id, so when several Parameter elements share an id, the one parsed last
	 * replaces the others.
	 */
	private Map<String, WifiNetwork> parameterMap = new HashMap<String, WifiNetwork>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        		
		rootLayout = (LinearLayout) inflater.inflate(LayoutIds.admin_locations_layout, null);
		locationList = (ListView) rootLayout.findViewById(ViewIds3.adminLocations);

		List<String> wifiLocations = ControlApplication.getInstance().getAccountService().getEntryStore().getNames("WiFiLocations");
		// With no entries, parsing is skipped and parameterMap keeps whatever it already held.
		if (wifiLocations != null && wifiLocations.size() > 0) {
			parseParameters(wifiLocations);
		}

		adapter = new LocationListAdapter(getActivity(), new ArrayList<>(), true);
		locationList.setAdapter(adapter);
		new AdminLocationTask(this, null).execute(new Void[]{null, null, null});
		
		return rootLayout;
	}

	private void parseParameters(List<String> wifiLocations) {
		// Cleared first, so the map holds only networks from the list passed in this call.
		parameterMap.clear();
		for (String wifiLocation : wifiLocations) {
			// A failure in one XML entry is logged at debug level and the loop moves on. Networks
			// already added from earlier entries, or from earlier Parameter elements in the same
			// entry, stay in the map.
			try {	
				NodeList parameters = ActionRequestManifest.parseXML(wifiLocation).getElementsByTagName("Parameter");
				for (int j=0 ; j< parameters.getLength(); j++) {
					Node node = parameters.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						WifiNetwork network = new WifiNetwork();
						NodeList params = ((Element)node).getElementsByTagName("param");
						for (int kk=0; kk<params.getLength(); kk++) {
							Node child = params.item(kk);
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								Element serverParameter = (Element) child;
								// Each param element's name attribute and text content become one
								// property of the network being built.
								network.setProperty(serverParameter.getAttribute("name"), serverParameter.getTextContent());
							}							
						}
						parameterMap.put(network.getId(), network);
					}		
				}				
			} catch (Exception e) {
				Logger3.debug(TAG, e.getMessage());
			}			
		}		
	}
	
    private List<LocationItem> buildItems() {
		ControlApplication app = ControlApplication.getInstance();
		Logger3.info(TAG, "Loading ProximityInfo to ViewList adapter.");
		ProfileStore ps = app.getAccountService().getProfileStore();
		// Sets the shared home location only on first use.
		if (homeLocation == null) {
			homeLocation = ps.getFirst();
		}
        
		List<LocationItem> result = new ArrayList<LocationItem>();
		Map<String, GeoZone> locations = ps.getAll();
		final GeoZone myLocation = ps.getFirst();
		// TreeSet treats a compare result of 0 as a duplicate. Zones at the same whole-meter
		// distance from myLocation, or with equal names when there is no origin, keep only the
		// first one added.
		TreeSet<GeoZone> sortedLocations = new TreeSet<GeoZone>(new AdminLocationFragment$1(this, myLocation));
		sortedLocations.addAll(locations.values());
		for (GeoZone zone : sortedLocations) {
			// Zones get type code 1 and WiFi networks get 2. All WiFi items come after all zones,
			// in HashMap iteration order, which is unspecified.
			LocationItem item = new LocationItem(0, zone.getName(), zone.getId(), zone.getDescription(), zone.getLatitude(),
					zone.getLongitude(), 1);
			item.setSubtitle(zone.getAddress());
			result.add(item);
		}
		for (WifiNetwork network : parameterMap.values()) {
			LocationItem item = new LocationItem(0, network.getName(), network.getId(), 2);
			item.setSubtitle(network.getName());
			result.add(item);
		}
		
		return result;
	}
	
	/**
	 * Measures from the device's last known location if there is one, and otherwise from
	 * homeLocation. Returns null only when neither exists.
	 */
	private static String buildDistanceText(double lat, double lon) {
		String distanceText = null;
		long distanceInMiles = 0L;
		float[] results = new float[3];
		Location current = ControlApplication.getInstance().getLicenseService().getLastKnownLocation();
		String milesText = ControlApplication.getInstance().getResources().getString(StringResources4.miles);
		String mileText = ControlApplication.getInstance().getResources().getString(StringResources4.mile);
		if (current != null) {
			Location.distanceBetween(lat, lon, current.getLatitude(), current.getLongitude(), results);
			// 0.000621371 converts meters to miles before rounding. For example, 2414 m gives
			// 1.49999, which rounds to 1 and reads "1 mile"; 2500 m gives 1.553, which rounds to 2
			// and reads "2 miles".
			distanceInMiles = Math.round(results[0] * 0.000621371);

			// 0 and values above 1 use the plural text; only exactly 1 uses the singular.
			if (distanceInMiles == 0L) {
				distanceInMiles = 0L;
				distanceText = distanceInMiles + " " + milesText;
			} else if (distanceInMiles > 1L) {
				distanceText = distanceInMiles + " " + milesText;
			} else {
				distanceText = distanceInMiles + " " + mileText;
			}
		} else {
			// Without a device fix, this loads the home zone here if buildItems has not set it
			// yet.
			if (homeLocation == null) {
				homeLocation = ControlApplication.getInstance().getAccountService().getProfileStore().getFirst();
			}
			if (homeLocation == null) {
				// No location could be found here.
				distanceText = null;
			} else {
				Location.distanceBetween(lat, lon, homeLocation.getLatitude(), homeLocation.getLongitude(), results);
				
				distanceInMiles = Math.round(results[0] * 0.000621371);
				
				if (distanceInMiles == 0L) {
					distanceInMiles = 0L;
					distanceText = distanceInMiles + " " + milesText;
				} else if (distanceInMiles > 1L) {
					distanceText = distanceInMiles + " " + milesText;
				} else {
					distanceText = distanceInMiles + " " + mileText;
				}
			}
		}
		return distanceText;
	}
	
	/**
	 * The static accessors let code outside the class reach the adapter and rebuild the item list
	 * for a given fragment.
	 */
	public static LocationListAdapter getAdapter(AdminLocationFragment fragment) {
		return fragment.adapter;
	}
	
	public static GeoZone getHomeLocation() {
		return homeLocation;
	}

	public static String formatDistance(double lat, double lon) {
		return AdminLocationFragment.buildDistanceText(lat, lon);
	}
	
	public static List getItems(AdminLocationFragment fragment) {
		return fragment.buildItems();
	}
}
