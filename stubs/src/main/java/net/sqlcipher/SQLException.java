package net.sqlcipher;

/**
 * Stand-in for SQLCipher's SQL error. The replacement database (net.sqlcipher.database) turns the
 * platform's errors into this type, so the code's catch clauses see them.
 */
public class SQLException extends android.database.SQLException {

    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
