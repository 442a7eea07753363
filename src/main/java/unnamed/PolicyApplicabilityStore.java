/*
 * Persists policy applicability rows, each a policy id, a type and a data string, in the
 * policyApplicabilityDetails table of the SQLCipher database supplied by ControlAgentDatabase, and
 * also fills the NameRegistry day-code maps. put adds rows, resolve reads back the data for one
 * type and policy id, getNames lists the policy id of every row, and remove or clear delete rows
 * by policy id or entirely. Each write runs in its own transaction that commits only once
 * setTransactionSuccessful is reached, and the database methods log and swallow exceptions instead
 * of throwing them.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class PolicyApplicabilityStore implements NameRegistry {


    private static final String TAG = PolicyApplicabilityStore.class.getSimpleName();
    /**
     * Source of database handles; no connection is kept here, each method asks for a readable or
     * writable one per call.
     */
    ControlAgentDatabase dbHelper;

    // Day bit codes, filled into the maps inherited from NameRegistry
    static {
        // Each code is a distinct power of two, so no two days share a bit; MON and WED OR'd
        // together give 2 | 8 = 10.
        idToNameMap.put(1, "SUN");
        idToNameMap.put(2, "MON");
        idToNameMap.put(4, "TUE");
        idToNameMap.put(8, "WED");
        idToNameMap.put(16, "THU");
        idToNameMap.put(32, "FRI");
        idToNameMap.put(64, "SAT");

        // Exact inverse of the map above; both must change together or lookups in the two
        // directions will disagree.
        nameToIdMap.put("SUN", 1);
        nameToIdMap.put("MON", 2);
        nameToIdMap.put("TUE", 4);
        nameToIdMap.put("WED", 8);
        nameToIdMap.put("THU", 16);
        nameToIdMap.put("FRI", 32);
        nameToIdMap.put("SAT", 64);
    }


    public PolicyApplicabilityStore(ControlAgentDatabase dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * Adds one row with policy_id = policyId, type = type and data = name; a null type or a null
     * or empty name is ignored, while a null policyId is passed through as a null column value.
     */
    @Override
    public void put(String type, String name, String policyId) {
        if (type == null || name == null || name.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
                   db = dbHelper.getWritableDatabase();
                if (db != null ) {
                db.beginTransaction();
                Logger3.info(TAG, "Inserting details for type ", type);
                ContentValues values = new ContentValues();
                values.put("policy_id", policyId);
                values.put("type", type);
                values.put("data", name);
                db.insert("policyApplicabilityDetails", null, values);
                db.setTransactionSuccessful();
                }
        }catch (Exception ex){
            Logger3.info(TAG, ex, "Exception occured while inserting policy applicability details");
        }
        finally {
            // endTransaction without a prior setTransactionSuccessful rolls back, so an exception
            // between begin and commit leaves the table unchanged.
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * Deletes every row regardless of policy or type; the static day maps are not touched.
     */
    @Override
    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                Logger3.info(TAG, "Deleting all applicability details ");
                db.delete("policyApplicabilityDetails", null, null);
                Logger3.info(TAG, "Delete successful");
                db.setTransactionSuccessful();
            }
        }catch (Exception ex){
            Logger3.warn(TAG, ex, "Exception while deleting applicability details ");
        }
        finally {
            if(db != null)
                db.endTransaction();
        }
    }

    /**
     * Returns the same map object the static block filled, not a copy.
     */
    public static Map<String,Integer> nameToDayCode(){
        return nameToIdMap;
    }

    public static Map<Integer, String> dayCodeToName(){
        return idToNameMap;
    }

    /**
     * Returns the data stored for the given type, where the second argument is matched against
     * policy_id, not against data; it yields null when no row matches, when more than one row
     * matches, or when the query throws.
     */
    @Override
    public String resolve(String type, String name) {

        String result = null;
        Cursor rs = null;
        String columns[] = {"data"};
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = "type = ? AND policy_id = ?";
            String selectionArgs[] = {type, name};
            Logger3.info(TAG, "Querying for data for given type ", type, " policy id is ", name);
            rs = db.query("policyApplicabilityDetails", columns,
                    selection, selectionArgs, null, null, null);

            // Requiring exactly one row means several matching rows yield null rather than any one
            // of their values.
            if (rs != null && rs.getCount() == 1) {
                rs.moveToFirst();
                result = rs.getString(rs.getColumnIndex("data"));
            }
        }catch (Exception ex){
            Logger3.info(TAG, ex, "Exception occured while querying database");
            return null;
        }
        finally {
            if (rs != null)
                rs.close();
        }
        return result;
    }

    /**
     * Lists policy_id once per row with no DISTINCT, so a policy stored under three types appears
     * three times; on an exception the ids read so far are returned.
     */
    @Override
    public List<String> getNames() {
        List<String> policyIdList = new ArrayList<String>();
        Cursor rs = null;
        String columns[] = {"policy_id"};
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            rs = db.query("policyApplicabilityDetails", columns, null, null, null, null, null);
            // moveToFirst returns false on an empty result, so an empty table gives an empty list
            // rather than null.
            if (rs != null && rs.moveToFirst()){
                do {
                    policyIdList.add(rs.getString(rs.getColumnIndex("policy_id")));
             } while (rs.moveToNext());
            }
        }catch (Exception ex){
            Logger3.info(TAG, ex, "Exception occured while querying database for policyId");
            return policyIdList;
        }
        finally {
            if(rs != null)
                rs.close();
        }
        return policyIdList;
    }

    /**
     * Deletes the rows for the policy id across every type; an id with no rows leaves the table
     * unchanged.
     */
    @Override
    public void remove(String policyId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                String selectionArgs[] = {policyId};
                Logger3.info(TAG, "Deleting  applicability details for policy id " + policyId);
                db.delete("policyApplicabilityDetails", "policy_id = ? ", selectionArgs);
                Logger3.info(TAG, "Delete successful for policy id "+policyId);
                db.setTransactionSuccessful();
            }
        }catch (Exception ex){
            Logger3.warn(TAG, ex, "Exception while deleting applicability details ");
        }
        finally {
            if(db != null)
                db.endTransaction();
        }
    }
}
