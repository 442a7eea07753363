/*
 * Opens a SQLCipher database with a key chosen by a per-database status stored in shared
 * preferences, moving databases keyed with the device id over to a key derived by CryptoHelper.
 * resolveKey maps the status to a key before each open: 0 uses the device id for an existing file
 * and the derived key for a new one, 1 uses the derived key, 2 rekeys from the device id to the
 * derived key, and 3 switches to 2 and still opens with the device id. Subclasses move the status
 * through updateKeyStatusOnOpen, markUpgraded and upgradeDatabase.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabase.CursorFactory;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class EncryptedSqliteHelper extends SQLiteOpenHelper {

	private Context context;
	private String databaseName;
	private int upgradeStatus = 0;
	private String deviceId;
	private String databaseKey;
	private static final String logTag = EncryptedSqliteHelper.class
			.getSimpleName();

	public EncryptedSqliteHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.databaseName = name;
		// The status is 0 when no entry exists yet for this database name.
		upgradeStatus = context.getSharedPreferences("dbEncryptionUpgradeStatus", Context.MODE_PRIVATE).getInt(databaseName, 0);
		Logger3.debug(logTag, "Database key status is " + upgradeStatus,
				" for database ", databaseName);
		if (upgradeStatus == 3) {
			if (!TextUtils.isEmpty(databaseKey)) {
				setKeyStatus(2);
			}
		}
		deviceId = CryptoHelper.getInstance().getDeviceId(this.context);
		// Both keys are computed once here and reused by every later resolveKey call.
		databaseKey = CryptoHelper.getInstance().computeEncodedKey(this.context);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Choosing the key may rekey the file or change the stored status as a side effect.
		String key = resolveKey();
		return getWritableDatabase(key);
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		final String key = resolveKey();
		return getReadableDatabase(key);
	}

	private String resolveKey() {
		String key = null;
		if (upgradeStatus == 1) {
			key = databaseKey;
		} else if (upgradeStatus == 0) {
			if (context.getDatabasePath(databaseName).exists()) {
				key = deviceId;
			} else {
				key = databaseKey;
			}
		} else if (upgradeStatus == 3) {
			setKeyStatus(2);
			key = deviceId;
		} else if (upgradeStatus == 2) {
			// Opens with the old device-id key and rekeys to the derived key, then returns that
			// key for the real open; rekey stores status 1, so this happens only once.
			rekey(getWritableDatabase(deviceId));
			key = databaseKey;
		} else {
			key = databaseKey;
		}
		return key;
	}

	private void rekey(SQLiteDatabase sqlDb) {
		Logger3.debug(logTag, "Rekeying Database: ", databaseName);
		Logger3.info(logTag,  "Rekeying Database: " + databaseName);
		sqlDb.rawExecSQL(String.format("PRAGMA rekey = \"%s\";", databaseKey));
		setKeyStatus(1);
		Logger3.debug(logTag, "Rekeying Database successful for : ", databaseName);
	}

	/**
	 * Opens the database with the given key, so a pending onCreate or onUpgrade runs now.
	 */
	protected void upgradeDatabase(String key) {
		getWritableDatabase(key);
	}

	protected void markUpgraded() {
		setKeyStatus(1);

	}

	protected void updateKeyStatusOnOpen(SQLiteDatabase sqlDb) {
		// An empty derived key stores status 3, which the next resolveKey turns into 2 while still
		// opening with the device id; otherwise status 2 queues a rekey for the next open.
		if (TextUtils.isEmpty(databaseKey)) {
			setKeyStatus(3);
			return;
		} else {
			setKeyStatus(2);
			return;
		}

	}

	private void setKeyStatus(int status) {
		SharedPreferences preferences = context.getSharedPreferences("dbEncryptionUpgradeStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		upgradeStatus = status;
		editor.putInt(databaseName, status);
		// commit writes synchronously, so the new status is on disk before the database is used
		// under the new key.
		editor.commit();
		Logger3.info(logTag, "Updated Key Status Name: ", databaseName,
				" status: " + status);
		Logger3.info(logTag, "Updated Key Status Name: " + databaseName
				+ " status: " + status);
	}
}
