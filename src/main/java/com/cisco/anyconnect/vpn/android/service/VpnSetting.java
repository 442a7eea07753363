/*
 * Enumerates the settings the service knows about. Each setting carries its config key, a value
 * type, a default value as text, and a flag that isRemote returns. get finds a setting by key
 * without regard to case, and validateStringValue uses the setting's type to accept or reject a
 * value written as a string.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.ui.helpers.RemoteControlMode;
import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

public enum VpnSetting {
	Fips(false, "Fips", VpnSetting$ValueType.Boolean, "false"),
	BlockUntrustedServers(false, "BlockUntrustedServers", VpnSetting$ValueType.Boolean, "true"),
	RemoteControl(false, "RemoteControl", VpnSetting$ValueType.String, "Disabled"),
	AutomaticVpn(false, "AutomaticVpn", VpnSetting$ValueType.Boolean, "true"),
	BootLaunch(true, "BootLaunch", VpnSetting$ValueType.Boolean, "true"),
	HideIcon(true, "HideIcon", VpnSetting$ValueType.Boolean, "true"),
	HideVpn(false, "HideVpn", VpnSetting$ValueType.Boolean, "false"),
	HideMdm(false, "HideMdm", VpnSetting$ValueType.Boolean, "false"),
	BlockLocation(false, "BlockLocation", VpnSetting$ValueType.Boolean, "false");

	/**
	 * Set from the constructor's first argument (named local) and returned as is by isRemote.
	 */
	final private boolean mIsRemote;
	final private String mKey;
	final private VpnSetting$ValueType mValueType;
	final private String mDefaultValue;

	private VpnSetting(boolean local, String configKey, VpnSetting$ValueType type, String defaultValue) {
		mIsRemote = local;
		mKey = configKey;
		mValueType = type;
		mDefaultValue = defaultValue;
	}

	boolean isRemote() {
		return mIsRemote;
	}

	public String getKey() {
		return mKey;
	}

	VpnSetting$ValueType getValueType() {
		return mValueType;
	}

	/**
	 * Returns false for null. The setting itself decides which rule applies: RemoteControl has its
	 * own list of options, Boolean settings have one rule, and any other setting is accepted.
	 */
	boolean validateStringValue(String value) {
		if (value == null) {
			return false;
		}

		// A value is accepted if it matches, ignoring case, one of the strings from
		// RemoteControlMode.getStringValues().
		if (RemoteControl == this) {
			String[] validOptions = RemoteControlMode.getStringValues();

			for (String option : validOptions) {
				if (option.equalsIgnoreCase(value)) {
					return true;
				}
			}
			return false;
		}
		else if (VpnSetting$ValueType.Boolean == mValueType) {
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
				return true;
			}
			return false;
		}
		else {
			// Settings of other types are only logged, then fall through to return true.
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, VpnSetting.ENTITY_NAME,
					"Not validating setting: key=" + mKey);
		}

		return true;
	}

	/**
	 * Linear scan that returns the first setting whose key matches ignoring case. A null or
	 * unknown key gives null, since equalsIgnoreCase(null) is false.
	 */
	static VpnSetting get(String key) {
		for (VpnSetting item : VpnSetting.values()) {
			if (item.getKey().equalsIgnoreCase(key)) {
				return item;
			}
		}
		return null;
	}

	static final public String ENTITY_NAME = "VpnSetting";

	public String getDefaultValue() {
		return mDefaultValue;
	}
}
