/*
 * Sends an OperatingMode across processes as its ordinal: writeToParcel writes one int and CREATOR
 * maps it back to the constant at that index.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.OperatingMode;

/**
 * An operating mode of the VPN engine as it travels between apps.
 */
public class OperatingModeParcel implements Parcelable {
    private final OperatingMode mOperatingMode;

    public OperatingModeParcel(OperatingMode operatingMode) {
        mOperatingMode = operatingMode;
    }

    public OperatingMode getOperatingMode() {
        return mOperatingMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both sides need the same constant order in OperatingMode, since only the position
        // travels; the mode must be non-null here.
        dest.writeInt(mOperatingMode.ordinal());
    }

    public static final Parcelable.Creator<OperatingModeParcel> CREATOR = new Parcelable.Creator<OperatingModeParcel>() {
        @Override
        public OperatingModeParcel createFromParcel(Parcel in) {
            // An int outside the enum's range throws ArrayIndexOutOfBoundsException.
            return new OperatingModeParcel(OperatingMode.values()[in.readInt()]);
        }

        @Override
        public OperatingModeParcel[] newArray(int size) {
            return new OperatingModeParcel[size];
        }
    };
}
