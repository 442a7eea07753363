package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Locations are looked up by string key, or taken as the first or current entry.
 */
public interface LocationDao {
    GeoLocation getByKey(String key);

    Map<String, GeoLocation> getAll();

    void add(GeoLocation geoLocation);

    void addAll(List<GeoLocation> values);

    GeoLocation getFirst();

    void remove(GeoLocation value);

    GeoLocation getCurrent();

    void clear();
}
