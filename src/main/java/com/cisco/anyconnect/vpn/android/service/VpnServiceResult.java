package com.cisco.anyconnect.vpn.android.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * vpn service result code which is interested by client application
 */
public enum VpnServiceResult implements Parcelable {
	/**
	 * Operation succeeded
	 */
	SUCCESS,
	/**
	 * Error code is not set, general operation failed
	 */
	OPERATION_FAILED,
	/**
	 * Failed to initialize resources
	 */
	INITIALIZATION_FAILED,
	/**
	 * Certificate import in invalid state, cancel callback is not registered
	 */
	CERT_IMPORT_INVALID_STATE,
	/**
	 * Certificate import is in progress
	 */
	CERT_IMPORT_IN_PROGRESS,
	/**
	 * Operation is in progress
	 */
	OPERATION_IN_PROGRESS,
	/**
	 * Connect failed because FIPS state does not match with profile requirement
	 */
	CONNECT_FIPS_MISMATCH,
	/**
	 * Failed to connect to profile due to internal error. Details in logs
	 */
	CONNECT_FAILED,
	/**
	 * Requested connection profile is MDM controlled and cannot be actively modified or deleted.
	 */
	MDM_CONTROLLED_CONNECTION,
	;
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * valueOf maps the written name back to its constant, so both ends must share constant names.
	 * An unknown name makes valueOf throw IllegalArgumentException.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
		dest.writeBundle(mExtras);
	}

	public static final Parcelable.Creator<VpnServiceResult> CREATOR = new Creator<VpnServiceResult>() {

		@Override
		public VpnServiceResult createFromParcel(Parcel source) {
			VpnServiceResult result = VpnServiceResult.valueOf(source.readString());
			result.mExtras = source.readBundle(VpnServiceResult.class.getClassLoader());
			return result;
		}

		@Override
		public VpnServiceResult[] newArray(int size) {
			return new VpnServiceResult[size];
		}
	};

	/**
	 * Extras key for the hash of a certificate
	 */
	public final static String EXTRA_CERTIFICATE_HASH = "certHash";

	/**
	 * Each constant is a single shared instance, so this Bundle and anything put into it is shared
	 * by every use of that constant.
	 */
	private Bundle mExtras = new Bundle();

	public Bundle getExtras() {
		return mExtras;
	}
}
