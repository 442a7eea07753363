package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Stand-in for SQLCipher's database error: what the replacement SQLiteDatabase throws when the
 * platform's SQLite reports one.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /** Turns a platform SQL error into the SQLCipher type that the callers catch. */
    static SQLException from(android.database.SQLException e) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        if (e instanceof android.database.sqlite.SQLiteException) {
            return new SQLiteException(e.getMessage(), e);
        }
        return new SQLException(e.getMessage(), e);
    }
}
