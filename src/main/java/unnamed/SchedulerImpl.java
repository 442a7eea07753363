/*
 * Turns a coordinate string into a PostalAddress by asking the platform Geocoder for one match and
 * copying its fields, with empty strings for any field the match lacks.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the postal address of a place with the platform geocoder. The key is
 * "latitude,longitude" in decimal degrees; a malformed key, no geocoder or no match gives null.
 */
public class SchedulerImpl implements AddressLookup {

    private static final String TAG = SchedulerImpl.class.getSimpleName();

    @Override
    public PostalAddress find(String key) {
        if (key == null || !Geocoder.isPresent()) {
            return null;
        }
        // A key such as "12.5, 3.4" gives two parts, and trim() drops the space; "1,2,3" gives
        // three and is rejected.
        String[] parts = key.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            // With maxResults 1, only the first match is requested.
            List<Address> addresses = new Geocoder(ControlApplication.getInstance(), Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address found = addresses.get(0);
            PostalAddress address = new PostalAddress();
            address.setName(nonNull(found.getFeatureName()));
            address.setAddress(nonNull(found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : null));
            address.setCity(nonNull(found.getLocality()));
            address.setCountry(nonNull(found.getCountryName()));
            address.setZip(nonNull(found.getPostalCode()));
            address.setState(nonNull(found.getAdminArea()));
            address.setDistrict(nonNull(found.getSubAdminArea()));
            address.setRegion(nonNull(found.getSubLocality()));
            address.setEnabled(true);
            return address;
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Address lookup failed for ", key);
            return null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
