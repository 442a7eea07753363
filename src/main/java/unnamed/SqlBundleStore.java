/*
 * Reads and writes rows of the "appBundles" table through the database handles the helper returns.
 * Each read opens a cursor, builds one CatalogItem or BundleRecord per row with loadFromCursor,
 * and closes the cursor in a finally block. Each write runs one statement inside a transaction
 * that is marked successful only when no exception is thrown. Exceptions are logged and swallowed,
 * so callers see an empty or partly filled list, null, false or simply no change instead of an
 * error. The helper is the only state the methods share.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provides the database store implementation for {@link AppInstallDao}.
 */
public class SqlBundleStore implements AppInstallDao {

    private static final String TAG = SqlBundleStore.class.getSimpleName();

    /**
     * The only state the class keeps; each method asks it for a readable or writable database on
     * every call.
     */
    private AppDatabaseHelper databaseHelper;

    public SqlBundleStore(AppDatabaseHelper dbHelper) {
        this.databaseHelper = dbHelper;
    }

    @Override
    public List<CatalogItem> getAllBundles() {
        final List<CatalogItem> pendingBundles = new ArrayList<CatalogItem>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Sorting with COLLATE NOCASE puts "apple" and "Banana" in alphabetical order
            // regardless of case.
            cursor = db.query("appBundles",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "bundleName COLLATE NOCASE ASC ");
            // If a row fails to load partway through, the exception is caught and the list is
            // returned holding the rows added before the failure.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final CatalogItem bundleRecord = new CatalogItem(ItemType.BUNDLE);
                    bundleRecord.loadFromCursor(cursor);
                    pendingBundles.add(bundleRecord);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception getting all bundles list params");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingBundles;
    }

    @Override
    public List<BundleRecord> getAllInstallInfo() {
        final List<BundleRecord> bundles = new ArrayList<BundleRecord>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Unlike getAllBundles, this uses the default binary collation, so upper-case names
            // sort before lower-case ones: "Zeta" comes before "alpha".
            cursor = db.query("appBundles",
                    null,
                    null, null, null, null,
                    "bundleName ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final BundleRecord bundleRecord = new BundleRecord();
                    bundleRecord.loadFromCursor(cursor);
                    bundles.add(bundleRecord);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception getting all bundles");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bundles;
    }

    @Override
    public List<CatalogItem> getFeaturedBundles() {
        final List<CatalogItem> featureBundles = new ArrayList<CatalogItem>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Only rows flagged as featured are returned, highest bundleFeaturedOrder first:
            // orders 5, 2 and 9 come back as 9, 5, 2. Both columns are written by setInstallFlag.
            cursor = db.query(
                    "appBundles",
                    null,
                    "isFeaturedBundle = ?",
                    new String[]{"1"},
                    null,
                    null,
                    "bundleFeaturedOrder DESC ");


            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final CatalogItem bundleRecord = new CatalogItem(ItemType.BUNDLE);
                    bundleRecord.loadFromCursor(cursor);
                    featureBundles.add(bundleRecord);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception getting featured bundles");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return featureBundles;
    }

    @Override
    public BundleRecord getInstallInfo(String bundleServerId) {
        Cursor cursor = null;
        BundleRecord bundleRecord = null;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            cursor = db.query(
                    "appBundles",
                    null,
                    "bundleServerId=?",
                    new String[]{bundleServerId},
                    null,
                    null,
                    null);

            // Only the first matching row is read. The result stays null when no row matches or
            // the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                bundleRecord = new BundleRecord();
                bundleRecord.loadFromCursor(cursor);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception getting bundle : ", bundleServerId);
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bundleRecord;
    }

    @Override
    public void deleteInstallInfo(String bundleServerId) {
        SQLiteDatabase db = null;
        try {
            final String[] whereClause = {bundleServerId};
            db = databaseHelper.getWritableDatabase();
            // A server id with no matching row deletes nothing, and the transaction still commits.
            db.beginTransaction();
            db.delete("appBundles",
                    "bundleServerId=?",
                    whereClause);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception deleting bundle : " + bundleServerId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void insertInstallInfo(BundleRecord bundleRecord) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // The row id that insert returns is not checked, so the transaction is marked
            // successful whenever insert does not throw.
            db.insert("appBundles",
                    null,
                    bundleRecord.toContentValues()
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception in inserting bundle with bundleId: "
                    + bundleRecord.getBundleServerId());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void updateInstallInfo(BundleRecord bundleRecord) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Every value from toContentValues overwrites the rows whose bundleServerId matches
            // the record's. If none match, nothing is written and no row is inserted.
            db.update("appBundles",
                    bundleRecord.toContentValues(),
                    "bundleServerId = ? ",
                    new String[]{bundleRecord.getBundleServerId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception updating bundle with bundleId: "
                    + bundleRecord.getBundleServerId());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void setInstallFlag(String bundleId, boolean flag, int order) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Only the featured flag and the order column change; every other column of the
            // matching row keeps its value.
            ContentValues values = new ContentValues();
            values.put("bundleFeaturedOrder",order);
            values.put("isFeaturedBundle",flag);
            db.update("appBundles",
                    values, //what columns we update
                    "bundleServerId = ? ", //where query
                    new String[]{bundleId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception in updating featured bundle with bundleId: "
                    + bundleId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public boolean hasAnyFeaturedBundle() {
        Cursor cursor = null;
        boolean status = false;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // count the featured bundles
            String query = "SELECT COUNT(*) FROM appBundles WHERE isFeaturedBundle=?";
            // COUNT(*) always produces a single row, so the getCount check passes and column 0
            // holds the number of featured rows. The result is false when that number is zero or
            // the query fails.
            cursor = db.rawQuery(query, new String[]{"1"});
            if (cursor!=null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int featureInstalled = cursor.getInt(0);
                status = (featureInstalled>0);
            }
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception getting featured count.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public boolean hasSavedBundles() {
        // true if at least one bundle is saved in db
        Cursor cursor = null;
        boolean status = false;
        try {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String query = "SELECT COUNT(*) FROM appBundles";
            // Counts every row with no filter. A single stored bundle is enough to return true.
            cursor = db.rawQuery(query, null);
            if (cursor!=null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int countInstalled = cursor.getInt(0);
                status = (countInstalled>0);
            }
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception getting bundle count.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public Map<String,CatalogItem> mapAppDetails(final List<String> bundleIds) {
        Cursor cursor = null;
        Map<String,CatalogItem> bundles = null;
        // Null or empty input returns null rather than an empty map. This also keeps
        // createPlaceholders from being called with zero and throwing.
        if (bundleIds==null || bundleIds.size()==0) return null;

        try {
            bundles = new HashMap<String, CatalogItem>();
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            final String[] whereClause = bundleIds.toArray(new String[bundleIds.size()]);
            // For ids ["a","b"] the selection becomes "bundleServerId IN (?,? )" with the two ids
            // bound in order, so the number of placeholders always equals the number of arguments.
            cursor = db.query("appBundles",
                    null,
                    "bundleServerId IN ("
                            + createPlaceholders(bundleIds.size())
                            + " )",
                    whereClause,
                    null,
                    null,
                    null);
            if (cursor!=null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final CatalogItem bundleRecord = new CatalogItem(ItemType.BUNDLE);
                    bundleRecord.loadFromCursor(cursor);
                    // The key is read from the row, not from the input list, so ids with no stored
                    // row are absent from the map. A duplicated input id still yields a single
                    // entry.
                    bundles.put(cursor.getString(
                            cursor.getColumnIndex("bundleServerId")),
                            bundleRecord);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception getting bundles for bundleIds: "+bundleIds.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bundles;
    }

    @Override
    public void clearInstallInfo() {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row in the table.
            db.delete("appBundles",null,null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG,e,"Exception deleting bundle table data ");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Helper method to generate place holders for query WhereClause.
     * @param length number vals to be replaced in the query
     * @return the value usable by SQLiteDatabase api for WhereClause param
     */
    private String createPlaceholders(int length) {
        // Zero or a negative length throws, because "IN ( )" is not valid SQL. mapAppDetails
        // rejects empty input before it gets here.
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity matches the result exactly: for length 3 it is 3*2-1 = 5, the size of
            // "?,?,?".
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; ++i) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
