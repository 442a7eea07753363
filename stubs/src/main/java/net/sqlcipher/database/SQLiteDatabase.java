package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

/**
 * Stand-in for SQLCipher's database (the library ships only as a native AAR that cannot load on the
 * JVM). It hands every call on to the platform's android.database.sqlite database, so the files are
 * not encrypted: the key given to SQLiteOpenHelper is not applied. Each call and each transaction
 * holds the project's DebugRentrantLock of the database, as SQLCipher's own lock does, and platform
 * SQL errors come out as net.sqlcipher.SQLException / SQLiteException.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** Builds cursors for a query; the replacement always returns its own cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;
    private final DebugRentrantLock lock;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, DebugRentrantLock lock) {
        this.db = db;
        this.lock = lock;
    }

    /** SQLCipher loads its native libraries here; the platform SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    void lock() {
        lock.lockWithDebugEnabled();
    }

    void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public void beginTransaction() {
        lock();
        try {
            db.beginTransaction();
        } catch (android.database.SQLException e) {
            unlock();
            throw SQLiteException.from(e);
        } catch (RuntimeException e) {
            unlock();
            throw e;
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void execSQL(String sql) {
        lock();
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        lock();
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    /** Runs a statement such as a PRAGMA as given; a PRAGMA the platform SQLite lacks is ignored. */
    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        lock();
        try {
            return new CursorWrapper(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        lock();
        try {
            return new CursorWrapper(db.query(distinct, table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    /** Returns the new row id, or -1 when the row could not be inserted (the error is logged). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        lock();
        try {
            return db.insert(table, nullColumnHack, values);
        } finally {
            unlock();
        }
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_REPLACE);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
            int conflictAlgorithm) {
        lock();
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    /** Inserts or replaces a row; returns -1 when that fails (the error is logged). */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        lock();
        try {
            return db.replace(table, nullColumnHack, values);
        } finally {
            unlock();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return updateWithOnConflict(table, values, whereClause, whereArgs, CONFLICT_NONE);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause,
            String[] whereArgs, int conflictAlgorithm) {
        lock();
        try {
            return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        lock();
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        lock();
        try {
            return new SQLiteStatement(db.compileStatement(sql), lock);
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            unlock();
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        lock();
        try {
            db.close();
        } finally {
            unlock();
        }
    }

    /** True while this thread holds the database's lock (inside a call or a transaction). */
    public boolean isDbLockedByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    /** True while another thread holds the database's lock. */
    public boolean isDbLockedByOtherThreads() {
        return !lock.isHeldByCurrentThread() && lock.isLocked();
    }
}
