/*
 * Keeps per-app support details in appStatusDetails, keyed by bundleId: version code, status,
 * upgrade message and the time a BLOCK status arrived. save inserts each detail and replaceAll
 * updates each existing row by bundleId, with one transaction per detail. The detail whose
 * bundleId equals this application's own package name is also held in memory. Inserts, updates and
 * lookups refresh that copy, and remove and clear drop it, so findByKey for that package can
 * answer without a query. Read methods return null when nothing is found, and errors are logged
 * rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetail;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AppStatusDbStore implements SupportInfoStore {
    private static final String logTag = AppStatusDbStore.class.getSimpleName();
    /** The cached application detail for the self. */
    private MaaSSupportInfoDetail cachedSelfDetail;

    /**
     * Supplies the database for each call; the write methods skip all work when it returns null.
     */
    ControlAgentDatabase dbHelper;

    public AppStatusDbStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void save(List<MaaSSupportInfoDetail> detailList) {
        // A null list is ignored. Each detail is inserted in its own transaction, so one failing
        // insert does not undo the others.
        if(detailList != null){
            Logger3.info(logTag, "Inserting app details for " + detailList.size(), " apps");
            for(MaaSSupportInfoDetail detail : detailList){
                insertAppDetail(detail);
            }
        }
    }

    @Override
    public void remove(String bundleId){
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        try{
            if(engineDatabase != null){
                // The cache is dropped before the delete is attempted, so even if the delete
                // fails, the next findByKey for this package rereads the database.
                if (ControlApplication.getInstance().getPackageName().equals(bundleId)) {
                    cachedSelfDetail = null;
                }
                engineDatabase.beginTransaction();
                Logger3.info(logTag,"Deleting app details for ", bundleId);
                engineDatabase.delete("appStatusDetails", "bundleId = ? " , new String[]{bundleId});
                Logger3.info(logTag, "Delete successful");
                engineDatabase.setTransactionSuccessful();
            }
        }catch(Exception exp){
            Logger3.error(logTag, exp, "Exception while deleting app details for bundleId ");
        }finally{
            if(engineDatabase != null){
                engineDatabase.endTransaction();
            }
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        try{
            if(engineDatabase != null) {
                cachedSelfDetail = null;
                engineDatabase.beginTransaction();
                Logger3.info(logTag,"Deleting all app details ");
                // With no selection, every row is deleted.
                engineDatabase.delete("appStatusDetails", null , null);
                Logger3.info(logTag, "Delete successful");
                engineDatabase.setTransactionSuccessful();
            }
        }catch (Exception exp){
            Logger3.error(logTag, exp, "Exception while deleting app details for bundleId ");
        }finally{
            if(engineDatabase != null) {
                engineDatabase.endTransaction();
            }
        }
    }

    @Override
    public void replaceAll(List<MaaSSupportInfoDetail> detailList) {
        // Each detail updates only an existing row with the same bundleId; a detail with no row is
        // not inserted and no error is raised.
        if(detailList != null){
            Logger3.info(logTag, "Updating app details for " + detailList.size(), " apps");
            for(MaaSSupportInfoDetail detail : detailList){
                updateAppDetail(detail);
            }
        }
    }

    /**
     * Inserts the app detail.
     * @param detail the detail
     */
    public void insertAppDetail(MaaSSupportInfoDetail detail) {
        // A null detail is ignored without opening the database.
        if(detail != null){
            SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
            try{
                if(engineDatabase != null) {
                    engineDatabase.beginTransaction();
                    Logger3.info(logTag, "Inserting app details for app : " + detail.getBundleId() + " and versionCode : " +
                            detail.getVersionCode()  + " and status : " + detail.getStatus());
                    ContentValues values = new ContentValues();
                    values.put("bundleId", detail.getBundleId());
                    values.put("versionCode", detail.getVersionCode());
                    values.put("appStatus", detail.getStatus());
                    values.put("upgradeMsg", detail.getUpgradeMessage());
                    // A detail inserted with BLOCK status gets the current time both in the row
                    // and on the passed object, so callers see the same timestamp that was stored.
                    if("BLOCK".equals(detail.getStatus())){
                        long blockatedTime = System.currentTimeMillis();
                        values.put("blockedStatusReceivedTime", blockatedTime);
                        detail.setBlockedStatusReceivedTime(blockatedTime);
                    }
                    // Keeps the in-memory copy of this app's own detail in step with what is
                    // written.
                    if (ControlApplication.getInstance().getPackageName().equals(detail.getBundleId())) {
                        cachedSelfDetail = detail;
                    }
                    engineDatabase.insert("appStatusDetails", "bundleId", values);
                    engineDatabase.setTransactionSuccessful();
                    Logger3.info(logTag, "Insert operation successful for app");
                }
            }catch (Exception exp){
                Logger3.error(logTag, exp, "Exception while inserting app details : ");
            }finally{
                if(engineDatabase != null) {
                    engineDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Update app detail.
     *
     * @param detail the detail
     */
    public void updateAppDetail(MaaSSupportInfoDetail detail) {
        if(detail != null){
            SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
            try{
                if(engineDatabase != null) {
                    engineDatabase.beginTransaction();
                    Logger3.info(logTag, "Updating app details for app : " + detail.getBundleId() + " and versionCode : " +
                            detail.getVersionCode()  + " and status : " + detail.getStatus());
                    ContentValues values = new ContentValues();
                    // bundleId is not in values; it only selects the row in the update call below.
                    values.put("versionCode", detail.getVersionCode());
                    values.put("appStatus", detail.getStatus());
                    values.put("upgradeMsg", detail.getUpgradeMessage());
                    // When the new status is not BLOCK, the timestamp column is not written, so
                    // any earlier time stays in the row.
                    if("BLOCK".equals(detail.getStatus())){
                        //set blockedStatus received time to newly received detail if the already present detail is does not have
                        //BLOCK status and newly received detail has BLOCK status on it
                        MaaSSupportInfoDetail alreadyPresentDetail = this.findByKey(detail.getBundleId());
                        // For example, if the stored row already has BLOCK with time T and the new
                        // detail is BLOCK, the detail takes T and the column is left unchanged. If
                        // the stored status was anything else, both the row and the detail get the
                        // current time.
                        if(!"BLOCK".equals(alreadyPresentDetail.getStatus())){
                            long blockatedTime = System.currentTimeMillis();
                            values.put("blockedStatusReceivedTime", blockatedTime);
                            detail.setBlockedStatusReceivedTime(blockatedTime);
                        } else {
                            detail.setBlockedStatusReceivedTime(alreadyPresentDetail.getBlockedStatusReceivedTime());
                        }
                    }
                    if (ControlApplication.getInstance().getPackageName().equals(detail.getBundleId())) {
                        cachedSelfDetail = detail;
                    }
                    engineDatabase.update("appStatusDetails", values, "bundleId = ? " , new String[]{detail.getBundleId()});
                    engineDatabase.setTransactionSuccessful();
                    Logger3.info(logTag, "Update operation successful for app");
                }
            }catch (Exception exp){
                Logger3.error(logTag, exp, "Exception while updating app details : ");
            }finally{
                if(engineDatabase != null) {
                    engineDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public MaaSSupportInfoDetail findByKey(String bundleId) {
        MaaSSupportInfoDetail detail = null;
        // The own package name is fetched on every call to decide whether the cache applies.
        String appId =  ControlApplication.getInstance().getPackageName();
        // Queries the database for any other package, or for this package when nothing is cached
        // yet; otherwise the cached detail is returned without a query.
        if(!appId.equals(bundleId) || cachedSelfDetail == null) {
            SQLiteDatabase engineDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                Logger3.info(logTag, "Querying app details for ", bundleId);
                cursor = engineDatabase.query("appStatusDetails", null, "bundleId = ? ", new String[]{bundleId}, null, null, null);
                // Only exactly one matching row yields a detail; zero rows or duplicates leave the
                // result null.
                if(cursor !=null && cursor.getCount() == 1){
                    cursor.moveToFirst();
                    detail = cursorToDetail(cursor);
                    // A successful read for this app's own package fills the cache, so later calls
                    // skip the query.
                    if (appId.equals(bundleId)) {
                        cachedSelfDetail = detail;
                    }
                } else {
                    Logger3.info(logTag, "either cursor is null or more than one app present for the same bundleId");
                }
            }catch (Exception exp){
                Logger3.error(logTag, exp, "Exception querying app details ");
            }finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        } else {
            detail = cachedSelfDetail;
        }
        return detail;
    }

    @Override
    public List<MaaSSupportInfoDetail> loadAll() {
        // Stays null, not an empty list, when the table is empty or the query fails.
        List<MaaSSupportInfoDetail> detailList = null;
        Cursor cursor = null;
        SQLiteDatabase engineDatabase = dbHelper.getReadableDatabase();

        try{
            Logger3.info(logTag, "Querying for all apps ");
            cursor = engineDatabase.query("appStatusDetails", null, null , null, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                detailList = new ArrayList<MaaSSupportInfoDetail>();
                // Calling moveToNext from the start position, before the first row, visits every
                // row in order.
                while(cursor.moveToNext()) {
                    detailList.add(cursorToDetail(cursor));
                }
            } else {
                Logger3.info(logTag,"No app found in db");
            }
        }catch(Exception exp){
            Logger3.error(logTag, exp, "Exception querying for app details ");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return detailList;
    }

    /**
     * Cursor to detail.
     * @param cursor the cursor
     * @return the application detail
     */
    public static MaaSSupportInfoDetail cursorToDetail(Cursor cursor) {
        // Builds a detail from the cursor's current row. The caller must have positioned the
        // cursor on a row, and the query must include all five columns read here, as the
        // full-column queries in findByKey and loadAll do.
        MaaSSupportInfoDetail detail = new MaaSSupportInfoDetail();
        detail.setBundleId(cursor.getString(cursor.getColumnIndex("bundleId")));
        detail.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode")));
        detail.setStatus(cursor.getString(cursor.getColumnIndex("appStatus")));
        detail.setUpgradeMessage(cursor.getString(cursor.getColumnIndex("upgradeMsg")));
        detail.setBlockedStatusReceivedTime(cursor.getLong(cursor.getColumnIndex("blockedStatusReceivedTime")));
        return detail;
    }
}
