/*
 * Holds one row of wrapped key material for a client package: the package name, encKey, iv and
 * wrapencKey strings. fromCursor reads the four columns from the cursor's current row, and
 * toContentValues writes them under the same column names. A record therefore maps to and from the
 * same table row layout.
 */
package unnamed;

import android.content.ContentValues;

import net.sqlcipher.Cursor;

public class WrappedKeyRecord {
    private String clientPackageName;
    private String encKey;
    private String iv;
    private String wrapencKey;

    /**
     * Used only by fromCursor, which fills the fields directly.
     */
    private WrappedKeyRecord() {
    }

    public WrappedKeyRecord(String clientPackageName, String encKey,
                            String iv, String wrapencKey) {
        this.clientPackageName = clientPackageName;
        this.encKey = encKey;
        this.iv = iv;
        this.wrapencKey = wrapencKey;
    }

    /**
     * The cursor must already be positioned on a row; it is neither moved nor closed here.
     */
    public static WrappedKeyRecord fromCursor(Cursor cursor) {
        WrappedKeyRecord record = new WrappedKeyRecord();

        record.clientPackageName = cursor.getString(cursor
                .getColumnIndex("clientPackageName"));
        record.encKey = cursor.getString(cursor
                .getColumnIndex("encKey"));
        record.iv = cursor.getString(cursor
                .getColumnIndex("iv"));
        record.wrapencKey = cursor.getString(cursor
                .getColumnIndex("wrapencKey"));

        return record;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("clientPackageName", clientPackageName);
        cv.put("encKey", encKey);
        cv.put("iv", iv);
        cv.put("wrapencKey", wrapencKey);

        return cv;
    }

    public String getClientPackageName() {
        return clientPackageName;
    }


    public String getEncKey() {
        return encKey;
    }

    public String getIv() {
        return iv;
    }
}
