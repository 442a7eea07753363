/*
 * Stores messages in the messages table through ControlAgentDatabase and maps each row to a
 * TaskRecord. getAll, getEnabled, getCount and getTotal read through a cursor that is closed in
 * finally. indexOfItem, setLimit, reset and updateEntry each run in a transaction that commits
 * only if setTransactionSuccessful was reached before endTransaction. setLimit and updateEntry
 * also call ChangeNotifier. Errors inside the try blocks are logged and turned into defaults: an
 * empty list, 0, -1 or no change.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageStore implements MessageRepository {
    private static String tag = MessageStore.class.getSimpleName();

    private ControlAgentDatabase dbHelper;

    public MessageStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns every message newest first by receivedtime. Column 0, the _id, is handed to setType,
     * column 4 is read as a long timestamp and column 5 as an int status. A null database gives an
     * empty list, and a failure mid-read returns the rows built so far.
     */
    @Override
    public List<TaskRecord> getAll() {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<TaskRecord> messageDataList = new ArrayList<>();

        try {
            if (db != null) {
                Logger3.debug(tag, "Retrieving all the messages saved on the device");
                cursor = db.rawQuery("SELECT _id, subject, message, sender, receivedtime, status FROM messages" +
                        " ORDER BY  receivedtime DESC", null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TaskRecord data = new TaskRecord();
                        data.setType(cursor.getInt(0));
                        data.setTitle(cursor.getString(1));
                        data.setDescription(cursor.getString(2));
                        data.setSource(cursor.getString(3));
                        data.setCreatedAt(cursor.getLong(4));
                        data.setState(cursor.getInt(5));
                        messageDataList.add(data);
                        cursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e, "Error in retrieving messages");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageDataList;
    }

    /**
     * Lists only rows whose status equals the string form of TaskRecord.STATE_DONE, newest first.
     * getTotal counts the same set, so its result matches this list's size.
     */
    @Override
    public List<TaskRecord> getEnabled() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<TaskRecord> messageDataList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (db != null) {
                Logger3.debug(tag, "Retrieving all the messages saved on the device");
                cursor = db.rawQuery("SELECT _id, subject, message, sender, receivedtime, status FROM messages" +
                        " WHERE status = ?" +
                        " ORDER BY  receivedtime DESC",
                        new String[] {TaskRecord.STATE_DONE.toString()});

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TaskRecord data = new TaskRecord();
                        data.setType(cursor.getInt(0));
                        data.setTitle(cursor.getString(1));
                        data.setDescription(cursor.getString(2));
                        data.setSource(cursor.getString(3));
                        data.setCreatedAt(cursor.getLong(4));
                        data.setState(cursor.getInt(5));
                        messageDataList.add(data);
                        cursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e, "Error in retrieving messages");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageDataList;
    }

    /**
     * Inserts one message and returns the new row id. It returns -1 when the database or
     * messageData is null, when insert itself reports -1, or when an exception is caught; on that
     * last path the transaction rolls back. _id is left out of the values, so the stored row does
     * not take its id from messageData.
     */
    @Override
    public int indexOfItem(TaskRecord messageData) {
        int _id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            if (db != null && messageData != null) {
                Logger3.debug(tag, "Inserting message");

                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("subject", messageData.getTitle());
                values.put("message", messageData.getDescription());
                values.put("sender", messageData.getSource());
                values.put("receivedtime", messageData.getCreatedAt());
                values.put("status", messageData.getState());
                // db.insert returns a long row id, or -1 on failure; it is narrowed to int here.
                _id = (int) db.insert("messages", null, values);
                db.setTransactionSuccessful();
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e,"Error in inserting message");
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return _id;
    }

    /**
     * Deletes the single message with this _id. An id that matches nothing deletes nothing, but
     * ChangeNotifier.updateMessagesItem is still called.
     */
    @Override
    public void setLimit(Integer removeMessageId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                Logger3.debug(tag, "Deleting message with id:" + removeMessageId);
                db.beginTransaction();
                // The id is bound as an Integer; a null removeMessageId binds NULL, and _id = NULL
                // is never true in SQL, so nothing is deleted.
                db.execSQL("DELETE FROM messages where _id = ?", new Object[]{removeMessageId});
                db.setTransactionSuccessful();

                // Runs after setTransactionSuccessful, so if it throws, the catch logs the error
                // but endTransaction in finally still commits the delete.
                ChangeNotifier.updateMessagesItem();
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e,"Error in deleting message with id:" + removeMessageId);
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every message in one statement. No ChangeNotifier call follows.
     */
    @Override
    public void reset() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                Logger3.debug(tag, "Deleting all messages");
                db.beginTransaction();
                db.execSQL("DELETE FROM messages");
                db.setTransactionSuccessful();
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e,"Error in deleting all messages");
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * COUNT(1) always yields exactly one row, so result is the total number of messages. 0 comes
     * back for an empty table but also for a null database or a logged failure, so 0 alone does
     * not tell these apart.
     */
    @Override
    public int getCount() {
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            if (db != null) {
                Logger3.debug(tag, "Gettings the number of messages in the database");
                cursor = db.rawQuery("SELECT COUNT(1) FROM messages", null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e, "Error in retrieving messages");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public int getTotal() {
        // Stays 0 when the database is null or the query fails.
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            if (db != null) {
                Logger3.debug(tag, "Gettings the number of new messages in the database");
                // Uses the same status filter as getEnabled. Only rows matching
                // TaskRecord.STATE_DONE's string form are counted.
                cursor = db.rawQuery("SELECT COUNT(1) FROM messages where status = ?",
                        new String[] {TaskRecord.STATE_DONE.toString()});

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e, "Error in retrieving messages");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes status as text for the row with this _id. getEnabled and getTotal compare against
     * TaskRecord.STATE_DONE.toString(), so a status in any other form will not be counted there.
     */
    @Override
    public void updateEntry(String id, String status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                Logger3.debug(tag, "Update message status in the database");
                // The id is bound as text into the _id = ? clause; an id that matches no row
                // updates nothing, yet the badge update below still runs.
                String[] where = {id};
                ContentValues values = new ContentValues();
                values.put("status", status);

                db.beginTransaction();
                db.update("messages", values, "_id = ?", where);
                db.setTransactionSuccessful();
                // Called after setTransactionSuccessful but before endTransaction in finally
                // commits the update; if it throws, the update still commits.
                ChangeNotifier.updateMessagesBadge();
            }
        }
        catch (Exception e) {
            Logger3.error(tag, e);
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
