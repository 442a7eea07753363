package net.sqlcipher.database;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

/**
 * Stand-in for SQLCipher's query builder: hands on to the platform's SQLiteQueryBuilder and runs
 * the query on the platform database under a net.sqlcipher SQLiteDatabase.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        db.lock();
        try {
            return new CursorWrapper(builder.query(db.unwrap(), projectionIn, selection, selectionArgs,
                    groupBy, having, sortOrder));
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            db.unlock();
        }
    }
}
