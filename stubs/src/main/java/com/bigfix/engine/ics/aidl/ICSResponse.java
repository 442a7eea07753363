// Stand-in for com.bigfix.engine.ics.aidl.ICSResponse, the reply type of another app's AIDL
// service (the traveler / ICS engine), which cannot be had here: a result code and a JSON body that
// cross the binder as a Parcelable.
package com.bigfix.engine.ics.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ICSResponse implements Parcelable {
    public int responseCode;
    public String responseJson;

    public ICSResponse(int responseCode, String responseJson) {
        this.responseCode = responseCode;
        this.responseJson = responseJson;
    }

    protected ICSResponse(Parcel in) {
        responseCode = in.readInt();
        responseJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(responseJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICSResponse> CREATOR = new Creator<ICSResponse>() {
        @Override
        public ICSResponse createFromParcel(Parcel in) {
            return new ICSResponse(in);
        }

        @Override
        public ICSResponse[] newArray(int size) {
            return new ICSResponse[size];
        }
    };
}
