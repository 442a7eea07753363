package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's open helper (the library ships only as a native AAR that cannot load on
 * the JVM). It creates, upgrades and opens the database file through the platform's
 * android.database.sqlite.SQLiteOpenHelper and hands the subclass a net.sqlcipher SQLiteDatabase
 * over it. The key passed to getWritableDatabase / getReadableDatabase is not applied: the file is
 * plain SQLite.
 */
public abstract class SQLiteOpenHelper {

    private final PlatformHelper helper;
    private final DebugRentrantLock lock = new DebugRentrantLock(true);
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        helper = new PlatformHelper(context, name, version);
        lock.setDatabasePath(name == null ? null : context.getDatabasePath(name).getPath());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(helper.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        try {
            return wrap(helper.getReadableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    /** Opens the database with an empty key. */
    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase("");
    }

    /** Opens the database with an empty key. */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase("");
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.unwrap() != db) {
            database = new SQLiteDatabase(db, lock);
        }
        return database;
    }

    /** The platform helper that does the work; its callbacks go to the subclass. */
    private class PlatformHelper extends android.database.sqlite.SQLiteOpenHelper {

        PlatformHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
