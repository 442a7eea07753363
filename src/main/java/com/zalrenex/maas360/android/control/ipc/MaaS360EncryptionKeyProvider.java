/*
 * Content provider that gives each calling app a per-package key from the settings store and
 * checks a key that an app sends back. query always returns a single row whose value is either the
 * stored key or a status marker, chosen by whether the caller is valid and which policy check is
 * enabled. In the secondary case it also records the caller under the not-operational event and
 * starts the PIN prompt. update compares a supplied key with the stored one, and the other
 * operations do nothing.
 */
package com.zalrenex.maas360.android.control.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.SettingsStorage;
import unnamed.ContainerContext;
import unnamed.PrefsStore;
import unnamed.CryptoUtils;
import unnamed.MultiValueStore;
import unnamed.DeviceUtils;
import unnamed.SdkEventType;
import unnamed.Logger3;

public class MaaS360EncryptionKeyProvider extends ContentProvider {
    /**
     * Set once, when the class loads, from the application singleton. Both query and update use
     * it.
     */
    private static ControlApplication application;
    private static final String LOG_TAG = MaaS360EncryptionKeyProvider.class.getSimpleName();
    
    static{
        application = ControlApplication.getInstance();
    }
    
    @Override
    public boolean onCreate() {
        return true; //true as we want provider to load.
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
    	// Default marker, kept only when the caller fails the validity check.
    	String key = "not_valid_app";
    	Logger3.info(LOG_TAG,"Query to key provider");
    	String callingPackage = MaaS360AppUtils.getCallingPackageName(application);
    	// The one row holds the literal "key" in the first column and the result in the second.
    	MatrixCursor matrixCursor = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
		if(!DeviceUtils.isCallingAppValid(callingPackage))
		{
			Logger3.info(LOG_TAG, "Not a valid app : ", callingPackage);
		}
		else if (CryptoUtils.isPrimaryPolicyEnabled()) {
			// The lookup is keyed by the calling package name. An empty stored value is reported
			// as the valid_app_no_key marker instead of an empty key.
			key = application.getDataStore().getSettingsStore().readValue(callingPackage);
			if(key.isEmpty()) {
				Logger3.info(LOG_TAG, "Valid app no key : ", callingPackage);
				key = "valid_app_no_key";
			}
		} else if (CryptoUtils.isSecondaryPolicyEnabled()) {
			// Callers that report IPC_LIB_VERSION 525 or higher get an explicit not-ready marker.
			// Older callers, or those sending no version, get an empty string.
			if (isSdkVersionSupported(uri)) {
    			key = "secure_db_key_not_ready";
    			Logger3.info(LOG_TAG, "Secure DB not ready & version >= 525 : ", callingPackage);
    		} else {
    			key = "";
    			Logger3.info(LOG_TAG, "Secure DB not ready & version < 525 : ", callingPackage);
    		}
			// Clears what is stored under the not-operational event name, then adds this caller's
			// package under it.
			MultiValueStore.getInstance().remove(SdkEventType.MAAS_NOT_OPERATIONAL.toString());
			MultiValueStore.getInstance().add(SdkEventType.MAAS_NOT_OPERATIONAL.toString(), callingPackage);
			//Prompt for PIN.
			startPinActivity(ContainerContext.getInstance().getAuthHandler());
		}else {
			key = "valid_app_no_key";
		    Logger3.info(LOG_TAG,"Not prompting for PIN as Secure DB is not registered");
		}
		matrixCursor.addRow(new String[] {"key", key});
        return matrixCursor;
    }

    /**
     * The auth handler builds the intent, and it is started from the application context because
     * the provider has no activity of its own.
     */
    private void startPinActivity(PrefsStore prefsStore) {
        Logger3.info(LOG_TAG,"PIN set. Will prompt for PIN and initialize MaaS App after PIN is set");
        Context context = application.getApplicationContext();
        context.startActivity(prefsStore.buildIntent(context));
	}

	/**
	 * Examples: "600" gives true, "524" gives false, "abc" is caught as a NumberFormatException
	 * and gives false, and a missing or empty parameter gives false.
	 */
	private boolean isSdkVersionSupported(Uri uri) {
		boolean ret = false;
        String ipcLibVersion = uri.getQueryParameter("IPC_LIB_VERSION");
        if (!TextUtils.isEmpty(ipcLibVersion)) {
        	int version = 0;
        	try {
        		version = Integer.parseInt(ipcLibVersion);
        	} catch (NumberFormatException e) {
        		Logger3.warn(LOG_TAG,e,"NFE while parsing ipcLibVersion: ", ipcLibVersion);
        		return ret;
        	}
        	if (version >= 525) {
        		Logger3.info(LOG_TAG, "app sdk version is more than 5.25");
        		ret = true;
        	} else {
        		Logger3.info(LOG_TAG, "app sdk version is older than 5.25");
        		ret = false;
        	}
        }
		return ret;
	}

	@Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    //Returns 1 if the given key matches the stored one, else 0.
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	boolean keyMatches = false;
    	String callingPackage = MaaS360AppUtils.getCallingPackageName(application);
       	Logger3.info(LOG_TAG,"Updating : ", callingPackage);
       	// Without the primary policy check, no lookup is made and the result is 0.
       	if(CryptoUtils.isPrimaryPolicyEnabled()){
       		SettingsStorage settingsStore = application.getDataStore().getSettingsStore();
       		// A caller with no stored entry gets an IllegalStateException instead of a 0 result.
       		if(settingsStore.containsKey(callingPackage))
    		{
            	if(settingsStore.matchesValue(callingPackage, values.getAsString("key")))
            	{
            		Logger3.warn(LOG_TAG,"Update succeeded ", callingPackage);
            		keyMatches = true;
            	} else {
            		Logger3.warn(LOG_TAG,"update failed", callingPackage);
            	}
    		} else {
    			Logger3.error(LOG_TAG, "Not valid app : ", callingPackage);
    			throw new IllegalStateException("Not a valid app");
    		}
		}
       	else{
       		Logger3.warn(LOG_TAG,"Secure DB not ready. Update failed ", callingPackage);
       		keyMatches = false;
       	}
       	
       return keyMatches ? 1 : 0;
    }
}
