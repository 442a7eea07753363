package unnamed;

import java.sql.Timestamp;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Used to log throwable into database
 */
public class ErrorLogWriter {
	private static final String TAG = ErrorLogWriter.class.getSimpleName();

	/**
	 * Inserts the Throwable into the errorlog table of the database
	 * 
	 * @param databaseHelper
	 * @param throwable
	 */
	public static void logThrowable(ControlAgentDatabase databaseHelper,
			Throwable throwable) {
		// A null throwable writes nothing.
		if (throwable != null) {
			insertErrorLog(databaseHelper, Logger3.getStackTraceString(throwable));
		}
	}

	/**
	 * Insert error log in error log table
	 */
	public static void insertErrorLog(ControlAgentDatabase databaseHelper,
			String Log) {
		SQLiteDatabase database = null;

		try {
			String methodName = "";
			String className = "";

			try {
				// Method and class name are taken from the frame at index 3
				// of the current stack trace.
				StackTraceElement stackTraceElement = Thread
						.currentThread().getStackTrace()[3];
				methodName = stackTraceElement.getMethodName();
				className = stackTraceElement.getClassName();
			} catch (Exception ex) {
				// Do nothing
			}

			// package_id is always written as null.
			Object[] objectArray = new Object[] {new Timestamp(System.currentTimeMillis()),
					 Log, className,methodName, null };

			database = databaseHelper.getWritableDatabase();
			database.beginTransaction();
			database.execSQL(
					"INSERT INTO errorlog (error_time, error_message, class_name,method_name, package_id) "
							+ " values (?,?,?,?,?) ", objectArray);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		} finally {
			if (null != database) {
				// Without setTransactionSuccessful, ending the transaction rolls back the insert,
				// so a failed insert leaves no row.
				database.endTransaction();
			}

		}
	}
}
