// Stand-in for the network component host (NCHS) contract: a call's result code as a Parcelable.
package com.cisco.android.nchs.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NCHSReturnCodeParcel implements Parcelable {
    private final NCHSReturnCode code;

    public NCHSReturnCodeParcel(NCHSReturnCode code) {
        this.code = code;
    }

    public NCHSReturnCode getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code.ordinal());
    }

    public static final Creator<NCHSReturnCodeParcel> CREATOR = new Creator<NCHSReturnCodeParcel>() {
        @Override
        public NCHSReturnCodeParcel createFromParcel(Parcel in) {
            return new NCHSReturnCodeParcel(NCHSReturnCode.values()[in.readInt()]);
        }

        @Override
        public NCHSReturnCodeParcel[] newArray(int size) {
            return new NCHSReturnCodeParcel[size];
        }
    };
}
