// Stand-in for the network component host (NCHS) contract: a string the host fills in for the caller.
package com.cisco.android.nchs.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class StringBuilderParcel implements Parcelable {
    private final StringBuilder stringBuilder = new StringBuilder();

    public StringBuilderParcel() {
    }

    public StringBuilder getStringBuilder() {
        return stringBuilder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stringBuilder.toString());
    }

    public void readFromParcel(Parcel in) {
        stringBuilder.setLength(0);
        stringBuilder.append(in.readString());
    }

    public static final Creator<StringBuilderParcel> CREATOR = new Creator<StringBuilderParcel>() {
        @Override
        public StringBuilderParcel createFromParcel(Parcel in) {
            StringBuilderParcel parcel = new StringBuilderParcel();
            parcel.readFromParcel(in);
            return parcel;
        }

        @Override
        public StringBuilderParcel[] newArray(int size) {
            return new StringBuilderParcel[size];
        }
    };
}
