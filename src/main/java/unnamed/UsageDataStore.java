/*
 * Keeps mobile data accounting in two tables of the encrypted database. The first is
 * mobilecounter, which setCurrent leaves holding exactly one row; the second is datausage, a log
 * of usage intervals that is summed by day. setCurrent replaces the counter row, indexOf updates
 * its values in place, getCurrent reads it back, and hasPending reports whether exactly one row
 * exists. enqueue appends intervals, getTasks totals the last week, clear trims old intervals and
 * reset empties both tables. Each method runs its SQL inside try and only logs failures, so errors
 * show up as false, null, -1 or empty results.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UsageDataStore implements TaskQueue {
    private static String logTag = DeviceUtils.getSimpleClassName(UsageDataStore.class);
    private ControlAgentDatabase dbHelper;

    public UsageDataStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    // True only when exactly one mobile counter row is stored.
    @Override
    public boolean hasPending() {
        Cursor cursor = null;
        boolean hasRecords = false;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        if (db != null) {
            try {
                // COUNT always returns one row, so the check looks at its value. Zero rows and two
                // or more rows both leave the result false, as do a null database and a failed
                // query.
                cursor = db.rawQuery("SELECT COUNT(1) FROM mobilecounter", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (cursor.getLong(0) == 1) {
                        hasRecords = true;
                    }
                }
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasRecords;
    }

    // Replaces the stored counter row with the given one.
    @Override
    public void setCurrent(MobileDataCounter mdc) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Resetting the Mobile Data Counter to:" + mdc);
                db.beginTransaction();
                // The delete and the insert share one transaction. If the insert fails, the
                // rollback restores the previous counter row instead of leaving the table empty.
                db.execSQL("DELETE FROM mobilecounter");
                // The argument order must match the nine-column list of the INSERT.
                db.execSQL("INSERT INTO mobilecounter(starttime, startrx, starttx, currentrx, currenttx, usagegroup, country, carrier, updatetime)  VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{mdc.getStartTime(), mdc.getStartRx(), mdc.getStartTx(), mdc.getCurrentRx(), mdc.getCurrentTx(), mdc.getUsageGroup(), mdc.getCountry(), mdc.getCarrier(), mdc.getUpdateTime()});
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }

    }

    // Updates the counter values and returns the number of rows changed, or -1 on failure.
    @Override
    public int indexOf(MobileDataCounter mdc) {
        // Stays -1 when the database is null or the update throws. A value of 0 means the table
        // had no counter row to update.
        int effectedRecords = -1;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Updating the Mobile Data Counter Rx/Tx values:" + mdc);
                ContentValues contentValues = new ContentValues();
                contentValues.put("starttime", mdc.getStartTime());
                contentValues.put("startrx", mdc.getStartRx());
                contentValues.put("starttx", mdc.getStartTx());
                contentValues.put("currentrx", mdc.getCurrentRx());
                contentValues.put("currenttx", mdc.getCurrentTx());
                contentValues.put("updatetime", mdc.getUpdateTime());
                db.beginTransaction();
                // A null where clause updates every row, so after setCurrent a successful call
                // returns 1. usagegroup, country and carrier are not in contentValues and keep
                // their stored values.
                effectedRecords = db.update("mobilecounter", contentValues, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return effectedRecords;
    }

    /**
     * Returns the row with the greatest starttime. It returns null when the table is empty, the
     * database is null or the read throws.
     */
    @Override
    public MobileDataCounter getCurrent() {
        MobileDataCounter mobileDataCounter = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.rawQuery("SELECT starttime, startrx, starttx, currentrx, currenttx, usagegroup, country, carrier, updatetime  FROM mobilecounter ORDER BY starttime DESC LIMIT 1", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Columns are looked up by name here, unlike the positional reads elsewhere,
                    // so this line does not depend on the order of the SELECT list.
                    mobileDataCounter = new MobileDataCounter(cursor.getString(cursor.getColumnIndex("starttime")), cursor.getLong(cursor.getColumnIndex("startrx")), cursor.getLong(cursor.getColumnIndex("starttx")), cursor.getLong(cursor.getColumnIndex("currentrx")), cursor.getLong(cursor.getColumnIndex("currenttx")), cursor.getString(cursor.getColumnIndex("usagegroup")), cursor.getString(cursor.getColumnIndex("country")), cursor.getString(cursor.getColumnIndex("carrier")), cursor.getString(cursor.getColumnIndex("updatetime")));
                }
                Logger3.debug(logTag, "Mobile Data Counter:" + mobileDataCounter);
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mobileDataCounter;
    }

    /**
     * Appends one interval row. Unlike setCurrent, nothing is removed first, so rows accumulate
     * until clear or reset deletes them.
     */
    @Override
    public void enqueue(DataUsageModel usageData) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Inserting usage data:" + usageData);
                db.beginTransaction();
                // The argument order must match the eight-column list of the INSERT.
                db.execSQL("INSERT INTO datausage (starttime, endtime, rx, tx, usagegroup, country, carrier, interfacenm)  VALUES (?,?,?,?,?,?,?,?)", new Object[]{usageData.getStartTime(), usageData.getEndTime(), usageData.getRx(), usageData.getTx(), usageData.getUsageGroup(), usageData.getCountry(), usageData.getCarrier(), usageData.getInterfaceName()});
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    // Daily rx/tx totals per usage group for the last 7 days, newest first.
    @Override
    public List<DataUsageModel> getTasks() {
        Cursor cursor = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<DataUsageModel> allDataUsage = new ArrayList<>();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Getting usage data for last 7 days");
                // The window takes in the whole day seven days back. DATETIME gives "YYYY-MM-DD
                // HH:MM:SS" text, which sorts after the bare "YYYY-MM-DD" from DATE of the same
                // day, so even midnight on that day passes. 'now' is taken in UTC. A starttime
                // that DATETIME cannot parse gives NULL, and that row is left out. Country and
                // carrier are not grouped, so SQLite takes them from one row of each day and usage
                // group.
                cursor = db.rawQuery("SELECT DATE(starttime) date, SUM(rx) rx,  SUM(tx) tx,  usagegroup, country, carrier  FROM datausage  WHERE DATETIME(starttime) > DATE('now', '-7 day')  GROUP BY DATE(starttime), usagegroup  ORDER BY DATE(starttime) DESC", null);
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DataUsageModel dataUsageModel = new DataUsageModel();
                        // Column 0 is the day text from DATE(starttime). Start time, end time and
                        // interface name are left unset on these aggregated models.
                        dataUsageModel.setDate(cursor.getString(0));
                        dataUsageModel.setRx(cursor.getLong(1));
                        dataUsageModel.setTx(cursor.getLong(2));
                        dataUsageModel.setUsageGroup(cursor.getString(3));
                        dataUsageModel.setCountry(cursor.getString(4));
                        dataUsageModel.setCarrier(cursor.getString(5));
                        allDataUsage.add(dataUsageModel);
                    }
                }
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return allDataUsage;
    }

    @Override
    public void clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Deleting the Data Usage older than 8 days");
                db.beginTransaction();
                // By the same text comparison, rows on the day eight days back are kept, and only
                // earlier days are deleted. That leaves one more day than getTasks reads. Rows
                // whose starttime DATETIME cannot parse compare as NULL and are never deleted
                // here.
                db.execSQL("DELETE FROM datausage WHERE DATETIME(starttime) < DATE('now', '-8 day')");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Empties both tables in one transaction, so either both are cleared or, on failure, neither
     * is.
     */
    @Override
    public void reset() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Deleting data from all TEM tables");
                db.beginTransaction();
                db.delete("datausage", null, null);
                db.delete("mobilecounter", null, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.error(logTag, ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }
}
