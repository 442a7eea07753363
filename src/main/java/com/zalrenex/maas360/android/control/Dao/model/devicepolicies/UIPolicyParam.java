/*
 * Holds the on-screen description of one compliance item (texts, launch target, button type,
 * action key, extras, details, priority, warning) and carries it across Android Parcels.
 * writeToParcel and CREATOR.readFromParcel must handle the fields in the same order: enums travel
 * as strings and are rebuilt with valueOf, and booleans travel as "true"/"false" strings. Equality
 * and hashing look only at displaySummary, displayText and intentKey. resolveHandler maps a
 * ComplianceAction to a policy object taken from the primary DevicePolicies state of the
 * application's device registry.
 */
package com.zalrenex.maas360.android.control.Dao.model.devicepolicies;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ComplianceAction;
import unnamed.ComponentType;
import unnamed.IntentFactory;
import unnamed.DevicePolicies;
import unnamed.ViolationType;

public class UIPolicyParam implements Parcelable {
	public String displayText = "";
	public String displaySummary = "";
	public String launchAction = "";
	public ComponentType launchType = ComponentType.ACTIVITY;
	public ViolationType buttonType = ViolationType.NONE;
	public String name = "";
	public ComplianceAction intentKey = ComplianceAction.NONE;
	/**
	 * Written with writeMap and read back with readHashMap, so a received copy always holds a
	 * HashMap.
	 */
	public Map<String, String> intentExtra = new HashMap<String, String>();
	public List<String> details = new ArrayList<String>();
	public int priority = 1;
	public String warningText = "";
	public String warningTitle = "";
	public boolean installAlways = false;
	public boolean inProgress = false;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in readFromParcel. Moving or dropping one
		// field shifts every later read onto the wrong value.
		dest.writeString(displayText);
		dest.writeString(displaySummary);
		dest.writeString(launchAction);
		// name() throws NullPointerException if launchType was set to null. The same holds for
		// buttonType and intentKey on the next lines.
		dest.writeString(launchType.name());
		dest.writeString(buttonType.name());
		dest.writeString(name);
		dest.writeString(intentKey.toString());
		dest.writeMap(intentExtra);
		dest.writeStringList(details);
		dest.writeInt(priority);
		dest.writeString(warningText);
		dest.writeString(warningTitle);
		// Booleans go out as strings. Boolean.parseBoolean on the read side returns false for
		// anything but "true", including null.
		dest.writeString(Boolean.toString(installAlways));
		dest.writeString(Boolean.toString(inProgress));
	}

	public static final Parcelable.Creator<UIPolicyParam> CREATOR = new Parcelable.Creator<UIPolicyParam>() {
		public UIPolicyParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public UIPolicyParam[] newArray(int size) {
			return createArray(size);
		}

		public UIPolicyParam readFromParcel(Parcel in) {
			UIPolicyParam params = new UIPolicyParam();
			params.displayText = in.readString();
			params.displaySummary = in.readString();
			params.launchAction = in.readString();
			// valueOf throws IllegalArgumentException for a string that names no constant, so a
			// parcel from a build with different enum constants fails here.
			params.launchType = ComponentType.valueOf(in.readString());
			params.buttonType = ViolationType.valueOf(in.readString());
			params.name = in.readString();
			params.intentKey = ComplianceAction.valueOf(in.readString());
			// The map is read with the class loader of the anonymous Creator class.
			params.intentExtra = in.readHashMap(getClass().getClassLoader());
			params.details = in.createStringArrayList();
			params.priority = in.readInt();
			params.warningText = in.readString();
			params.warningTitle = in.readString();
			params.installAlways = Boolean.parseBoolean(in.readString());
			params.inProgress = Boolean.parseBoolean(in.readString());
			return params;
		}

		public UIPolicyParam[] createArray(int size) {
			return new UIPolicyParam[size];
		}
	};

	public UIPolicyParam() {
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal objects get equal hashes.
		// A null field adds 0. For example, with all three fields null the result is
		// 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displaySummary == null) ? 0 : displaySummary.hashCode());
		result = prime * result + ((displayText == null) ? 0 : displayText.hashCode());
		result = prime * result + ((intentKey == null) ? 0 : intentKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a UIPolicyParam.
		if (getClass() != obj.getClass())
			return false;
		UIPolicyParam other = (UIPolicyParam) obj;
		if (displaySummary == null) {
			if (other.displaySummary != null)
				return false;
		} else if (!displaySummary.equals(other.displaySummary))
			return false;
		if (displayText == null) {
			if (other.displayText != null)
				return false;
		} else if (!displayText.equals(other.displayText))
			return false;
		// Enum constants are singletons, so an identity check is enough, and two null keys count
		// as equal.
		if (intentKey != other.intentKey)
			return false;
		return true;
	}

	// Returns the policy that handles the given compliance action, or null if none does.
	public static IntentFactory resolveHandler(ComplianceAction action) {
		IntentFactory policy = null;
		// A null action returns null without touching the application singleton or the registry.
		if (action != null) {
			// The lookup goes through ControlApplication.getInstance() on every call, so the
			// application instance must exist before this method is used.
			DevicePolicies policies = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
			switch(action) {
			case ENFORCE_SETTINGS_EMAIL:
				policy = policies.getExchangeActiveSyncPolicy();
				break;
			case ENFORCE_VPN_SETTINGS:
				policy = policies.getVpnPolicy();
				break;
			case ENFORCE_SETTINGS_GENERIC_EMAIL:
				policy = policies.getGenericEmailPolicy();
				break;
			case APPLICATION_SETTINGS:
			case UNKNOWN_SOURCE_SETTING:
			case SYNC_SETTINGS:
			case DATA_ROAMING_SETTINGS:
			case PRIVACY_SETTINGS:
			case DATA_ROAMING_NETWORK_SETTINGS:
			case TETHERING_SETTINGS:
			case LOCATION_SOURCE_SETTINGS:
			case MOCK_LOCATION_SETTINGS:
			case MOTO_DATA_MANAGER:
			case DATE_SETTINGS:
			case SECURITY_SETTINGS:
			case DISABLE_CAMERA:
				// All of the settings-screen actions above share the device feature policy.
				policy = policies.getDeviceFeaturePolicy();
				break;
			case DELETE_PACKAGE:
			case INSTALL_PACKAGE:
				policy = policies.getAppPolicy();
				break;
			case INSTALL_ID_CERT:
			case CERT_INSTALLER_JELLYBEAN:
			case CERT_INSTALLER:
				policy = policies.getCertificatesPolicy();
				break;
			case MOTO_DEVICE_ENCRYPTION:
			case ENCRYPT_DEVICE:
			case RESET_DEVICE_PASSWORD:
			case SET_NEW_PASSWORD:
				policy = policies.getSecurityPolicy();
				break;
			case START_KNOX_APPLICATION:
			case VALIDATE_KNOX_LICENSE_KEY:
				policy = policies.getKnoxSetupPolicy();
				break;
			case CONTAINER_EMAIL_CREDS:
				policy = policies.getKnoxActiveSyncPolicy();
				break;
			case PROMPT_ACTIVE_SYNC_EMAIL_CREDS:
				// PROMPT_ACTIVE_SYNC_EMAIL_CREDS and ENFORCE_WORK_VPN_SETTINGS both resolve to the
				// Android Work policy.
				policy = policies.getAndroidWorkPolicy();
				break;
			case ENFORCE_WORK_VPN_SETTINGS:
				policy = policies.getAndroidWorkPolicy();
				break;
			case ENABLE_KIOSK_MODE:
				policy = policies.getKioskModePolicy();
				break;
			case TALRATIA_DELETE_APP:
				policy = policies.getAndroidMdmTalratiaPolicy();
				break;
			case APP_CATALOG_INSTALL:
				// Resolves to the same app policy as DELETE_PACKAGE and INSTALL_PACKAGE.
				policy = policies.getAppPolicy();
				break;
			case CHANGE_PASSWORD:
				policy = policies.getWifiProfilePolicy();
				break;
			// Any action not listed, including NONE, leaves the result null, so callers must
			// handle null.
			default:
				break;
			}
		}
		return policy;
	}

	@Override
	public String toString() {
		// Lists every field, although equals compares only three of them, so two objects that
		// print differently can still be equal.
		return "UIPolicyParam [displayText=" + displayText + ", displaySummary=" + displaySummary + ", launchAction=" + launchAction + ", launchType=" + launchType + ", buttonType="
				+ buttonType + ", name=" + name + ", intentKey=" + intentKey + ", intentExtra=" + intentExtra + ", details=" + details + ", priority=" + priority + ", warningText="
				+ warningText + ", warningTitle=" + warningTitle + ", installAlways=" + installAlways + ", inProgress=" + inProgress + "]";
	}
}
