/*
 * Declares raw-query and app insert/delete access returning SQLCipher cursors; each default method
 * passes its argument unchanged to one abstract method under another name.
 */
package unnamed;

import net.sqlcipher.Cursor;

public interface CursorDao {
    public Cursor queryRaw(String rawQuery);

    public boolean insertApp(AppRecord app);

    public Cursor queryApps(String rawQuery);

    public Cursor queryAppIds(String rawQuery);

    public boolean deleteApp(String packageName);

    /**
     * The category name is handed over as the raw query text itself.
     */
    default Cursor getCategoryCursor(String categoryName) {
        return queryRaw(categoryName);
    }

    default Cursor getBundleCursor(String bundleServerId) {
        return queryApps(bundleServerId);
    }

    default Cursor searchApps(String searchCriteria) {
        return queryAppIds(searchCriteria);
    }

    default boolean insertAppEntry(AppRecord app) {
        return insertApp(app);
    }

    default boolean removeAppFromCursor(String appServerId) {
        return deleteApp(appServerId);
    }
}
