/*
 * Rebuilds a JniHashMapParcel from a parcel through its Parcel constructor, and gives the typed
 * arrays Android asks for when unparceling arrays of it.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of JniHashMapParcel.
 */
final class JniHashMapParcel$1 implements Parcelable.Creator<JniHashMapParcel> {

    @Override
    public JniHashMapParcel createFromParcel(Parcel in) {
        return new JniHashMapParcel(in);
    }

    @Override
    public JniHashMapParcel[] newArray(int size) {
        return new JniHashMapParcel[size];
    }
}
