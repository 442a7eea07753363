// Stand-in for the network component host (NCHS) contract: a component state as a Parcelable.
package com.cisco.android.nchs.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NCHSStateParcel implements Parcelable {
    private final NCHSState state;

    public NCHSStateParcel(NCHSState state) {
        this.state = state;
    }

    public NCHSState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
    }

    public static final Creator<NCHSStateParcel> CREATOR = new Creator<NCHSStateParcel>() {
        @Override
        public NCHSStateParcel createFromParcel(Parcel in) {
            return new NCHSStateParcel(NCHSState.values()[in.readInt()]);
        }

        @Override
        public NCHSStateParcel[] newArray(int size) {
            return new NCHSStateParcel[size];
        }
    };
}
