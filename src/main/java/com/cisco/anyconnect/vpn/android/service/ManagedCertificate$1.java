/*
 * Rebuilds a ManagedCertificate from a parcel through its Parcel constructor, and gives the typed
 * arrays Android asks for when unparceling arrays of it.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of ManagedCertificate.
 */
final class ManagedCertificate$1 implements Parcelable.Creator<ManagedCertificate> {

    @Override
    public ManagedCertificate createFromParcel(Parcel in) {
        return new ManagedCertificate(in);
    }

    @Override
    public ManagedCertificate[] newArray(int size) {
        return new ManagedCertificate[size];
    }
}
