/*
 * Keeps the user's custom attributes in the usercustomattr table, one row per key with display
 * name, type and value. setAttributes reconciles the table against a fresh list. It loads the
 * stored rows once, splits the incoming list into keys not yet stored and keys already stored, and
 * collects stored keys absent from the list. It then inserts, updates and deletes in that order,
 * each row in its own transaction. getAttributes returns the stored rows keyed by lower-cased key,
 * overlaid with attributes built from the registered user's details, and failures are logged as
 * warnings rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.webservices.resources.v10.user.UserCustomAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/** Stores user custom attributes in the local database */
public class UserCustomAttributeDao implements UserAttributeStore {

    private static final String LOG_TAG = UserCustomAttributeDao.class
            .getSimpleName();

    /**
     * Helper that opens the database; every method asks it for a handle per call rather than
     * holding one.
     */
    private ControlSecureDbHelper dbHelper;

    public UserCustomAttributeDao(ControlSecureDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Adds one row from the attribute's four fields, and a null attribute is ignored. The finally
     * block ends the transaction whenever a database was obtained, so an insert that throws is
     * rolled back.
     */
    public void insertAttribute(UserCustomAttribute attribute) {
        if (attribute != null) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                    Logger3.info(LOG_TAG, "Inserting user custom attribute : ",
                            attribute.getKey());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("displayName",
                            attribute.getDisplayName());
                    contentValues.put("key",
                            attribute.getKey());
                    contentValues.put("type",
                            attribute.getType());
                    contentValues.put("value",
                            attribute.getValue());
                    // The second argument names the column SQLite may set to NULL if the values
                    // were otherwise empty; here all four columns are always put.
                    database.insert("usercustomattr",
                            "value", contentValues);
                    database.setTransactionSuccessful();
                }
            } catch (Exception exception) {
                Logger3.warn(LOG_TAG, exception,
                        "Exception while inserting user custom attribute ");
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Matches on key and overwrites display name, type and value; the key itself is never changed,
     * and a key with no stored row updates nothing.
     */
    public void updateAttribute(UserCustomAttribute attribute) {
        if (attribute != null) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                    Logger3.info(LOG_TAG, "Updating user custom attribute : ",
                            attribute.getKey());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("displayName",
                            attribute.getDisplayName());
                    contentValues.put("type",
                            attribute.getType());
                    contentValues.put("value",
                            attribute.getValue());
                    String whereClause = "key = ? ";
                    String[] attr = { attribute.getKey() };
                    database.update("usercustomattr",
                            contentValues, whereClause, attr);
                    database.setTransactionSuccessful();
                }
            } catch (Exception exception) {
                Logger3.warn(LOG_TAG, exception,
                        "Exception while updating user custom attribute ");
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Null or empty keys are skipped without opening the database.
     */
    public void deleteAttribute(String key) {
        if (!TextUtils.isEmpty(key)) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                    Logger3.info(LOG_TAG, "Deleting user custom attribute ",
                            key);
                    String whereClause = "key = ? ";
                    String[] attr = { key };
                    database.delete("usercustomattr",
                            whereClause, attr);
                    database.setTransactionSuccessful();
                }
            } catch (Exception exception) {
                Logger3.warn(LOG_TAG, exception,
                        "Exception while deleting user custom attribute");
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Each attribute gets its own transaction through insertAttribute, which catches its own
     * errors, so a failure on one is logged and the rest still run.
     */
    public void insertAttributes(List<UserCustomAttribute> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            Logger3.info(LOG_TAG, "Inserting " + attributes.size()
                    + " user custom attributes");
            for (UserCustomAttribute customAttribute : attributes) {
                insertAttribute(customAttribute);
            }
        }
    }

    /**
     * Same per-item pattern as insertAttributes: one transaction per attribute, and one failing
     * update does not stop the others.
     */
    public void updateAttributes(List<UserCustomAttribute> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            Logger3.info(LOG_TAG, "Updating " + attributes.size()
                    + " user custom attributes");
            for (UserCustomAttribute customAttribute : attributes) {
                updateAttribute(customAttribute);
            }
        }
    }

    /**
     * Deletes key by key; empty keys inside the list are skipped by deleteAttribute.
     */
    public void deleteAttributes(List<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            Logger3.info(LOG_TAG, "Deleting " + keys.size()
                    + " user custom attributes");
            for (String key : keys) {
                deleteAttribute(key);
            }
        }
    }

    /**
     * Returns null rather than an empty list when the table is empty, the database is null or the
     * query fails, so callers must check for null.
     */
    public List<UserCustomAttribute> getAllAttributes() {
        List<UserCustomAttribute> attributes = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            if (database != null) {
                Logger3.info(LOG_TAG,
                        "Querying for all user custom attributes");
                cursor = database.query("usercustomattr",
                        null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    attributes = new ArrayList<UserCustomAttribute>();
                    // A fresh cursor sits before the first row, so moveToNext visits every row
                    // starting with the first.
                    while (cursor.moveToNext()) {
                        attributes.add(cursorToAttribute(cursor));
                    }
                } else {
                    Logger3.info(LOG_TAG,
                            "No custom attribute found in db");
                }
            }
        } catch (Exception exception) {
            Logger3.warn(LOG_TAG, exception,
                    "Exception querying for user custom attributes");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attributes;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter; a NULL column
     * comes back as a null field.
     */
    private UserCustomAttribute cursorToAttribute(Cursor cursor) {
        UserCustomAttribute attribute = new UserCustomAttribute();
        attribute.setDisplayName(cursor.getString(cursor
                .getColumnIndex("displayName")));
        attribute.setKey(cursor.getString(cursor
                .getColumnIndex("key")));
        attribute.setType(cursor.getString(cursor
                .getColumnIndex("type")));
        attribute.setValue(cursor.getString(cursor
                .getColumnIndex("value")));
        return attribute;
    }

    /**
     * Example: with stored keys a and b and incoming keys b and c, c is inserted, b is updated
     * with the incoming values, and a is deleted. No transaction spans the whole set, so a failure
     * partway leaves some changes applied and others not.
     */
    @Override
    public void setAttributes(List<UserCustomAttribute> customAttributes) {
        List<UserCustomAttribute> dbAttributes = getAllAttributes();
        List<UserCustomAttribute> newAttributesToInsert = filterNewAttributes(
                dbAttributes, customAttributes);
        List<UserCustomAttribute> existingAttributesToUpdate = filterExistingAttributes(
                dbAttributes, customAttributes);
        List<String> existingAttributesToDelete = collectKeysToDelete(
                dbAttributes, customAttributes);
        // Each list can be null, which happens when the table is empty or the incoming list is
        // null, so it is checked before use.
        if (newAttributesToInsert != null && !newAttributesToInsert.isEmpty()) {
            Logger3.info(LOG_TAG, "Inserting " + newAttributesToInsert.size()
                    + " user custom attributes");
            insertAttributes(newAttributesToInsert);
        }
        if (existingAttributesToUpdate != null
                && !existingAttributesToUpdate.isEmpty()) {
            Logger3.info(LOG_TAG, "Updating "
                    + existingAttributesToUpdate.size()
                    + " user custom attributes");
            updateAttributes(existingAttributesToUpdate);
        }
        if (existingAttributesToDelete != null
                && !existingAttributesToDelete.isEmpty()) {
            Logger3.info(LOG_TAG, "Deleting "
                    + existingAttributesToDelete.size()
                    + " user custom attributes");
            deleteAttributes(existingAttributesToDelete);
        }
    }

    private List<UserCustomAttribute> filterNewAttributes(
            List<UserCustomAttribute> dbAttributes,
            List<UserCustomAttribute> customAttributes) {
        List<UserCustomAttribute> newAttributesToInsert = null;
        // With nothing stored, the incoming list is returned as is, even if null; otherwise a null
        // incoming list leaves the result null.
        if (dbAttributes == null || dbAttributes.isEmpty()) {
            newAttributesToInsert = customAttributes;
        } else if (customAttributes != null) {
            newAttributesToInsert = new ArrayList<UserCustomAttribute>();
            for (UserCustomAttribute attribute : customAttributes) {
                if (!hasAttribute(attribute, dbAttributes)) {
                    newAttributesToInsert.add(attribute);
                }
            }
        }
        return newAttributesToInsert;
    }

    private List<UserCustomAttribute> filterExistingAttributes(
            List<UserCustomAttribute> dbAttributes,
            List<UserCustomAttribute> customAttributes) {
        List<UserCustomAttribute> existingAttributesToUpdate = null;
        // With nothing stored there is nothing to update, so the result stays null.
        if (dbAttributes != null && !dbAttributes.isEmpty()
                && customAttributes != null) {
            existingAttributesToUpdate = new ArrayList<UserCustomAttribute>();
            for (UserCustomAttribute attribute : customAttributes) {
                if (hasAttribute(attribute, dbAttributes)) {
                    existingAttributesToUpdate.add(attribute);
                }
            }
        }
        return existingAttributesToUpdate;
    }

    private List<String> collectKeysToDelete(
            List<UserCustomAttribute> dbAttributes,
            List<UserCustomAttribute> customAttributes) {
        List<String> existingAttributesToDelete = null;
        // A null or empty incoming list makes hasAttribute return false for every stored row, so
        // every stored key is collected for deletion.
        if (dbAttributes != null && !dbAttributes.isEmpty()) {
            existingAttributesToDelete = new ArrayList<String>();
            for (UserCustomAttribute attribute : dbAttributes) {
                if (!hasAttribute(attribute, customAttributes)) {
                    existingAttributesToDelete.add(attribute.getKey());
                }
            }
        }
        return existingAttributesToDelete;
    }

    /**
     * Linear scan comparing keys with case-sensitive equals, and a null or empty list returns
     * false. The probe attribute's key must be non-null, or equals is called on null and throws.
     */
    private boolean hasAttribute(UserCustomAttribute attribute,
            List<UserCustomAttribute> dbAttributes) {
        boolean hasAttribute = false;
        if (dbAttributes != null && !dbAttributes.isEmpty()) {
            for (UserCustomAttribute dbAttribute : dbAttributes) {
                if (attribute.getKey().equals(dbAttribute.getKey())) {
                    hasAttribute = true;
                    break;
                }
            }
        }
        return hasAttribute;
    }

    @Override
    public Map<String, MaaS360UserCustomAttribute> getAttributes() {
        List<UserCustomAttribute> customAttributes = getAllAttributes();
        // The map is always created, so callers get an empty map, never null, even when nothing is
        // stored.
        Map<String, MaaS360UserCustomAttribute> returnMap = new HashMap<String, MaaS360UserCustomAttribute>();
        if (customAttributes != null && !customAttributes.isEmpty()) {
            for (UserCustomAttribute userCustomAttribute : customAttributes) {
                MaaS360UserCustomAttribute maaS360UserCustomAttribute = new MaaS360UserCustomAttribute(
                        userCustomAttribute.getDisplayName(),
                        userCustomAttribute.getKey(),
                        userCustomAttribute.getValue(),
                        userCustomAttribute.getType());
                // Keys are lower-cased, so two stored keys that differ only in case share one
                // entry and the later row wins.
                returnMap.put(userCustomAttribute.getKey().toLowerCase(),
                        maaS360UserCustomAttribute);
            }
        }

        // Adding attributes built from the registered user's details
        returnMap.putAll(UserAttributeMapper
                .buildUserAttributes(ControlApplication.getInstance()
                        .getDeviceRegistry().getUserDetails()));

        // The user-detail attributes were added with putAll after the stored ones, so on a
        // matching key they replace the stored value.
        return returnMap;
    }

    @Override
    public void clearAttributes() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.beginTransaction();
                Logger3.info(LOG_TAG, "Deleting all user custom attributes ");
                // A null where clause deletes every row in the table.
                database.delete("usercustomattr", null, null);
                database.setTransactionSuccessful();
            }
        } catch (Exception exception) {
            Logger3.warn(LOG_TAG, exception,
                    "Exception while deleting user custom attribute");
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Saves a null under attribute.marker in the account settings each time this store starts.
     */
    @Override
    public void onStart() {
        Map<String, Object> sharedPrefs = new HashMap<String, Object>();
        sharedPrefs.put("attribute.marker", null);
        ControlApplication.getInstance().getAccountService().getSettings()
                .saveValues(sharedPrefs);
    }

    /**
     * Does nothing on stop; the stored rows are left as they are.
     */
    @Override
    public void onStop() {
    }
}
