/*
 * Reads and replaces the rows of the "customAttribute" table that belong to an owner id.
 * getAttributes returns the rows matching both an owner id and an attribute type.
 * replaceAttributes deletes all of the owner's rows and inserts the new list in one transaction,
 * so either every row changes or none does. clearAllAttributes empties the table. Failures are
 * logged and reported as false or an empty list.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provides the database store implementation of {@link ReviewStore}.
 */
public class SqlCustomAttributeStore implements ReviewStore {

    private static final String TAG = SqlCustomAttributeStore.class.getSimpleName();

    /**
     * The only shared state; each call asks it for a new database handle.
     */
    private AppDatabaseHelper databaseHelper;

    public SqlCustomAttributeStore(AppDatabaseHelper dbHelper) {
        this.databaseHelper = dbHelper;
    }

    @Override
    public List<AppAttribute> getAttributes(String ownerId, String customAttributeType) {
        List<AppAttribute> attributes = new ArrayList<AppAttribute>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // This expands to "ca_appId =? AND attributeType =?", and the two arguments bind in
            // the order given in selectionArgs.
            String selection = String.format("%s =? AND %s =?", "ca_appId", "attributeType");
            String[] selectionArgs = {ownerId, customAttributeType};
            cursor = db.query("customAttribute",
                    null,
                    selection,
                    selectionArgs,
                    null, null, null);

            // An empty list is returned for no matches and also when the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AppAttribute attribute = new AppAttribute();
                    attribute.loadFromCursor(cursor);
                    attributes.add(attribute);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error getting custom attributes of type "
                    + customAttributeType + " for appId " + ownerId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attributes;
    }

    @Override
    public boolean replaceAttributes(String ownerId, List<AppAttribute> reviews) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            // A null list returns false before any transaction starts, so existing rows stay. An
            // empty list instead reaches the delete and clears the owner's rows.
            if (reviews == null) {
                Logger3.info(TAG, " custom attribute is null ");
                return  false;
            }
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();

            // first delete any existing ones
            db.delete("customAttribute", "ca_appId = ?", new String[]{ownerId});

            for (int i = 0; i < reviews.size(); i++) {

                ContentValues values = new ContentValues();
                // Each inserted row takes its app id from the attribute itself while the delete
                // used ownerId. getAttributes(ownerId, …) finds a row only when the two are equal.
                values.put("ca_appId", reviews.get(i).getAppId());
                values.put("attributeName", reviews.get(i).getAttributeName());
                values.put("attributeType", reviews.get(i).getAttributeType());
                values.put("attributeValue", reviews.get(i).getAttributeValue());

                // insert reports failure as -1 instead of throwing. That is logged, and the
                // transaction is rolled back, so the existing rows stay.
                id = db.insert("customAttribute", null, values);
                if (id == -1) {
                    Logger3.error(TAG, "Error occurred while inserting custom attr ", reviews.get(i).getAttributeName());
                    return false;
                }
            }
            db.setTransactionSuccessful();
            // Every insert succeeded. An empty list commits the delete and returns true.
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while inserting attributes for appId "
                    + ownerId);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

    }

    @Override
    public boolean clearAllAttributes() {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("customAttribute", null, null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while deleting all attributes");
            return false;
        } finally {
            // Rolls back unless setTransactionSuccessful ran, so a failed delete leaves the table
            // unchanged.
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }
}
