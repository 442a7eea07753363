/*
 * Holds location upload messages in the locationuploadqueue table as a queue. addItem inserts or
 * replaces a row built from an UploadMessage, and getItems returns the rows whose
 * message_upload_status is the text 'false', newest first. removeItem deletes every row created at
 * or before a given time, and clear empties the table. Each write runs in its own transaction, and
 * errors are logged rather than thrown, so on failure callers see an empty list or an unchanged
 * table.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LocationUploadDb implements ItemStore {

    private static String logTag = LocationUploadDb.class.getSimpleName();

    private ControlAgentDatabase database;

    public LocationUploadDb(ControlAgentDatabase database) {
        this.database = database;
    }

    /**
     * id is bound as the cutoff for message_creation_time, so it must be in the same stored form
     * as those values for the <= comparison to select the older rows. The row exactly at the
     * cutoff is deleted too.
     */
    @Override
    public void removeItem(String id) {
        Logger3.info(logTag, "Deleting all before :", id);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        if (sqLiteDatabase != null) {
            try {
                sqLiteDatabase.beginTransaction();
                String sqlQuery = "DELETE FROM locationuploadqueue where message_creation_time <= ?";
                Object[] args = {id};
                sqLiteDatabase.execSQL(sqlQuery, args);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception exception) {
                Logger3.error(logTag, exception);
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public List<UploadMessage> getItems() {
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        List<UploadMessage> locationUploadMessages = new ArrayList<UploadMessage>();
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            try {
                Logger3.debug(logTag, "getting location upload messages");
                // The column order in this select list fixes the indexes 0 to 4 read below, so
                // changing the list means changing those getters too.
                String query = "SELECT message_data, message_creation_time, last_message_upload_time," +
                        "error_code, error_description" +
                        " from locationuploadqueue" +
                        " where message_upload_status = 'false'" +
                        " ORDER BY message_creation_time DESC";

                cursor = sqLiteDatabase.rawQuery(query, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String messageData = cursor.getString(0);
                        String messageDatetime = cursor.getString(1);
                        String lastUploadTime = cursor.getString(2);
                        int errorCode = cursor.getInt(3);
                        String errorDescription = cursor.getString(4);
                        // Rows hold no message type, so every message is built from the constants
                        // 2, "LocationListInformation" and "false" together with the five values
                        // read from the row.
                        UploadMessage locationUploadMessage = new UploadMessage(
                                2,
                                "LocationListInformation",
                                messageData,
                                messageDatetime,
                                lastUploadTime,
                                "false",
                                errorCode,
                                errorDescription
                        );
                        locationUploadMessages.add(locationUploadMessage);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception exception) {
                Logger3.error(logTag, exception);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return locationUploadMessages;
    }

    @Override
    public void addItem(UploadMessage locationUploadMessage) {
        String messageData = locationUploadMessage.getMessageData();
        // A message with null data is logged and dropped before the database is opened.
        if (messageData == null) {
            Logger3.error(logTag, "upload message ", locationUploadMessage.getMessageType(), " has null data");
            return;
        }
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        if (sqLiteDatabase != null) {
            try {
                // INSERT OR REPLACE replaces an existing row only when the new one conflicts with
                // a uniqueness constraint of the table; otherwise it adds a row. The six arguments
                // below must stay in the same order as this column list.
                String sqlQuery = "INSERT OR REPLACE INTO "
                        + "locationuploadqueue"
                        + " (message_data, message_creation_time, last_message_upload_time, message_upload_status, error_code, error_description) "
                        + " values (?,?,?,?,?,?)";
                // getItems reads back only rows whose stored status is exactly 'false', so a
                // message saved with any other status stays in the table but is never returned by
                // getItems.
                Object[] args = {
                        messageData,
                        locationUploadMessage.getMessageCreationTime(),
                        locationUploadMessage.getLastMessageUploadTime(),
                        locationUploadMessage.getMessageUploadStatus(),
                        locationUploadMessage.getErrorCode(),
                        locationUploadMessage.getErrorDescription()
                };

                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL(sqlQuery, args);
                sqLiteDatabase.setTransactionSuccessful();
                // The logged size is the length of the data string in characters. The debug check
                // avoids building the log text when debug logging is off.
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(logTag, "saved " + locationUploadMessage.getMessageType() + " message of size " + messageData.length());
                }
            } catch (Exception exception) {
                Logger3.error(logTag, exception);
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes every queued row, whatever its upload status, in one transaction.
     */
    @Override
    public void clear() {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        if (sqLiteDatabase != null) {
            try {
                String sqlQuery = "DELETE FROM locationuploadqueue";
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.execSQL(sqlQuery);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception exception) {
                Logger3.error(logTag, exception);
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
    }
}
