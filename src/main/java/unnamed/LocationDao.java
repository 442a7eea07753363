/*
 * Declares a store of GeoZone values keyed by string, with a first and a current zone. Its three
 * default methods are plain aliases for getByKey, getCurrent and getAll.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface LocationDao {
    GeoZone getByKey(String key);

    Map<String, GeoZone> getAll();

    void add(GeoZone geoLocation);

    void addAll(List<GeoZone> values);

    GeoZone getFirst();

    void remove(GeoZone value);

    GeoZone getCurrent();

    void clear();

    default GeoZone getGeoZone(String id) {
        return getByKey(id);
    }

    default GeoZone getCurrentGeoZone() {
        return getCurrent();
    }

    default Map<String, GeoZone> getAccounts() {
        return getAll();
    }
}
