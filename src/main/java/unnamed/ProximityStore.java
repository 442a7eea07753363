/*
 * Stores geographic zones in a "proximity" table of an SQLCipher database and tracks a check-in
 * state for each zone in an integer status column that takes the values 1, 2 and 3. Reads turn
 * each row's nine columns into a GeoZone. Each write runs in its own transaction and logs and
 * swallows any exception instead of throwing. add and remove move rows at status 1 (remove also
 * those at 3) to 2, updateGeoLocation moves rows at 1 to 3, and getFirst and getCurrent read a
 * zone at 1 and at 3. A HashMap shared by the methods is refilled by getAll, emptied by getByKey
 * and getCurrent, and used by addAll as the set of stored ids to compare against a new list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ProximityStore implements ProfileStore {

    private ControlAgentDatabase dbHelper;

    private static final String TAG = DeviceUtils.getSimpleClassName(ProximityStore.class);
    /**
     * Besides caching, this map is a worklist for addAll, and getAll hands callers a read-only
     * view of this same object rather than a copy.
     */
    private Map<String, GeoZone> proximityCache = new HashMap<String, GeoZone>();

    public ProximityStore(ControlAgentDatabase dbHelper) {

        this.dbHelper = dbHelper;
    }


    @Override
    public Map<String, GeoZone> getAll() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        GeoZone geoZone;
        Cursor cursor = null;
        // Clearing first means rows deleted since the last call do not linger in the map.
        proximityCache.clear();
        try {
            if (db != null) {
                cursor = db.rawQuery("SELECT proximityId, proximityName, address, lastCheckinTime, checkedinStatus, latitude, longitude, radius, " +
                        "groupId FROM proximity", new String[]{});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        geoZone  = new GeoZone(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getInt(4), cursor.getFloat(5), cursor.getFloat(6),
                                cursor.getFloat(7), cursor.getString(8));
                        cursor.moveToNext();
                        // Entries are keyed by getId, so if two rows shared an id the later row
                        // would replace the earlier.
                        proximityCache.put(geoZone.getId(), geoZone);
                    }

                }
            }
        } catch (Exception ex) {
            // The exception is logged at info level and swallowed, so the caller gets whatever
            // rows were read before the failure and cannot tell a failed read from a short table.
            Logger3.info(TAG, ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The view follows later changes to proximityCache, so a map returned here changes when
        // getByKey, getCurrent or addAll later alter the cache.
        return Collections.unmodifiableMap(proximityCache);
    }

    @Override
    public GeoZone getByKey(String key) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        GeoZone   value = null;
        // This empties the shared map without refilling it, so an earlier getAll view shows no
        // entries until getAll runs again.
        proximityCache.clear();
        Cursor cursor = null;
        try {
            if (db != null) {
                String[] seletionKey = new String[1];
                seletionKey[0] = key;
                value = null;

                // The key is bound as a parameter. Only the first matching row is read, and the
                // result is null if no row matches or the query fails.
                cursor = db.rawQuery("SELECT proximityId, proximityName, address, lastCheckinTime, checkedinStatus, latitude, longitude, radius, " +
                    "groupId FROM proximity WHERE proximityId = " +
                    "? ", seletionKey);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        value = new GeoZone(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getInt(4), cursor.getFloat(5), cursor.getFloat(6),
                                cursor.getFloat(7), cursor.getString(8));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (cursor != null)
            cursor.close();
        }
        return value;
    }


    /**
     * INSERT OR IGNORE leaves an existing row with the same proximityId untouched, including its
     * groupId. The call to updateGeoLocation in the finally block then writes the other fields
     * onto that row, so the whole method acts as insert-or-update for every column except groupId.
     */
    public void insertGeoLocation(GeoZone geoLocation) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                // The order must match the column list: description goes into lastCheckinTime,
                // type into checkedinStatus and range into radius.
                Object[] params = {geoLocation.getId(), geoLocation.getName(), geoLocation.getAddress(), geoLocation.getDescription(),
                geoLocation.getType(), geoLocation.getLatitude(), geoLocation.getLongitude(), geoLocation.getRange(),
                        geoLocation.getGroupId()};
                db.beginTransaction();
                db.execSQL("INSERT OR IGNORE INTO proximity (proximityId,proximityName, address, lastCheckinTime,checkedinStatus, latitude,longitude,radius,groupId)values(?,?,?,?,?,?,?,?,?)",
                        params);
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex, "Error Inserting GeoLocation :" + geoLocation);
        } finally {
            if (db != null)
            {
                db.endTransaction();
                // This runs after the insert's transaction has ended, in a transaction of its own,
                // and it runs whether or not the insert threw.
                updateGeoLocation(geoLocation);
            }
        }
    }


    /**
     * Both updates share one transaction, so either both are committed or neither is. For example,
     * with rows A=1 and B=2, passing B with type 1 leaves A=3 and B=1.
     */
    public void updateGeoLocation(GeoZone geoLocation) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                ContentValues values = new ContentValues();
                // Every row currently at status 1 is moved to 3 before the given zone's row is
                // rewritten.
                values.put("checkedinStatus", 3);
                db.beginTransaction();
                db.update("proximity",
                        values, "checkedinStatus = ?", new String[]{Integer.toString(1)});
                values.clear();
                // groupId is not among the updated columns, so it keeps the value it was inserted
                // with.
                values.put("checkedinStatus", geoLocation.getType());
                values.put("lastCheckinTime", geoLocation.getDescription());
                values.put("radius", geoLocation.getRange());
                values.put("address", geoLocation.getAddress());
                values.put("proximityName", geoLocation.getName());
                values.put("latitude", Double.valueOf(geoLocation.getLatitude()));
                values.put("longitude", Double.valueOf(geoLocation.getLongitude()));

                // If no row has this id, zero rows change and only the status move from the first
                // update is committed.
                db.update("proximity",
                        values, "proximityId = ?", new String[]{geoLocation.getId()});
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (db != null)
                db.endTransaction();
        }


    }

    /**
     * Returns the first row at status 1 in the order SQLite yields rows, or null when there is
     * none or the query fails. Unlike the other readers, it leaves the shared map alone.
     */
    @Override
    public GeoZone getFirst() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        GeoZone geoZone = null;
        try {
            if (db != null) {

                cursor = db.rawQuery("SELECT proximityId, proximityName, address, lastCheckinTime, checkedinStatus, latitude, longitude, radius, " +
                        "groupId FROM proximity WHERE checkedinStatus = 1 ", new String[]{});

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        geoZone = new GeoZone(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getInt(4), cursor.getFloat(5), cursor.getFloat(6),
                                cursor.getFloat(7), cursor.getString(8));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (cursor != null)
            cursor.close();
        }
        return geoZone;
    }

    /**
     * This follows the same steps as updateGeoLocation, except that rows at status 1 become 2
     * rather than 3. For example, with A=1, calling add with B of type 1 leaves A=2 and B=1.
     */
    @Override
    public void add(GeoZone geoLocation) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                Logger3.debug(TAG, "Update checkedIn proximity status");
                ContentValues values = new ContentValues();
                values.put("checkedinStatus", 2);
                db.beginTransaction();
                db.update("proximity",
                        values, "checkedinStatus = ?", new String[]{Integer.toString(1)});
                values.clear();
                values.put("checkedinStatus", geoLocation.getType());
                values.put("lastCheckinTime", geoLocation.getDescription());
                values.put("radius", geoLocation.getRange());
                values.put("address", geoLocation.getAddress());
                values.put("proximityName", geoLocation.getName());
                values.put("latitude", Double.valueOf(geoLocation.getLatitude()));
                values.put("longitude", Double.valueOf(geoLocation.getLongitude()));

                db.update("proximity",
                        values,  "proximityId = ?", new String[]{geoLocation.getId()});
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    @Override
    public void remove(GeoZone geoLocation) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A null zone makes the method do nothing. The finally block repeats this test, so
            // endTransaction runs only when beginTransaction did.
            if (db != null && geoLocation != null) {
                Logger3.debug(TAG, "Update checkedIn proximity status");
                ContentValues values = new ContentValues();
                values.put("checkedinStatus", 2);
                db.beginTransaction();
                db.update("proximity",
                        values, "checkedinStatus = ?", new String[]{Integer.toString(1)});
                // This reuses the values that still hold status 2, so rows at 1 and rows at 3 both
                // end at 2.
                db.update("proximity",
                        values, "checkedinStatus = ?", new String[]{Integer.toString(3)});
                values.clear();
                // The given zone is set to 1 whatever its type. For example, with A=1 and C=3,
                // remove(B) leaves A=2, C=2 and B=1.
                values.put("checkedinStatus", 1);
                values.put("lastCheckinTime", geoLocation.getDescription());
                values.put("radius", geoLocation.getRange());
                values.put("address", geoLocation.getAddress());
                values.put("proximityName", geoLocation.getName());
                values.put("latitude", Double.valueOf(geoLocation.getLatitude()));
                values.put("longitude", Double.valueOf(geoLocation.getLongitude()));

                db.update("proximity",
                        values, "proximityId = ?", new String[]{geoLocation.getId()});
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (db != null && geoLocation != null)
                db.endTransaction();
        }
    }

    @Override
    public void clear() {

        // Every row is deleted, but the shared map is not touched.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                db.beginTransaction();
                db.execSQL("DELETE from proximity WHERE 1=1;", new String[]{});
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex, "Error Clearing GeoLocation. ");
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /*
        Retrieves the first zone whose check-in status stored in the DB is 3.
    */
    @Override
    public GeoZone getCurrent() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        GeoZone geoZone = null;
        Cursor cursor = null;
        // Like getByKey, this leaves the shared map empty.
        proximityCache.clear();
        try {
            if (db != null) {
                cursor = db.rawQuery("SELECT proximityId, proximityName, address, lastCheckinTime, checkedinStatus, latitude, longitude, radius, " +
                        "groupId FROM proximity WHERE checkedinStatus = 3 ", new String[]{});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        geoZone = new GeoZone(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getInt(4), cursor.getFloat(5), cursor.getFloat(6),
                                cursor.getFloat(7), cursor.getString(8));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            Logger3.info(TAG, ex);
        } finally {
            if (cursor != null)
            cursor.close();
        }
        return geoZone;
    }

    /**
     * Example: stored rows A, B and C, and a new list with A unchanged, a changed B and a new D. A
     * is dropped from the map with no write. B and D go through insertGeoLocation, so B's insert
     * is ignored and its fields are overwritten, while D is inserted. C stays in the map and is
     * deleted below. Each changed zone passes through updateGeoLocation, so any row at status 1 is
     * moved to 3 along the way. A null list throws NullPointerException at the loop.
     */
    @Override
    public void addAll(List<GeoZone> newList) {
        // Refills proximityCache with every stored zone. Zones present in the new list are removed from it.
        getAll();
        for (GeoZone gZone : newList) {
            String key = gZone.getId();
            // Whether a zone counts as unchanged depends on GeoZone.equals. An unchanged zone
            // causes no database write.
            if (proximityCache.containsKey(key) && proximityCache.get(key).equals(gZone))
                proximityCache.remove(key);
            else {
                proximityCache.remove(key);
                insertGeoLocation(gZone);
            }
        }

        // Zones left in the cache are no longer in the new list
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                db.beginTransaction();
                // After this loop the shared map holds the ids that were deleted, not the rows
                // that remain.
                for(String key : proximityCache.keySet()) {
                    db.delete("proximity", "proximityId = ?", new String[]{key});
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex, "Error Clearing GeoLocation. ");
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }
}
