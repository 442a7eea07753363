/*
 * Carries a titled screen of UI policy parameters across Android component or process boundaries
 * by flattening it into a Parcel. writeToParcel emits the scalar fields, then the policy-type
 * names, then two keyed groups of UIPolicyParam lists, each as a count followed by its entries.
 * The CREATOR reads them back in exactly that order. Enum fields travel as their constant names
 * and are rebuilt with valueOf, and each nested param is written and read through UIPolicyParam's
 * own Parcelable support.
 */
package com.zalrenex.maas360.android.control.Dao.model.devicepolicies;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DeviceAdminAction;
import unnamed.LaunchTarget;

public class OOCUIParamList implements Parcelable {
	/**
	 * Both maps group params under a string key. On write, a null map is sent as a zero count, and
	 * after a read each map is a non-null HashMap, possibly empty.
	 */
	public Map<String, ArrayList<UIPolicyParam>> mainParams = null;
	public Map<String, ArrayList<UIPolicyParam>> extraParams = null;
	public String title = "";
	public LaunchTarget type = LaunchTarget.NONE;
	public String subtitle = "";
	public int version = 1;
	public long timestamp = 0;
	/**
	 * Stays null by default, and a read restores it only when the sent count is above zero, so an
	 * empty list comes back as null.
	 */
	public List<DeviceAdminAction> policyTypes;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type.name());
		dest.writeString(subtitle);
		dest.writeInt(version);
		dest.writeLong(timestamp);

		// A null list is written as count 0 with no entries, which is the same bytes as an empty
		// list.
		int size = policyTypes != null ? policyTypes.size() : 0;
		dest.writeInt(size);
		if (policyTypes != null) {
			for (DeviceAdminAction action : policyTypes) {
				dest.writeString(action.name());
			}
		}

		// Each group is laid out as the key count, then for each key the key string, the list size
		// and that many parcelables. readFromParcel depends on this exact layout for both groups.
		if (mainParams != null) {
			Set<String> keys = mainParams.keySet();
			dest.writeInt(keys.size());
			for (String key : keys) {
				ArrayList<UIPolicyParam> mainParamsList = mainParams.get(key);
				dest.writeString(key);
				dest.writeInt(mainParamsList.size());
				for (UIPolicyParam param : mainParamsList) {
					dest.writeParcelable(param, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
			}
		} else {
			dest.writeInt(0);
		}
		if (extraParams != null) {
			Set<String> keys = extraParams.keySet();
			dest.writeInt(keys.size());
			for (String key : keys) {
				ArrayList<UIPolicyParam> extraParamsList = extraParams.get(key);
				dest.writeString(key);
				dest.writeInt(extraParamsList.size());
				for (UIPolicyParam param : extraParamsList) {
					dest.writeParcelable(param, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
			}
		} else {
			dest.writeInt(0);
		}
	}

	public OOCUIParamList() {
		mainParams = null;
		extraParams = null;
	}

	public static final Parcelable.Creator<OOCUIParamList> CREATOR = new Parcelable.Creator<OOCUIParamList>() {
		public OOCUIParamList createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public OOCUIParamList[] newArray(int size) {
			return createArray(size);
		}

		// Fields must be read in the order writeToParcel wrote them, because a Parcel has no field
		// markers and any reorder shifts every later read. valueOf throws IllegalArgumentException
		// if a sent name matches no constant on the reading side.
		public OOCUIParamList readFromParcel(Parcel in) {
			OOCUIParamList intentMap = new OOCUIParamList();
			Map<String, ArrayList<UIPolicyParam>> mParams = new HashMap<String, ArrayList<UIPolicyParam>>();
			Map<String, ArrayList<UIPolicyParam>> eParams = new HashMap<String, ArrayList<UIPolicyParam>>();

			intentMap.title = in.readString();
			intentMap.type = LaunchTarget.valueOf(in.readString());
			intentMap.subtitle = in.readString();
			intentMap.version = in.readInt();
			intentMap.timestamp = in.readLong();

			int size = in.readInt();
			if (size > 0) {
				intentMap.policyTypes = new ArrayList<DeviceAdminAction>(size);
				for (int i = 0; i < size; i++) {
					intentMap.policyTypes.add(DeviceAdminAction.valueOf(in.readString()));
				}
			}

			// For example, a count of 2 reads two keys, each followed by its list size and that
			// many items. A key repeated in the stream replaces the earlier list in the HashMap.
			int mapSize = in.readInt();
			for (int i = 0; i < mapSize; i++) {
				String key = in.readString();

				int insize = in.readInt();
				ArrayList<UIPolicyParam> uiPolicyParamlst = new ArrayList<UIPolicyParam>();
				for (int j = 0; j < insize; j++) {
					UIPolicyParam u = in.readParcelable(UIPolicyParam.class.getClassLoader());
					uiPolicyParamlst.add(u);
				}
				mParams.put(key, uiPolicyParamlst);
			}
			intentMap.mainParams = mParams;

			int extmapSize = in.readInt();
			for (int i = 0; i < extmapSize; i++) {
				String key = in.readString();

				int insize = in.readInt();
				ArrayList<UIPolicyParam> uiPolicyParamlst = new ArrayList<UIPolicyParam>();
				for (int j = 0; j < insize; j++) {
					UIPolicyParam u = in.readParcelable(UIPolicyParam.class.getClassLoader());
					uiPolicyParamlst.add(u);
				}
				eParams.put(key, uiPolicyParamlst);
			}
			intentMap.extraParams = eParams;
			return intentMap;
		}

		public OOCUIParamList[] createArray(int size) {
			return new OOCUIParamList[size];
		}
	};
}
