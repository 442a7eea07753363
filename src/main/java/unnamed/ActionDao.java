/*
 * Stores device actions in the action table of the given ControlAgentDatabase, a SQLCipher
 * database, and reads them back as Action objects. Each writer opens the writable database and
 * runs one statement inside a transaction, which it marks successful so that endTransaction
 * commits. Each reader runs a parameterized select of ten columns and maps each cursor row to an
 * Action. Type 9 action data is hex-encrypted through CryptoUtils3 on insert and decrypted by all
 * three read methods, so the table holds the encrypted form. Database errors inside the try blocks
 * are logged, not thrown, so callers see them only as an empty or partial list, a null result or
 * an unchanged row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ActionDao implements ActionStore {

    /**
     * Log tag passed to the Logger3 calls in this class.
     */
    private static final String TAG = DeviceUtils.getSimpleClassName(ActionDao.class);

    /**
     * Supplies a writable or readable SQLiteDatabase; each method asks it for a handle on every
     * call instead of keeping one in this class.
     */
    private ControlAgentDatabase database;

    /**
     * Gives access to the action table of the given database.
     */
    public ActionDao(ControlAgentDatabase cDatabase) {
        this.database = cDatabase;

    }

    @Override
    public void updateAction(String actionID, String publishTime) {
        // Deletes the rows whose action_id and publish_time both match, the same key pair the
        // update methods use; with no match, nothing is deleted.
        SQLiteDatabase transaction = database
                .getWritableDatabase();
        try {
            if (transaction != null) {
                // Bound as parameters, so the ids are never spliced into the SQL text.
                String[] args = {actionID, publishTime};
                transaction.beginTransaction();
                transaction.execSQL(
                        "delete from action where action_id = ? and publish_time = ?", args);
                // Without this mark, endTransaction in the finally block rolls the delete back
                // instead of committing it.
                transaction.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error deleting action ", actionID,
                    " ", publishTime);
        } finally {
            // Mirrors the null check above: with no database handle there is no transaction to
            // end.
            if (transaction != null)
                transaction.endTransaction();
        }
    }

    public void insertAction(Action maasAction, String time) {
        SQLiteDatabase transaction = database
                .getWritableDatabase();
        try {
            if (transaction != null) {
                String actionData = maasAction.getActionData();
                // policy actions (type 9) keep their data encrypted
                if (maasAction.getActionType() == 9) {
                    try {
                        // The encrypted hex string replaces the plain data only in this local
                        // variable for the insert; the Action object keeps its original data.
                        actionData = CryptoUtils3.encryptHex(
                                actionData);
                    } catch (Exception e) {
                        Logger3.error(TAG, e,
                                "Encryption failed while encrytping data in policy action");
                    }
                }
                // Must match the column list below, ten values for ten placeholders: for example
                // args[4] is the possibly encrypted data bound to action_data, and args[6] is time
                // bound to action_download_time.
                Object[] args = {maasAction.getActionType(), maasAction.getActionId(),
                        maasAction.getActionName(), maasAction.getPublishTime(), actionData,
                        maasAction.getExecutionTime(), time,
                        maasAction.getPriority(),
                        maasAction.getStatus(),
                        maasAction.getResult()};
                transaction.beginTransaction();
                transaction
                        .execSQL(
                                "INSERT INTO action (action_type,action_id, action_name, publish_time,"
                                        + "action_data, action_execution_time,action_download_time,action_priority,action_status,action_result)"
                                        + "values(?,?,?,?,?,?,?,?,?,?)",
                                args);
                transaction.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // A null maasAction throws inside the try at getActionData, and this check drops it
            // without a log entry.
            if (maasAction != null)
                Logger3.error(TAG, "Error Inserting Action type :"
                        + maasAction.getActionType() + " Message:" + e.getMessage());
        } finally {
            if (transaction != null)
                transaction.endTransaction();
        }
    }

    @Override
    public void saveActions(List<Action> actions, String time) {
        try {
            // A null list throws here and ends in the warn below; insertAction logs its own insert
            // errors, so one failing action does not stop the rest of the loop.
            for (Action maasAction : actions) {
                Logger3.debug(TAG, "Inserting action "
                        + maasAction.getActionId() + " "
                        + maasAction.getPublishTime() + " "
                        + maasAction.getActionType());
                // Every action in the batch gets the same download time.
                insertAction(maasAction, time);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public void insertAction(String actionId, String publishTime,
                             String status, String executionTime) {
        SQLiteDatabase transaction = database
                .getWritableDatabase();
        try {
            if (transaction != null) {
                Logger3.debug(TAG, "updating action with id "
                        + actionId + " " + publishTime + " " + status);
                String[] where = {actionId, publishTime};
                ContentValues values = new ContentValues();
                values.put("action_status", status);
                values.put("action_execution_time", executionTime);
                transaction.beginTransaction();
                // Every row matching the id and publish-time pair is updated; with no match the
                // update changes nothing and raises no error.
                transaction.update("action", values, " action_id = ? and publish_time = ? ",
                        where);
                transaction.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error updating action status ", actionId);
        } finally {
            if (transaction != null)
                transaction.endTransaction();
        }
    }

    @Override
    public void insertActionWithDetails(String actionId, String publishTime,
                                        String status, String executionTime, String result) {
        SQLiteDatabase transaction = database
                .getWritableDatabase();
        try {
            if (transaction != null) {
                Logger3.debug(TAG,
                        "update action result with action id "
                                + actionId + " "
                                + publishTime + " "
                                + status + " " + result);
                String[] where = {actionId, publishTime};
                ContentValues values = new ContentValues();
                values.put("action_status", status);
                values.put("action_result", result);
                values.put("action_execution_time", executionTime);
                transaction.beginTransaction();
                transaction.update("action", values, " action_id = ? and publish_time = ? ",
                        where);
                transaction.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error updating action status with result ",
                    actionId);
        } finally {
            if (transaction != null)
                transaction.endTransaction();
        }
    }

    @Override
    public List<Action> getAllActions() {
        // Returns only actions in EXECUTING status, through the status query below.
        return getActionsByPackage("EXECUTING");
    }

    @Override
    public List<Action> getPendingActions() {

        // collects the actions in COMPLETE, ERROR and ERROR_PASSCODE_OOC status
        List<Action> actionsWithStatus_CMPL = getActionsByPackage("COMPLETE");
        List<Action> actionsWithStatus_ERR = getActionsByPackage("ERROR");
        List<Action> actionsWithStatus_ERROR_PASSCODE_OOC = getActionsByPackage("ERROR_PASSCODE_OOC");

        // Joins the lists in the order COMPLETE, ERROR, ERROR_PASSCODE_OOC; for example two
        // COMPLETE rows, one ERROR row and none in ERROR_PASSCODE_OOC give a three-element list
        // with the COMPLETE ones first. Each status runs its own query, so the three are not read
        // as one snapshot.
        List<Action> pendingActionsList = new ArrayList<Action>();

        if (actionsWithStatus_CMPL != null && actionsWithStatus_CMPL.size() > 0) {
            pendingActionsList.addAll(actionsWithStatus_CMPL);
        }

        if (actionsWithStatus_ERR != null && actionsWithStatus_ERR.size() > 0) {
            pendingActionsList.addAll(actionsWithStatus_ERR);
        }

        if (actionsWithStatus_ERROR_PASSCODE_OOC != null && actionsWithStatus_ERROR_PASSCODE_OOC.size() > 0) {
            pendingActionsList.addAll(actionsWithStatus_ERROR_PASSCODE_OOC);
        }

        return pendingActionsList;
    }

    @Override
    public List<Action> getActionsByPackage(String where) {
        SQLiteDatabase transaction = database.getReadableDatabase();

        List<Action> actionList = new ArrayList<Action>();
        Cursor cursor = null;
        try {
            if (transaction != null) {
                // No ORDER BY, so rows come back in whatever order the query yields.
                String selectQuery = "select action_type,action_id,action_name, publish_time, action_data,"
                        + "action_execution_time,action_download_time, action_priority, action_status, action_result "
                        + "from action where action_status = ? ";
                cursor = transaction.rawQuery(selectQuery, new String[]{where});
                Action maasAction = null;
                int action_type;
                String action_id;
                String action_name;
                String publish_time;
                String action_data;
                String exec_time;
                String download_time;
                int action_priority;
                String action_status;
                String action_result;
                String decrypted = null;
                // An empty result skips the loop and returns the empty list, never null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Column indexes follow the select list; adding or reordering a selected
                        // column means renumbering these reads.
                        action_type = cursor.getInt(0);
                        action_id = cursor.getString(1);
                        action_name = cursor.getString(2);
                        publish_time = cursor.getString(3);
                        action_data = cursor.getString(4);
                        exec_time = cursor.getString(5);
                        download_time = cursor.getString(6);
                        action_priority = cursor.getInt(7);
                        action_status = cursor.getString(8);
                        action_result = cursor.getString(9);
                        Logger3.debug(TAG,
                                "Data :", action_result);
                        if (action_type == 9) {
                            try {
                                // Reverses the encryptHex that insertAction applies to type 9
                                // data.
                                decrypted = CryptoUtils3.decryptHex(
                                        action_data);
                            } catch (Exception e) {
                                Logger3.warn(TAG,
                                        "Error decrypting data in policy action");
                                Logger3.warn(TAG, e);
                                // The stored text is passed through unchanged so the row still
                                // loads.
                                decrypted = action_data;
                            }
                        } else {
                            decrypted = action_data;
                        }
                        // The decrypted data goes into the Action; download time is not a
                        // constructor argument and is set afterwards.
                        maasAction = new Action(action_name, action_id, action_type, decrypted, publish_time,
                                exec_time, action_priority, action_status, action_result);
                        maasAction.setDownloadTime(download_time);
                        actionList.add(maasAction);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // Rows added before the failure stay in actionList, so an error partway through the
            // loop returns a partial list.
            Logger3.error(TAG, e,
                    "Error querying actions with status ", where);
        } finally {
            // Closing in finally releases the cursor on both the normal and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return actionList;
    }

    @Override
    public List<Action> getActionsByType(int actionType) {
        SQLiteDatabase transaction = database.getReadableDatabase();
        List<Action> actionList = new ArrayList<Action>();
        Cursor cursor = null;
        try {
            if (transaction != null) {
                // Same ten columns as the status query, but sorted by publish_time in ascending
                // order.
                String selectQuery = "select action_type,action_id,action_name, publish_time, action_data,"
                        + "action_execution_time,action_download_time, action_priority, action_status, action_result "
                        + "from action where action_type = ? order by publish_time asc";
                // rawQuery binds only string arguments, so the type is passed as its decimal text;
                // for example 9 becomes "9".
                cursor = transaction.rawQuery(selectQuery, new String[]{Integer.toString(actionType)});
                Action action = null;
                int action_type;
                String action_id;
                String action_name;
                String publish_time;
                String action_data;
                String exec_time;
                String download_time;
                int action_priority;
                String action_status;
                String action_result;
                String decrypted = null;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        action_type = cursor.getInt(0);
                        action_id = cursor.getString(1);
                        action_name = cursor.getString(2);
                        publish_time = cursor.getString(3);
                        action_data = cursor.getString(4);
                        exec_time = cursor.getString(5);
                        download_time = cursor.getString(6);
                        action_priority = cursor.getInt(7);
                        action_status = cursor.getString(8);
                        action_result = cursor.getString(9);
                        Logger3.debug(TAG,
                                "Data :", action_result);
                        if (action_type == 9) {
                            try {
                                decrypted = CryptoUtils3.decryptHex(
                                        action_data);
                            } catch (Exception e) {
                                Logger3.warn(TAG,
                                        "policy decryption failed");
                                // As in the status query, a failed decryption keeps the stored
                                // text, but here the exception itself is not logged.
                                decrypted = action_data;
                            }
                        } else {
                            decrypted = action_data;
                        }
                        action = new Action(action_name, action_id, action_type, decrypted, publish_time,
                                exec_time, action_priority, action_status, action_result);
                        action.setDownloadTime(download_time);
                        actionList.add(action);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // As in the status query, a failure returns the actions already read.
            Logger3.error(TAG, e,
                    "Error query actions with type " + actionType);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return actionList;
    }

    @Override
    public Action getActionById(String actionId) {
        SQLiteDatabase transaction = database
                .getReadableDatabase();
        // Stays null when no row matches or the query fails, which is how callers see a missing
        // action.
        Action action = null;
        Cursor cursor = null;
        try {
            if (transaction != null) {
                String selectQuery = "select action_type,action_id,action_name, publish_time, action_data,action_execution_time,action_download_time, action_priority, action_status, action_result from action where action_id = ?";
                cursor = transaction.rawQuery(selectQuery, new String[]{actionId});

                int action_type;
                String action_name;
                String publish_time;
                String action_data;
                String exec_time;
                String download_time;
                int action_priority;
                String action_status;
                String action_result;
                String decrypted = null;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first row is read; if several rows share the id with different
                    // publish times, the query's first one is returned.
                    if (!cursor.isAfterLast()) {
                        // Column 1 is skipped; the Action gets the actionId parameter, which
                        // equals it because of the where clause.
                        action_type = cursor.getInt(0);
                        action_name = cursor.getString(2);
                        publish_time = cursor.getString(3);
                        action_data = cursor.getString(4);
                        exec_time = cursor.getString(5);
                        download_time = cursor.getString(6);
                        action_priority = cursor.getInt(7);
                        action_status = cursor.getString(8);
                        action_result = cursor.getString(9);
                        if (action_type == 9) {
                            try {
                                decrypted = CryptoUtils3.decryptHex(
                                        action_data);
                            } catch (Exception e) {
                                Logger3.warn(TAG,
                                        "policy decryption failed");
                                decrypted = action_data;
                            }
                        } else {
                            decrypted = action_data;
                        }
                        action = new Action(action_name, actionId, action_type, decrypted, publish_time,
                                exec_time, action_priority, action_status, action_result);
                        action.setDownloadTime(download_time);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e,
                    "Error querying action with id ", actionId);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return action;
    }

    @Override
    public void clearActions() {
        SQLiteDatabase transaction = database
                .getWritableDatabase();
        try {
            if (transaction != null) {
                transaction.beginTransaction();
                // Removes every row in one transaction; an error before setTransactionSuccessful
                // leaves the table as it was, because endTransaction then rolls back.
                transaction.execSQL("delete from action");
                transaction.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        } finally {
            if (transaction != null)
                transaction.endTransaction();
        }
    }

}
