package com.cisco.anyconnect.vpn.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.cisco.android.nchs.NetworkComponentHostService;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.android.nchs.aidl.StringBuilderParcel;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

/* This class manages the interfaces to all the settings.
 * Some of the settings are stored in the Android SharedPreferences,
 * which acts as a local database for the Settings.
 * Each VpnSetting item contains info about if the value is
 * stored locally or in NCHS.
 * 
 * This class synchronizes its API entirely since it can
 * be accessed by different threads.
 * 
 */
class VpnSettingManager {
	/**
	 * Receives a key and its new value only after a store succeeds and the value differs from what
	 * was read before the write.
	 */
	interface IVpnSettingManagerCB {
		void onSettingChanged(String key, String value);
	}

	private final Context mContext;
	private final IVpnSettingManagerCB mCallback;
	
	private static String ENTITY_NAME = "VpnSettingsMgr";	
	private final ServiceConnection mNCHSConnection = new NchsServiceConnection(this);
	private boolean mBound;
	
	/**
	 * Written only by NchsServiceConnection while holding this object's lock. It stays null until
	 * the bind completes and after a disconnect; remote reads then return the default and remote
	 * writes return false.
	 */
	INetworkComponentHostService mNchs;
	
	/* Setup connection to NCHS and Preferences */
	VpnSettingManager(Context context, IVpnSettingManagerCB callback) {
		mContext = context;
		mCallback = callback;
		Intent intent = new Intent(mContext, NetworkComponentHostService.class);
		/* Start the service explicitly before binding to it. */
		mContext.startService(intent);
		// Flags of 0 mean the bind does not create the service, so the startService call above is
		// what brings NCHS up.
		mBound = mContext.bindService(intent, mNCHSConnection, 0);
		if (!mBound) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to bind to NCHS.");
		}	
	}
	
	/**
	 * Utility method to get setting, regardless of where the setting is stored. 
	 * @param key Key that identifies the setting.
	 * @param defaultValue	Value to return in case the property has not been previously set.
	 * @return The saved or defaultValue, if the setting hasn't been previously stored.
	 */
	synchronized String getSetting(String key, String defaultValue) {
		// A remote setting keeps this default when NCHS is unbound, the call fails, or NCHS
		// returns an empty string.
		String result = defaultValue;
		try {
			VpnSetting setting = VpnSetting.get(key);
			if(setting == null) {
				/* No VpnSetting for this key: read it as a plain string preference. */
				result = getPreference(key, defaultValue, false);
			} else if (setting.isRemote()) {
				if (mNchs == null) {
					AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "NCHS is null.");
				} else {
					StringBuilderParcel value =  new StringBuilderParcel();
					NCHSReturnCode rc;
					rc = mNchs.GetNetworkComponentProperty(mContext.getPackageName(), key, value).getCode();
					if(NCHSReturnCode.RESULT_OPERATION_COMPLETED != rc) {
						AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "GetBooleanProperty: failed to get key='" + key + "': " + rc);
					}else {
						String stringResult = value.getStringBuilder().toString();
						if(stringResult.length() != 0){
							result = stringResult;
						}
					}
				}
			} else {
				// Boolean settings are stored with putBoolean, so they must be read back with
				// getBoolean and not as strings.
				result = getPreference(key, defaultValue, (VpnSetting$ValueType.Boolean == setting.getValueType()));
			}
		} catch(RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected RemoteException fetching Setting with key=" + key, e);			
		}
		return result;		
	}
	
	/**
	 * Will get setting Default value from VpnSettings and call setSetting with it.
	 * @param key
	 * @return true if setting updated successfully
	 */
	synchronized boolean setDefaultSetting(String key){
		boolean result = false;
		if(key == null) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null key");
		} else {
			VpnSetting setting = VpnSetting.get(key);
			if(setting == null) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Cannot find VpnSetting with key=" + key);
				result = false;
			} else {
				result = setSetting(key, setting.getDefaultValue());
			}
		}
		return result;		
	}
	
	/** Save setting.
	 * 
	 * @param key
	 * @param value
	 * @return true if setting updated successfully
	 */
	synchronized boolean setSetting(String key, String value) {
		boolean result = false;
		try {
			if(key == null) {
				AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null key");
			} else {
				VpnSetting setting = VpnSetting.get(key);
				if(setting == null) {
					/* No VpnSetting for this key: store it as a plain string preference. */
					result = savePreference(key, value , false);
				} else {
					// Read before validating or writing so the callback fires only on a real
					// change. The default of "" means the first non-empty write always notifies.
					// The nested call reenters the same lock.
					String oldValue = getSetting(key, "");
	
					/*
					 * Validate the data at this point to prevent bad data from being written to the back end.
					 */
	
					boolean valueValid = setting.validateStringValue(value);
					if (!valueValid) {
						AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME,	"Failed to validate VpnSetting with value=" + value + " key=" + key);
					} else if (setting.isRemote()) {
						if (mNchs == null) {
							AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "NCHS is null.");
						} else {
							NCHSReturnCode nchsReturnCode = mNchs.SetNetworkComponentProperty(mContext.getPackageName(), key, value).getCode();
							if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != nchsReturnCode) {
								AppLog.logDebugMessage(Severity.DBG_WARN, ENTITY_NAME, "Failed to set value for key='" + key+ "': " + nchsReturnCode);
							} else {
								if (!oldValue.equals(value)) {
									mCallback.onSettingChanged(key, value);
								}
								result = true;
							}
						}
					} else {
						result = savePreference(key, value ,VpnSetting$ValueType.Boolean == setting.getValueType());
					}
				}
			}
		} catch(RemoteException e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Unexpected RemoteException setting VpnSetting with key=" + key + " value=" + value , e);
			result = false;
		}
		return result;
	}
	
	private boolean savePreference(String key, String value, boolean isBoolean) {
		boolean result = false;
		/* Ignore if there was no change. Otherwise send a message to consumer so it knows that
		 * a setting has changed. 
		 */
		String oldValue = getSetting(key, "");
		SharedPreferences prefs = mContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();			
		if(isBoolean) {
			// Any string other than a case-insensitive "true", including null, is stored as false.
			edit.putBoolean(key, Boolean.valueOf(value));
		} else {
			edit.putString(key, value);
		}
		// commit writes synchronously, so the callback below runs only once the value is on disk.
		if(!edit.commit()) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Failed to commit value to SharedPreferences");
		} else {
			if(!oldValue.equals(value)) {
				mCallback.onSettingChanged(key , value);			
			}
			result = true;
		}
		return result;
	}
	
	private String getPreference(String key, String defaultValue, boolean isBoolean) {
		String result;
		
		result = defaultValue;
		SharedPreferences prefs = mContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
		// Checking contains first returns defaultValue for an absent key, not the false that
		// getBoolean would give.
		if(prefs.contains(key)) {
			if(isBoolean) {
				result = Boolean.toString(prefs.getBoolean(key, false));
			} else {
				result = prefs.getString(key, defaultValue);
			}
		}
		return result;
	}
	
	/**
	 * Unbinds only if the bind in the constructor succeeded. Any exception from unbindService is
	 * logged and ignored.
	 */
	void Destroy() {
		try {
			if(mBound) {
				mBound = false;
				mContext.unbindService(mNCHSConnection);
			}
		} catch(Exception e) {
			AppLog.logDebugMessage(Severity.DBG_ERROR, ENTITY_NAME, "Exception thrown when unbinding mNCHSConnection");
		}
	}
		
}
