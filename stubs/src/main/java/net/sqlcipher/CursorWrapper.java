package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor wrapper: hands every call on to a platform cursor returned by
 * android.database.sqlite, so it can be returned where the code expects a net.sqlcipher.Cursor.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
