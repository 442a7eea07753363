/*
 * Stores upload messages in a SQLCipher table named uploadqueue, using the helper for readable or
 * writable connections. The three read methods run SELECT queries that differ only in their WHERE
 * clause. Each maps every row into an UploadMessage and returns a new list per call. The add
 * method inserts or replaces one row, and clear empties the table; both run their statement inside
 * a transaction. Exceptions raised while querying or writing are caught and logged here, so a
 * failure shows up as an empty or partial list or as a write that did not take effect.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UploadQueueStore implements ListStore {
    private static String logTag = DeviceUtils.getSimpleClassName(UploadQueueStore.class);
    /**
     * Supplies every connection; the store keeps no other state between calls.
     */
    private ControlAgentDatabase dbHelper;

    public UploadQueueStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Messages whose upload status is not 'true'.
    @Override
    public List<UploadMessage> getAll() {
        // If the helper returns null, the query is skipped and an empty list is returned.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<UploadMessage> allUploadMessages = new ArrayList<>();
        if (db != null) {
            try {
                Logger3.debug(logTag, "getting upload messages");
                // The column order here fixes the cursor indexes read below, from 0 for priority
                // to 6 for error_description, so adding or reordering a column means updating
                // every getInt and getString index.
                cursor = db.rawQuery("SELECT priority,message_type,message_data, message_creation_time, last_message_upload_time,error_code, error_description from uploadqueue where message_upload_status != 'true'", null);
                if (cursor.getCount() > 0) {
                    // The count check avoids positioning an empty cursor; with rows, moveToFirst
                    // and then moveToNext visit each row once until isAfterLast.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        int priority = cursor.getInt(0);
                        String messagetype = cursor.getString(1);
                        String messageData = cursor.getString(2);
                        String messageCreationTime = cursor.getString(3);
                        String messageUploadTime = cursor.getString(4);
                        int messageErrorCode = cursor.getInt(5);
                        String messageErrorDesc = cursor.getString(6);
                        // The upload status passed in is the literal "false" rather than a value
                        // read from the row, since the query does not select
                        // message_upload_status.
                        allUploadMessages.add(new UploadMessage(priority, messagetype, messageData, messageCreationTime, messageUploadTime, "false", messageErrorCode, messageErrorDesc));
                    }
                }
            } catch (Exception ex) {
                // Failures are only logged; rows mapped before the exception stay in the returned
                // list, so a caller can receive a partial result.
                Logger3.error(logTag, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return allUploadMessages;
    }

    // Messages of the given message type.
    @Override
    public List<UploadMessage> getByStatus(String status) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<UploadMessage> allUploadMessages = new ArrayList<>();
        if (db != null) {
            try {
                Logger3.debug(logTag, "getting upload messages");
                // The argument is bound as a parameter and compared with message_type, so
                // getByStatus("X") returns rows whose message_type is X, whatever their upload
                // status.
                cursor = db.rawQuery("SELECT priority,message_type,message_data, message_creation_time, last_message_upload_time,error_code, error_description from uploadqueue where message_type = ?", new String[]{status});
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        int priority = cursor.getInt(0);
                        String messagetype = cursor.getString(1);
                        String messageData = cursor.getString(2);
                        String messageCreationTime = cursor.getString(3);
                        String messageUploadTime = cursor.getString(4);
                        int messageErrorCode = cursor.getInt(5);
                        String messageErrorDesc = cursor.getString(6);
                        // As in getAll, each result's status is set to "false" without reading the
                        // stored column.
                        allUploadMessages.add(new UploadMessage(priority, messagetype, messageData, messageCreationTime, messageUploadTime, "false", messageErrorCode, messageErrorDesc));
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
        return allUploadMessages;
    }

    // Messages with priority 1.
    @Override
    public List<UploadMessage> getPending() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<UploadMessage> allUploadMessages = new ArrayList<>();
        if (db != null) {
            try {
                Logger3.debug(logTag, "getting upload messages");
                // Takes no arguments and matches priority exactly 1, whatever the upload status.
                cursor = db.rawQuery("SELECT priority,message_type,message_data, message_creation_time, last_message_upload_time,error_code, error_description from uploadqueue where priority = 1", null);
                if (cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        int priority = cursor.getInt(0);
                        String messagetype = cursor.getString(1);
                        String messageData = cursor.getString(2);
                        String messageCreationTime = cursor.getString(3);
                        String messageUploadTime = cursor.getString(4);
                        int messageErrorCode = cursor.getInt(5);
                        String messageErrorDesc = cursor.getString(6);
                        allUploadMessages.add(new UploadMessage(priority, messagetype, messageData, messageCreationTime, messageUploadTime, "false", messageErrorCode, messageErrorDesc));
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
        return allUploadMessages;
    }

    @Override
    public void add(UploadMessage message) {
        String messageData = message.getMessageData();
        // A message with null data gets an error log, and nothing is written or thrown.
        if (messageData == null) {
            Logger3.error(logTag, "upload message ", message.getMessageType(), " has null data");
        } else {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    // The eight values follow the INSERT column list below, position for position.
                    Object[] bindArgs = new Object[]{message.getPriority(), message.getMessageType(), messageData, message.getMessageCreationTime(), message.getLastMessageUploadTime(), message.getMessageUploadStatus(), message.getErrorCode(), message.getErrorDescription()};
                    db.beginTransaction();
                    // With INSERT OR REPLACE, if the new row conflicts with a uniqueness
                    // constraint on the table, SQLite deletes the existing row and writes this
                    // one; without a conflict, a new row is added.
                    db.execSQL("INSERT OR REPLACE INTO uploadqueue (priority, message_type, message_data, message_creation_time, last_message_upload_time, message_upload_status, error_code, error_description)  values (?,?,?,?,?,?,?,?)", bindArgs);
                    // endTransaction commits only after this call; an exception from execSQL skips
                    // it, so the insert is rolled back.
                    db.setTransactionSuccessful();
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug(logTag, "saved " + message.getMessageType() + " message of size " + messageData.length());
                    }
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

    @Override
    public void clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // Removes every row, sent or not; as in add, a failure leaves
                // setTransactionSuccessful uncalled, so the delete is rolled back.
                db.execSQL("DELETE FROM uploadqueue");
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
