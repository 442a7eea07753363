package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Store for action requests across three tables: action_req rows, plus action_req_params and
 * action_req_dyn_params rows linked to them by action_req_id. Every method logs and swallows its
 * own errors. Failures show up only as empty results or a false return.
 */
public class ActionRequestStore implements EntryStore {
    private static final String tag = DeviceUtils.getSimpleClassName(ActionRequestStore.class);
    private ControlAgentDatabase dbHelper;

    public ActionRequestStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns every request stored under actionName, with its plain params loaded by one extra
     * query per row. Dynamic params are not read here. An unavailable database or any error gives
     * an empty or partly filled list, never null.
     */
    @Override
    public List<ActionRequestData> getEntries(String actionName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ActionRequestData> actionRequestList = new ArrayList<ActionRequestData>();
        Cursor cursor = null;
        try {
            if (db == null) {
                return actionRequestList;
            }
            if (Logger3.isDebugEnabled()) {
                Logger3.debug(tag, "Getting Action Requests for Name:", actionName);
            }
            // The getString indexes below follow this SELECT column order. Keep both in step here
            // and in getActionRequestsNotNamed.
            cursor = db.rawQuery("SELECT ar.action_name, ar.action_req_id, ar.state, " +
                    " ar.version, ar.publish_date, ar.expire_date, ar.min_core_version " +
                    " FROM action_req ar " +
                    " WHERE ar.action_name = ? ", new String[] { actionName });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ActionRequestData actionRequestData = new ActionRequestData();
                    actionRequestData.name = cursor.getString(0);
                    actionRequestData.requestId = cursor.getString(1);
                    actionRequestData.state = cursor.getString(2);
                    actionRequestData.version = cursor.getString(3);
                    actionRequestData.publishDate = cursor.getString(4);
                    actionRequestData.expireDate = cursor.getString(5);
                    actionRequestData.minCoreVersion = cursor.getString(6);
                    actionRequestData.actionParams = getActionRequestParams(actionRequestData.requestId);
                    actionRequestList.add(actionRequestData);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return actionRequestList;
    }

    /**
     * Maps param_name to param_value for one request. If the same param_name appears in several
     * rows, the row read last wins. Gives an empty map when nothing matches or the query fails.
     */
    private Map<String, String> getActionRequestParams(String actionReqId) {
        Map<String ,String> actionRequestParamMap = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            if (db == null) {
                return actionRequestParamMap;
            }
            Logger3.debug(tag, "Getting Action Request Params for Request Id:", actionReqId);

            cursor = db.rawQuery("SELECT param_name, param_value " +
                    " FROM action_req_params WHERE action_req_id = ?",
                    new String[] { actionReqId });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    actionRequestParamMap.put(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return actionRequestParamMap;
    }

    /**
     * All entries, their params and their dynamic params are written in one transaction. One
     * failed insert rolls every row back and the method returns false.
     */
    @Override
    public boolean saveEntries(List<ActionRequestData> entries) {
        boolean status = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db == null) {
                return status;
            }

            db.beginTransaction();

            Logger3.debug(tag, "Inserting Action Request Data");
            for (ActionRequestData actionRequestData : entries) {
                db.execSQL("INSERT INTO action_req " +
                        " (action_name, action_req_id, state, version, publish_date, expire_date, min_core_version) " +
                        " VALUES(?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{actionRequestData.name, actionRequestData.requestId, actionRequestData.state,
                                actionRequestData.version, actionRequestData.publishDate, actionRequestData.expireDate,
                                actionRequestData.minCoreVersion});

                // Null maps are skipped. Param rows are keyed only by requestId, so two entries
                // sharing a requestId also share their params when read back.
                if (actionRequestData.actionParams != null) {
                    for (String param : actionRequestData.actionParams.keySet()) {
                        db.execSQL("INSERT INTO action_req_params " +
                                " (action_req_id, param_name, param_value) " +
                                " VALUES(?, ?, ?)",
                                new Object[]{actionRequestData.requestId, param, actionRequestData.actionParams.get(param)});
                    }
                }

                // Each dynamic param stores the map key as type and the value as param_info.
                // getNames later filters on that pair.
                if (actionRequestData.dynamicParams != null) {
                    for (String param : actionRequestData.dynamicParams.keySet()) {
                        db.execSQL("INSERT INTO action_req_dyn_params " +
                                " (action_req_id, type, param_info) " +
                                " VALUES(?, ?, ?)",
                                new Object[]{actionRequestData.requestId, param, actionRequestData.dynamicParams.get(param)});
                    }
                }
            }
            db.setTransactionSuccessful();
            status = true;

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            // This matches the early return above, where no transaction was begun.
            if (db != null) {
                db.endTransaction();
            }
        }
        return status;
    }

    // Deletes the requests with the given name, or when flag is set, all requests with any other name
    @Override
    public boolean setFlag(String actionName, boolean  flag) {
        boolean status = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db == null) {
                return status;
            }
            Logger3.debug(tag, "Deleting Action Requests Data by Name ", actionName);

            db.beginTransaction();
            List<ActionRequestData> actionRequestList = null;

            // Child rows are found through the request ids of the parent rows. They must be
            // deleted before the action_req rows that supply those ids.
            if (!flag) {
                actionRequestList = getEntries(actionName);
                if (actionRequestList != null) {
                    for (ActionRequestData actionRequestData : actionRequestList) {
                        db.execSQL("DELETE FROM action_req_dyn_params WHERE action_req_id = ? ",
                                new String[]{actionRequestData.requestId});
                        db.execSQL("DELETE FROM action_req_params WHERE action_req_id = ?",
                                new String[]{actionRequestData.requestId});
                    }
                }
                db.execSQL("DELETE FROM action_req WHERE action_name = ?", new String[] { actionName });

            } else {
                // A != test never matches a NULL action_name, so such rows and their params
                // survive this branch.
                actionRequestList = getActionRequestsNotNamed(actionName);
                if (actionRequestList != null) {
                    for (ActionRequestData actionRequestData : actionRequestList) {
                        db.execSQL("DELETE FROM action_req_dyn_params WHERE action_req_id = ? ",
                                new String[]{actionRequestData.requestId});
                        db.execSQL("DELETE FROM action_req_params WHERE action_req_id = ?",
                                new String[]{actionRequestData.requestId});
                    }
                }
                db.execSQL("DELETE FROM action_req WHERE action_name != ?", new String[] { actionName });
            }
            // Both branches commit as one unit. Any failed delete undoes the whole call and the
            // method returns false.
            db.setTransactionSuccessful();
            status = true;

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return status;
    }

    // Deletes all action requests together with their parameters
    @Override
    public boolean deleteAllEntries() {
        boolean status = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db == null) {
                return status;
            }
            Logger3.debug(tag, "Deleting Action Requests Data");

            // The three tables are cleared in one transaction. A failure leaves all of them as
            // they were and the method returns false.
            db.beginTransaction();
            db.execSQL("DELETE FROM action_req_dyn_params ");
            db.execSQL("DELETE FROM action_req_params ");
            db.execSQL("DELETE FROM action_req ");

            db.setTransactionSuccessful();
            status = true;

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return status;
    }

    /**
     * Returns the param_info of every dynamic param with the given type, across all requests.
     * Duplicates are kept. Gives an empty list when nothing matches or on error.
     */
    @Override
    public List<String> getNames(String parameterName) {
        List<String> dynParamInfoList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            if (db == null) {
                return dynParamInfoList;
            }
            Logger3.debug(tag, "Getting DynamicParams for Type", parameterName);

            cursor = db.rawQuery("SELECT param_info " +
                    " FROM action_req_dyn_params WHERE type = ?",
                    new String[] { parameterName });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    dynParamInfoList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dynParamInfoList;
    }

    /**
     * Same column mapping and param loading as getEntries, with the name test inverted. Rows whose
     * action_name is NULL are not returned.
     */
    public List<ActionRequestData> getActionRequestsNotNamed(String actionName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ActionRequestData> actionRequestList = new ArrayList<ActionRequestData>();
        Cursor cursor = null;
        try {
            if (db == null) {
                return actionRequestList;
            }

            cursor = db.rawQuery("SELECT ar.action_name, ar.action_req_id, ar.state, " +
                    " ar.version, ar.publish_date, ar.expire_date, ar.min_core_version " +
                    " FROM action_req ar " +
                    " WHERE ar.action_name != ? ", new String[] { actionName });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ActionRequestData actionRequestData = new ActionRequestData();
                    actionRequestData.name = cursor.getString(0);
                    actionRequestData.requestId = cursor.getString(1);
                    actionRequestData.state = cursor.getString(2);
                    actionRequestData.version = cursor.getString(3);
                    actionRequestData.publishDate = cursor.getString(4);
                    actionRequestData.expireDate = cursor.getString(5);
                    actionRequestData.minCoreVersion = cursor.getString(6);
                    actionRequestData.actionParams = getActionRequestParams(actionRequestData.requestId);
                    actionRequestList.add(actionRequestData);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(tag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return actionRequestList;
    }

}
