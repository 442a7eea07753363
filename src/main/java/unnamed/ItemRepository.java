package unnamed;

import android.util.Pair;

import java.util.List;
import java.util.Set;

/**
 * The catalog's app rows (the media table) and their tags. AppStoreMediaDao implements it;
 * ManagerProvider.getDeviceDao() hands it out.
 */
public interface ItemRepository {

    void removeByKey(String appStoreId);

    List<AppStoreItem> getAllItems();

    AppStoreItem getItem2(String appStoreId);

    Set<String> getAllKeys();

    List<AppStoreItem> getAllEnabled();

    void addItem(AppStoreItem appStoreItem);

    void updateItem(AppStoreItem appStoreItem);

    void deleteItem(AppStoreItem appStoreItem);

    void removeAllByKey(String value);

    void clearItems();

    List<AppStoreItem> getItemsByPrefix(String prefix);

    boolean isLocked();

    boolean isEmpty();

    boolean hasData();

    List<AppStoreItem> getItemsByKey(String key);

    boolean isReady();

    List<AppStoreItem> findByName(String entry);

    void putItem(String key, AppTag tag);

    void putOrUpdate(String key, AppTag tag);

    List<String> getKeysByName(String tag);

    int countOf(String tag);

    AppStoreItem findItem(String packageName);

    void resetItems();

    Pair<String, String> getRange();

    void flush();

    List<AppStoreItem> getRecent();

    List<AppStoreItem> getPending();

    List<AppStoreItem> getExpired();

    List<AppStoreItem> getActive();

    List<AppStoreItem> getDeleted();

    List<AppStoreItem> getFailed();

    List<AppStoreItem> getSynced();

    String getValueByKey(String key);

    void setRange(long downloadId, long mediaId);

}
