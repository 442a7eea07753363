/*
 * Reads, writes and deletes encryption keys, keyed by document source and type, through the data
 * store of the current account service. The store is fetched again from the application singleton
 * on each call.
 */
package unnamed;

import android.util.Log;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * A key store which stores its keys in database.
 */
public class KeyDatabaseAccessor implements KeyStore2 {

    private static final String TAG = KeyDatabaseAccessor.class.toString();

    @Override
    public EncryptionInfo getKey(DocumentSource documentSource, String type) {
        EncryptionInfo keyItem = null;
        ControlApplication application = ControlApplication.getInstance();
        DataStore dataStore = application.getAccountService().getDataStore();
        // A failure while reading is logged and turned into a null result, so a null return covers
        // both a missing key and a read error. putKey and removeKey let their exceptions
        // propagate.
        try {
            keyItem = dataStore.getItem(documentSource, type);
        } catch (Exception e) {
            Log.w(TAG, "Error fetching key from database.");
        }

        return keyItem;
    }

    @Override
    public void putKey(DocumentSource documentSource, String type, EncryptionInfo key) {
        ControlApplication.getInstance().getAccountService().getDataStore().updateItem(documentSource, type, key);
    }

    @Override
    public void removeKey(DocumentSource documentSource, String type) {
        ControlApplication.getInstance().getAccountService().getDataStore().deleteItem(type, documentSource);
    }

}
