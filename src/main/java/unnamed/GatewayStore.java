/*
 * Reads and writes gateway connection records, mostly through the app's content resolver at
 * GatewayContract.GATEWAY_URI, with single rows addressed by appending a key or item id to that
 * URI. Query methods turn cursor rows into GatewayInfo objects via GatewayInfo.fromCursor and
 * close the cursor in a finally block. The secure database helper is used directly only to open
 * transactions and for the password pass in refresh. That pass first resets credential caching and
 * may blank passwords, then encrypts each stored password with the device username.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class GatewayStore implements ContentStore {
    private static final String TAG = GatewayStore.class.getSimpleName();
    /**
     * Taken from the application singleton when the store is constructed and used for every
     * resolver call below.
     */
    private ControlApplication controlApplication = ControlApplication.getInstance();
    private ControlSecureDbHelper dbHelper;

    public GatewayStore(ControlSecureDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Queries the single-row URI GATEWAY_URI/key and returns that row's APP_PACKAGE_NAME column,
     * or null if the resolver returns no cursor or no row; exceptions from the query are not
     * caught here and reach the caller.
     */
    @Override
    public String getValueByKey(String key) {
        String busGUID = null;
        Uri uri = Uri.withAppendedPath(GatewayContract.GATEWAY_URI, key);
        Cursor cursor = null;
        try {
            cursor = controlApplication.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    busGUID = cursor.getString(cursor.getColumnIndex("APP_PACKAGE_NAME"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return busGUID;
    }

    @Override
    public void insertEntry(GatewayInfo record) {
        controlApplication.getContentResolver().insert(GatewayContract.GATEWAY_URI, record.toContentValues());
    }

    @Override
    public void insertValues(ContentValues values) {
        controlApplication.getContentResolver().insert(GatewayContract.GATEWAY_URI, values);

    }

    /**
     * Returns every row under GATEWAY_URI as a GatewayInfo list, empty rather than null when the
     * resolver returns nothing.
     */
    @Override
    public List<GatewayInfo> getEntries() {
        Cursor cursor = null;
        List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
        try {
            cursor = controlApplication.getContentResolver().query(GatewayContract.GATEWAY_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GatewayInfo gatewayInfo = GatewayInfo.fromCursor(cursor);
                    gatewayInfos.add(gatewayInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gatewayInfos;
    }

    @Override
    public GatewayInfo getEntryByKey(String key) {
        GatewayInfo gatewayInfo = null;
        Uri uri = Uri.withAppendedPath(GatewayContract.GATEWAY_URI, key);
        Cursor cursor = null;
        try {
            cursor = controlApplication.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                gatewayInfo = GatewayInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gatewayInfo;
    }

    @Override
    public List<GatewayInfo> getPendingEntries() {
        Cursor cursor = null;
        List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
        // Selects rows whose STATE column holds the ordinal of GatewayState.CONNECTED, so the
        // stored numbers depend on the enum's declaration order; if CONNECTED is declared third,
        // the clause becomes STATE=2.
        String whereClause = "STATE="
                + MaaS360GatewayConnectionInfo.GatewayState.CONNECTED.ordinal();
        try {
            cursor = controlApplication.getContentResolver().query(GatewayContract.GATEWAY_URI, null, whereClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GatewayInfo gatewayInfo = GatewayInfo.fromCursor(cursor);
                    gatewayInfos.add(gatewayInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gatewayInfos;
    }

    /**
     * Returns the first row with CACHE_CREDENTIALS=1, or null; if several rows match, the
     * resolver's ordering decides which one comes back.
     */
    @Override
    public GatewayInfo getActiveEntry() {
        GatewayInfo gatewayInfo = null;
        Cursor cursor = null;
        String whereClause = "CACHE_CREDENTIALS=1";
        try {
            cursor = controlApplication.getContentResolver().query(GatewayContract.GATEWAY_URI, null, whereClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                gatewayInfo = GatewayInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gatewayInfo;
    }

    @Override
    public void updateValues(String itemId, ContentValues values) {
        Uri uri = Uri.withAppendedPath(GatewayContract.GATEWAY_URI, itemId);
        controlApplication.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Removes no rows: it only sets SHOULD_FETCH_DETAILS to 1 on every gateway row.
     */
    @Override
    public void clear() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SHOULD_FETCH_DETAILS", 1);
        controlApplication.getContentResolver().update(GatewayContract.GATEWAY_URI, contentValues, null, null);
    }

    /**
     * Inserts each record through the content resolver inside a transaction opened on the secure
     * database; an exception is logged and stops the loop, and the transaction is marked
     * successful only if the loop finished.
     */
    @Override
    public void insertEntries(List<GatewayInfo> gatewayInfos) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        try {
            ContentResolver resolver = controlApplication.getContentResolver();
            sqlDB.beginTransaction();
            for (GatewayInfo info : gatewayInfos) {
                resolver.insert(GatewayContract.GATEWAY_URI, info.toContentValues());
            }
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.errorWithMessage(TAG,e,"Error bulk inserting gateway info");
        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }
    }

    /**
     * CACHE_CREDENTIALS is set to 0 on every row whatever the argument; only when enabled is true
     * is PASSWORD also blanked.
     */
    @Override
    public void setEnabled(boolean enabled) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("CACHE_CREDENTIALS", 0);
        if(enabled) {
            contentValues.put("PASSWORD", "");
        }
        controlApplication.getContentResolver().update(GatewayContract.GATEWAY_URI, contentValues, null, null);
    }

    @Override
    public void onStart() {
        //reset the gateway detail marker setting
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("meg.gateway.detail.marker", null);

        controlApplication.getAccountService().getPreferences().putAll(settings);

    }

    @Override
    public void onStop() {

    }

    /**
     * Order matters: the clearing pass runs first, so the encryption pass works on the values that
     * clearing left behind.
     */
    @Override
    public void refresh() {
        Logger3.info(TAG, new String[]{"Clearing gateway password if required"});
        clearStoredPasswords();
        Logger3.info(TAG, new String[]{"Encrypting gateway password"});
        encryptStoredPasswords();
    }

    /**
     * Always sets CACHE_CREDENTIALS to 0; PASSWORD is blanked too unless the app catalog allows
     * caching or offline access. Example: caching off and offline off gives {CACHE_CREDENTIALS=0,
     * PASSWORD=""}, while either flag on leaves passwords untouched.
     */
    private void clearStoredPasswords() {
        AppCatalogSettings appCatalogSettings = controlApplication.getProfileProvider().getAppCatalogSettings();
        boolean cacheForAllApps = appCatalogSettings.isCachingAllowed() || appCatalogSettings.isOfflineAccessAllowed();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CACHE_CREDENTIALS", 0);
        if (!cacheForAllApps) {
            contentValues.put("PASSWORD", "");
        }
        try {
            // Without an enforced policy every row is updated; with one, only rows already holding
            // CACHE_CREDENTIALS=0 are updated, so rows still caching credentials keep their
            // password.
            if (!controlApplication.getProfileProvider().getPolicyEngine().isPolicyEnforced()) {
                int updateCount = controlApplication.getContentResolver().update(GatewayContract.GATEWAY_URI, contentValues, null, null);
                Logger3.info(TAG, "Cleared gateway password for: " + updateCount, " gateway(s)");
            } else {
                int updateCount = controlApplication.getContentResolver().update(GatewayContract.GATEWAY_URI, contentValues,
                        "CACHE_CREDENTIALS=0", null);
                Logger3.info(TAG, "Cleared gateway password for: " + updateCount, " gateway(s)");
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so refresh still goes on to the encryption pass.
            Logger3.errorWithMessage(TAG, e, "Exception in clearing gateway passwords");
        }
    }

    /**
     * Reads GUID and PASSWORD straight from the gateway table instead of through the resolver and
     * rewrites each password with DeviceUtils.encryptValue keyed by the username, all in one
     * transaction: an exception on any row skips setTransactionSuccessful, so none of the updates
     * is committed.
     */
    private void encryptStoredPasswords() {
        SQLiteDatabase sqlDB = null;
        Cursor cursor = null;

        String username = DeviceUtils.getUsername();
        // The username is an input to the encryption, so with none available the pass is skipped
        // and passwords stay as stored.
        if (TextUtils.isEmpty(username)) {
            Logger3.error(TAG, "User name empty, skip migrating gateway passwords.");
            return;
        }

        try {
            sqlDB = dbHelper.getWritableDatabase();
            sqlDB.beginTransaction();
            cursor = sqlDB.query("gateway",
                    new String[]{"GUID", "PASSWORD"},
                    null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                String guid;
                String password;
                // One ContentValues is reused; each iteration overwrites its only key, PASSWORD,
                // before updating the row for that GUID.
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    guid = cursor.getString(cursor.getColumnIndex("GUID"));
                    password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                    values.put("PASSWORD", DeviceUtils.encryptValue(controlApplication, password, username));
                    sqlDB.update("gateway", values, "GUID= ?", new String[]{guid});
                }
            }
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.errorWithMessage(TAG, e, "error migrating passwords");
        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
