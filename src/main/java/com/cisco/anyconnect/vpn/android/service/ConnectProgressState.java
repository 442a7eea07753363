/*
 * Lets the service's busy state cross process boundaries as a Parcelable enum, written as its
 * ordinal and read back by index.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the VPN service is busy with: nothing, starting up, connecting or disconnecting. Parcels
 * carry the ordinal.
 */
public enum ConnectProgressState implements Parcelable {
    NoAction,
    Initializing,
    Connecting,
    Disconnecting;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ConnectProgressState> CREATOR = new Parcelable.Creator<ConnectProgressState>() {
        @Override
        public ConnectProgressState createFromParcel(Parcel in) {
            // The ordinal depends on declaration order, so both processes need the same constants
            // in the same order; an int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public ConnectProgressState[] newArray(int size) {
            return new ConnectProgressState[size];
        }
    };
}
