package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigStates;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCCustomAttributes;

public class DatabaseQueries {
	
	/**
	 * Existing rows get encAlgo set to the ordinal of AES_256_ECB_PKCS5. encAlgo holds CipherType
	 * ordinals, so reordering that enum changes what stored rows decode to.
	 */
	public static final String alterDocKeyStoreQuery = "ALTER TABLE docKeyStore"
            + " ADD encAlgo"
            + " INTEGER DEFAULT " + CipherType.AES_256_ECB_PKCS5.ordinal();
	
	/**
	 * bundleId is UNIQUE NOT NULL. The state and attribute defaults are what saveConfigs relies on
	 * when those fields are null.
	 */
	public static final String createDpcAppConfigsQuery = "CREATE TABLE IF NOT EXISTS "
            + "dpcAppConfigs ( "
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "bundleId"
            + " TEXT UNIQUE NOT NULL, "
            + "appName"
            + " TEXT, "
            + "cdnUrl"
            + " TEXT, "
            + "sha1ChecksumEnc"
            + " TEXT, "
            + "encKey"
            + " TEXT, "
            + "configurationState"
            + " TEXT DEFAULT '" + DPCAppConfigStates.NEW_CONFIG.name() + "', "
            + "downloadId INTEGER, "
            + "customAttribute"
            + " TEXT DEFAULT '" + DPCCustomAttributes.ABSENT.name() + "' " + " ) ";
}
