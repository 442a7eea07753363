/*
 * Stores associations between an app id and category names in the "categoryAppAssoc" table.
 * setConsent replaces all rows for one id inside a single transaction. getConsentedApps returns
 * the distinct names across every id, and clearCategoryAssociations empties the table.
 * isConsentGiven is true once the table holds any row, whatever the id. Errors are logged and
 * turned into false or an empty list.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provides the database store implementation for {@link ConsentStore}.
 */
public class SqlCategoryStore implements ConsentStore {

    private static final String TAG = SqlCategoryStore.class.getSimpleName();

    /**
     * The only shared state; each method asks it for a fresh database handle.
     */
    private AppDatabaseHelper databaseHelper;

    public SqlCategoryStore(AppDatabaseHelper dbHelper) {
        this.databaseHelper = dbHelper;
    }

    @Override
    public boolean isConsentGiven() {
        Cursor cursor = null;
        boolean status = false;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String query = "SELECT COUNT(*) FROM categoryAppAssoc";
            cursor = db.rawQuery(query, null);
            // COUNT(*) yields one row. The check is true whenever any association exists, not only
            // for a particular app id.
            if (cursor!=null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int countInstalled = cursor.getInt(0);
                status = (countInstalled>0);
            }
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception getting category count.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public boolean setConsent(final String pinOrPuid, final List<String> consentedApps) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Existing rows for this id are removed first, so the call replaces the id's set of
            // names rather than adding to it. A null or empty list leaves the id with no rows and
            // still returns true.
            db.delete("categoryAppAssoc",
                    "categoryAssoc_appId= ? ",
                    new String[]{pinOrPuid});

            if (consentedApps != null && consentedApps.size() > 0) {
                values.put("categoryAssoc_appId", pinOrPuid);
                for (String category : consentedApps) {
                    if (category != null) {
                        // Trimming stores " news " as "news", so getConsentedApps' DISTINCT treats
                        // them as one name.
                        values.put("categoryName", category.trim()); //sanatize
                    }
                    db.insert("categoryAppAssoc", null, values);
                }
            }
            db.setTransactionSuccessful();
            // The finally block still runs after this return, and because success was already
            // marked, endTransaction commits. On an exception, false is returned and the rollback
            // keeps the old rows.
            return true;
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception updating categories for appId: ", pinOrPuid);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public List<String> getConsentedApps() {
        final List<String> catgories = new ArrayList<String>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // The leading true asks for DISTINCT names. For rows (A,"news"), (B,"news") and
            // (B,"art"), the result is ["art","news"].
            cursor = db.query(true,
                    "categoryAppAssoc",
                    new String[]{"categoryName"},
                    null, null, null, null,
                    "categoryName ASC ",
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    catgories.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception getting all categories.");
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return  catgories;
    }

    @Override
    public boolean clearCategoryAssociations() {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("categoryAppAssoc",
                    null,
                    null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "exception deleting bundle App Assoc for appId ");
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // Reached only when the delete committed; the catch block returns false before this point.
        return true;
    }

}
