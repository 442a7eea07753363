/*
 * Copies the fields of a ProtocolInfo, four strings and an active flag, into a Parcelable so they
 * can pass across a Binder. The other side rebuilds them in the same order: state, protocol,
 * cipher, compression, and then the flag as 1 or 0.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ProtocolInfo;

public class ProtocolInfoParcel extends ProtocolInfo implements Parcelable {

    private ProtocolInfoParcel(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        state = in.readString();
        protocol = in.readString();
        cipher = in.readString();
        compression = in.readString();
        // Only 1 reads as true; the writer sends 1 for true and 0 for false.
        isActive = in.readInt() == 1 ? true : false;
    }

    public ProtocolInfoParcel(ProtocolInfo info) {
        // A null source leaves every field at its default, so the parcel carries null strings and
        // false.
        if( info != null ){
            state = info.state;
            protocol = info.protocol;
            cipher = info.cipher;
            compression = info.compression;
            isActive = info.isActive;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(protocol);
        dest.writeString(cipher);
        dest.writeString(compression);
        dest.writeInt(isActive ? 1 : 0);
    }

    public static final Parcelable.Creator<ProtocolInfoParcel> CREATOR
        = new Parcelable.Creator<ProtocolInfoParcel>() {
            public ProtocolInfoParcel createFromParcel(Parcel in) {
                return new ProtocolInfoParcel(in);
            }

            public ProtocolInfoParcel[] newArray(int size) {
                return new ProtocolInfoParcel[size];
            }
        };

}
