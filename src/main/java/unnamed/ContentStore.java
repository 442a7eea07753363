/*
 * Declares a store of GatewayInfo entries that can also take raw ContentValues, by key or as a new
 * row. It gains onStart and onStop from Lifecycle. Single entries are found by key or as the
 * active entry, and whole lists as all entries or pending ones.
 */
package unnamed;

import android.content.ContentValues;

import java.util.List;

public interface ContentStore extends Lifecycle {
    String getValueByKey(String key);

    void insertValues(ContentValues values);

    void insertEntry(GatewayInfo entry);

    void updateValues(String key, ContentValues values);

    void insertEntries(List<GatewayInfo> entries);

    void setEnabled(boolean enabled);

    GatewayInfo getEntryByKey(String key);

    List<GatewayInfo> getEntries();

    List<GatewayInfo> getPendingEntries();

    GatewayInfo getActiveEntry();

    void clear();

    void refresh();

    /**
     * Stores the whole list in one call by delegating to insertEntries.
     */
    default void saveGateways(List<GatewayInfo> gateways) {
        insertEntries(gateways);
    }

    /** The gateway with this id, or null (see getEntryByKey). */
    default GatewayInfo getGateway(String gatewayId) {
        return getEntryByKey(gatewayId);
    }
}
