/*
 * Looks up the country code for a Location with the Google Maps Geocoding web service on a
 * background thread, then stores the result on the main thread. detectCountry sends the
 * coordinates as the latlng parameter, parses the JSON reply and returns the short_name of the
 * first address component whose first type is "country", or null on any failure.
 * handleCountryResult records the time and the coordinates in the preference store. When the code
 * differs from the license service's stored country, it also saves the code, updates the license
 * service and broadcasts DEVICE_NETWORK_STATE_UPDATE.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeocodingTask extends AsyncTask<Location, Void, String> {
    private final String TAG = getClass().getSimpleName();
    private ControlApplication application;
    /**
     * Set in detectCountry and read in handleCountryResult, so handleCountryResult depends on
     * detectCountry having run first, as AsyncTask does for doInBackground before onPostExecute.
     */
    Location location ;
    
    @Override
    protected String doInBackground(Location... locations) {
        // Runs off the main thread with the locations given to execute.
        return detectCountry(locations);
    }
    
    @Override
    protected void onPostExecute(String country2) {
        // Runs on the main thread with the value detectCountry returned, null included.
        handleCountryResult(country2);
    }
    
    public ReverseGeocodingTask(ControlApplication application){
        this.application = application;
    }
    
    protected String detectCountry(Location... locations) {
        Logger3.info(TAG, "Determining current country for regional MaaS360 Enterprise Gateways using Reverse geocoding");
        // Only the first location is used, and it is read before the try block.
        location = locations[0];
        
        // Example: latitude 12.5 and longitude -3.25 give "12.5,-3.25".
        String latlonStr = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        String countryCode = null;
        try {
            // The builder percent-encodes the parameter value when build is called, so the comma
            // is sent as %2C.
            URIBuilder uriBuilder = new URIBuilder("https://maps.googleapis.com/maps/api/geocode/json");
            uriBuilder.addParameter("latlng", latlonStr);
            HttpGet request = new HttpGet(uriBuilder.build());
            // A new client is created for each lookup.
            PoolingHttpClient client = new PoolingHttpClient();
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 reply is read; any other status is logged, and null is returned at the
            // end.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String result = sb.toString();
                JSONObject jObject = new JSONObject(result);
                JSONArray results = jObject.getJSONArray("results");
                // An empty results array makes getJSONObject throw a JSONException, which the
                // catch below turns into a null result.
                JSONObject mainResult = results.getJSONObject(0);
                JSONArray addressComponents = mainResult.getJSONArray("address_components");
                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONObject component = addressComponents.getJSONObject(i);
                    JSONArray types = component.getJSONArray("types");
                    // Only the first type of each component is checked: ["country", "political"]
                    // matches, but ["political", "country"] would not.
                    if ("country".equals(types.getString(0))) {
                        countryCode = component.getString("short_name");
                        return countryCode;
                    }
                }
                // Reached when no component matched, in which case countryCode is still null.
                return countryCode;
            } else {
                //response does not contain an http 200 status code
                Logger3.warn(TAG, "Received http error in reverse geocoding API call to determine country code: " + statusCode);
            }
        } catch (Exception exc) {
            // Network, stream and JSON failures all end here and the method returns null.
            Logger3.error(TAG, exc, "Exception in Reverse Geocoding API call to determine current country");
        }
        return countryCode;
    }

    protected void handleCountryResult(String country) {
        // A null or empty code skips every update below, timestamp included.
        if (!TextUtils.isEmpty(country)) {
            Logger3.info(TAG, "Current country determined using Reverse Geocoding: ", country);
            PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
            // The time is stored even when the country has not changed, so it marks the last
            // successful lookup.
            preferenceStore.putLong("location.sanitize.lastKnownGPSLocationCountryTime", System.currentTimeMillis());
            /* Store current latitude and longitude used for this reverse geocoding call */
            preferenceStore.putDouble("reverseGeocodingLastUsedLatitude", location.getLatitude());
            // These coordinates come from the location field set during detectCountry.
            preferenceStore.putDouble("reverseGeocodingLastUsedLongitude", location.getLongitude());
            
            // Only a change from the stored country updates the stored value and sends the
            // broadcast.
            if (!country.equals(application.getLicenseService().getStoredCountry())) {
                preferenceStore.updateString("location.sanitize.lastKnownGPSLocationCountry", country);
                application.getLicenseService().setCountry(country);
                Event event = Event.DEVICE_NETWORK_STATE_UPDATE;
                Intent intent = BroadcastIntents.create(event);
                Logger3.info(TAG, "Country changed. Sending event broadcast for SDK : " + event.toString());
                // The event intent goes out through the application context after the license
                // service already holds the new country.
                application.sendBroadcast(intent);
            }
        }
    }

}
