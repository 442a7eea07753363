package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's compiled statement: hands on to the platform's SQLiteStatement, holding
 * the database's lock while it runs.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;
    private final DebugRentrantLock lock;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement, DebugRentrantLock lock) {
        this.statement = statement;
        this.lock = lock;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        lock.lockWithDebugEnabled();
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        } finally {
            lock.unlock();
        }
    }

    public void close() {
        statement.close();
    }
}
