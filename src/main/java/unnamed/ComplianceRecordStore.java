/*
 * Declares a store of compliance records named by a string, with an id and a value. It also holds
 * two shared lookup maps between integer ids and names.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface ComplianceRecordStore {
    /**
     * These interface constants are single static maps shared by every implementation and caller.
     * They stay mutable, and LinkedHashMap keeps entries in insertion order.
     */
    public static final Map<Integer, String> idToNameMap = new LinkedHashMap<>();
    public static final Map<String, Integer> nameToIdMap = new LinkedHashMap<>();

    String resolve(String key, String defaultIfNotFound);

    void clear();

    void remove(String name);

    void put(String name, String id, String value);

    List<String> getNames();
}
