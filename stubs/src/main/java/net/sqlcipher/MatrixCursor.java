package net.sqlcipher;

/**
 * Stand-in for SQLCipher's in-memory cursor: the platform MatrixCursor under the name the code
 * imports.
 */
public class MatrixCursor extends android.database.MatrixCursor implements Cursor {

    public MatrixCursor(String[] columnNames, int initialCapacity) {
        super(columnNames, initialCapacity);
    }

    public MatrixCursor(String[] columnNames) {
        super(columnNames);
    }
}
