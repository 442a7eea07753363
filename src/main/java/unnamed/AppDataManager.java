/*
 * Declares the store of AppStoreItem records and the string keys and values tied to them. Items
 * are looked up by package name, id, key, prefix or name, or by a state group such as pending,
 * expired, deleted, failed, synced, active or recent. Items are added, updated or deleted one at a
 * time, and values are put by package name with an AppTag. setRange records a start and end time
 * as longs, while getRange returns that range as a pair of Strings.
 */
package unnamed;

import android.util.Pair;

import java.util.List;
import java.util.Set;

/**
 * Most lookups return lists of AppStoreItem. Single items are found by package name or id, and keys
 * by name.
 */
public interface AppDataManager {
	List<AppStoreItem> getAllEnabled();

	List<AppStoreItem> getAllItems();

	AppStoreItem findItem(String packageName);
	
	List<AppStoreItem> getItemsByKey(String key);
	
	List<AppStoreItem> getPending();

	List<AppStoreItem> getExpired();

	List<AppStoreItem> getDeleted();

	List<AppStoreItem> getFailed();

	List<AppStoreItem> getSynced();

	List<AppStoreItem> getActive();

	List<AppStoreItem> getRecent();

	List<String> getKeysByName(String marketId);

	int countOf(String packageName);

	Set<String> getAllKeys();

	void resetItems();

	boolean hasData();

	boolean isEmpty();

	List<AppStoreItem> findByName(String marketId);

	String getValueByKey(String packageName);

	void flush();

	void putItem(String packageName, AppTag value);

	void updateItem(AppStoreItem recordItem);

	void addItem(AppStoreItem listItem);

	void deleteItem(AppStoreItem recordItem);

	void putOrUpdate(String packageName, AppTag appTag);

	boolean isReady();

	List<AppStoreItem> getItemsByPrefix(String string);
	
	AppStoreItem getItem2(String id);
	
	boolean isLocked();

	void clearItems();
	
	void removeAllByKey(String uninstallRequest);
	
	void removeByKey(String id);
	
	public void setRange(long rangeStartTime, long rangeEndTime);
	
	public Pair<String, String> getRange();
}
