/*
 * Reads and writes launcher container items through the content resolver at
 * LauncherContract.CONTENT_URI, with each row identified by its _key and _type pair.
 * ContainerItem.fromCursor turns query rows into items, and each write builds ContentValues from
 * the item's getters. The context is kept from the first getInstance call, so getInstance must run
 * before any other method. To replace an item while keeping the user's choices, call
 * copyExistingConfig and then insert, which deletes the old row before adding the new one.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ContainerDao {

    private static final String TAG = ContainerDao.class.getSimpleName();
    /**
     * Both statics are set together on the first getInstance call; every later call returns the
     * same instance and ignores its context argument.
     */
    private static ContainerDao instance = null;
    private static Context appContext = null;

    private ContainerDao() {
    }

    public static final ContainerDao getInstance(Context mContext) {

        // String literals are interned, so every call locks on the same object, and the null check
        // inside the lock stops two threads from each creating an instance.
        synchronized ("CONTAINER_DAO") {
            if (instance == null) {
                instance = new ContainerDao();
                appContext = mContext;
            }
        }

        return instance;
    }

    /**
     * Writes every column, including _isDefForLaunch and _addedToHome, and does not remove an
     * existing row first; insert is the variant that clears the pair before calling this.
     */
    public void insert2(ContainerItem item) {
        ContentValues values = new ContentValues();
        values.put("_key", item.getKey());
        values.put("_type", item.getType());
        values.put("_name", item.getDisplayTitle());
        values.put("_dynamicIcon", item.getDynamicIcon());
        values.put("_badgeText", item.getBadgeText());
        values.put("_isEnabled", item.getEnabledState());
        values.put("_isRemoved", item.getRemovedState());
        values.put("_isConfigured", item.getConfiguredState());
        values.put("_isDefForLaunch", item.getDefForLaunch());
        values.put("_displayOrder", item.getDisplayOrder());
        values.put("_addedToHome", item.getAddedToHome());
        appContext.getContentResolver().insert(LauncherContract.CONTENT_URI, values);
    }

    /**
     * Stores the item in place of any row with the same _key and _type; callers copy what they
     * keep of the old row first (copyExistingConfig).
     */
    public void insert(ContainerItem item) {
        // The delete must come first, because a delete run after the add would match the same key
        // and type and remove the new row as well.
        deleteByKeyAndType(item.getKey(), item.getType());
        insert2(item);
    }

    public ContainerItem get(String key, String type) {
        Cursor c = null;
        try {
            String[] selectionArgs = {key, type};
            // A null projection returns all columns, so fromCursor sees the full row; only the
            // first match is read.
            c = appContext.getContentResolver().query(LauncherContract.CONTENT_URI, null,
                    "_key = ? AND _type = ?", selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                return ContainerItem.fromCursor(c);
            }
        } catch (Exception e) {
            // Any failure is reported as null, so callers cannot tell a query error from a missing
            // row.
            return null;
        } finally {
            if (c != null)
                c.close();
        }

        return null;
    }

    public void deleteByType(String type) {
        String[] selectionArgs = {type};
        // Removes all rows of this type, whatever their key.
        appContext.getContentResolver().delete(LauncherContract.CONTENT_URI, "_type = ?", selectionArgs);
    }

    public void deleteByKeyAndType(String key, String type) {
        String[] selectionArgs = {key, type};
        appContext.getContentResolver().delete(LauncherContract.CONTENT_URI, "_key = ? AND _type = ?",
                selectionArgs);
    }

    public void deleteAll() {
        // A null selection matches every row, emptying everything stored at this URI.
        appContext.getContentResolver().delete(LauncherContract.CONTENT_URI, null, null);
    }

    public void updateByType(String type, ContentValues values) {
        String[] selectionArgs = {type};
        // Changes every row of the type with the same values; columns absent from values keep
        // their stored contents.
        appContext.getContentResolver().update(LauncherContract.CONTENT_URI, values,
                "_type = ?", selectionArgs);
    }

    /** The row of the key and type, as updateByKeyAndType. */
    public void updateByType(String key, String type, ContentValues values) {
        updateByKeyAndType(key, type, values);
    }

    public void updateByKeyAndType(String key, String type, ContentValues values) {
        String[] selectionArgs = {key, type};
        appContext.getContentResolver().update(LauncherContract.CONTENT_URI, values,
                "_key = ? AND _type = ?", selectionArgs);
    }

    /**
     * Refreshes the stored row of the pair with the item as given. The user's default-launch and
     * home flags stay as stored; a missing row is left to insert2.
     */
    public void updateByKeyAndType(String key, String type, ContainerItem item) {
        ContentValues values = new ContentValues();
        values.put("_name", item.getDisplayTitle());
        values.put("_dynamicIcon", item.getDynamicIcon());
        values.put("_badgeText", item.getBadgeText());
        values.put("_isEnabled", item.getEnabledState());
        values.put("_isRemoved", item.getRemovedState());
        values.put("_isConfigured", item.getConfiguredState());
        values.put("_displayOrder", item.getDisplayOrder());
        updateByKeyAndType(key, type, values);
    }

    public ContainerItem getDefaultItem() {
        String[] selectionArgs = {String.valueOf(1)};
        // Matches rows whose flag is stored as 1; when several match, only the first row the
        // provider returns is used, and null comes back when none match. Unlike get, query errors
        // are not caught here.
        Cursor c = appContext.getContentResolver().query(LauncherContract.CONTENT_URI, AppsColumns.projection,
                "_isDefForLaunch=?", selectionArgs, null);
        ContainerItem item = null;
        try {
            if (c != null && c.moveToFirst())
                item = ContainerItem.fromCursor(c);
        } finally {
            if (c != null)
                c.close();
        }

        return item;
    }

    public List<ContainerItem> getHomeItems() {
        String[] selectionArgs = {String.valueOf(1)};
        Cursor c = appContext.getContentResolver().query(LauncherContract.CONTENT_URI, AppsColumns.projection,
                "_addedToHome=?", selectionArgs, null);

        List<ContainerItem> items = new ArrayList<ContainerItem>();
        try {
            // moveToFirst before the do-while reads the first row; a null cursor or no matches
            // yields an empty list, never null.
            if (c != null && c.moveToFirst()) {
                do {
                    items.add(ContainerItem.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }

        return items;
    }

    public void copyExistingConfig(String key, String type, ContainerItem item) {
        // Looks the row up through get, so a query error counts as no existing row and the item
        // keeps its own values.
        ContainerItem existing = get(key, type);
        if (existing != null) {
            Logger3.debug(TAG, "Existing configuration found key:", key, " type:", type);
            // Only these three user-owned values carry over; for example, an old row with
            // default-launch 1 and home 1 passes both to the new item, while its name, icon and
            // order stay as the item had them.
            item.setDefForLaunch(existing.getDefForLaunch());
            item.setBadgeText(existing.getBadgeText());
            item.setAddedToHome(existing.getAddedToHome());
            Logger3.debug(TAG, "Existing item badge count:", existing.getBadgeText());
        } else {
            Logger3.debug(TAG, "Existing configuration not found key:", key, " type:", type);
        }
    }
}
