package unnamed;

import java.util.List;

/**
 * The stored applicability of persona policies: for each policy id, the time windows and
 * locations (type and value) it applies to. PolicyApplicabilityStore keeps it in the database.
 */
public interface NameRegistry {
    /** The day codes of the time windows: bit value to day name and back (filled by the store). */
    java.util.Map<Integer, String> idToNameMap = new java.util.HashMap<Integer, String>();

    java.util.Map<String, Integer> nameToIdMap = new java.util.HashMap<String, Integer>();

    void put(String type, String name, String policyId);

    void clear();

    /** The id of the policy stored for this type and value, or null. */
    String resolve(String type, String name);

    /** The ids of all policies that have an applicability stored. */
    List<String> getNames();

    void remove(String policyId);

    /** The data stored for this type ("time" or "location") under the policy id, or null. */
    default String getString(String type, String policyId) {
        return resolve(type, policyId);
    }
}
