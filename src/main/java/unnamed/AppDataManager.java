package unnamed;

import android.util.Pair;

import java.util.List;
import java.util.Set;

/**
 * Most lookups return lists of AppRecord. Single items are found by package name or id, and keys
 * by name.
 */
public interface AppDataManager {
	List<AppRecord> getAllEnabled();

	List<AppRecord> getAllItems();

	AppRecord findItem(String packageName);
	
	List<AppRecord> getItemsByKey(String key);
	
	List<AppRecord> getPending();

	List<AppRecord> getExpired();

	List<AppRecord> getDeleted();

	List<AppRecord> getFailed();

	List<AppRecord> getSynced();

	List<AppRecord> getActive();

	List<AppRecord> getRecent();

	List<String> getKeysByName(String marketId);

	int countOf(String packageName);

	Set<String> getAllKeys();

	void resetItems();

	boolean hasData();

	boolean isEmpty();

	List<AppRecord> findByName(String marketId);

	String getValueByKey(String packageName);

	void flush();

	void putItem(String packageName, AppTag value);

	void updateItem(AppRecord recordItem);

	void addItem(AppRecord listItem);

	void deleteItem(AppRecord recordItem);

	void putOrUpdate(String packageName, AppTag appTag);

	boolean isReady();

	List<AppRecord> getItemsByPrefix(String string);
	
	AppRecord getItem2(String id);
	
	boolean isLocked();

	void clearItems();
	
	void removeAllByKey(String uninstallRequest);
	
	void removeByKey(String id);
	
	/**
	 * The range is set as two long times but read back as a Pair of strings.
	 */
	public void setRange(long rangeStartTime, long rangeEndTime);
	
	public Pair<String, String> getRange();
}
