// Stand-in for com.bigfix.engine.ics.aidl.ICSRequest, the request type of another app's AIDL
// service (the traveler / ICS engine), which cannot be had here: a command name and its JSON
// arguments that cross the binder as a Parcelable.
package com.bigfix.engine.ics.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ICSRequest implements Parcelable {
    public String command;
    public String requestJson;

    public ICSRequest(String command, String requestJson) {
        this.command = command;
        this.requestJson = requestJson;
    }

    protected ICSRequest(Parcel in) {
        command = in.readString();
        requestJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(requestJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICSRequest> CREATOR = new Creator<ICSRequest>() {
        @Override
        public ICSRequest createFromParcel(Parcel in) {
            return new ICSRequest(in);
        }

        @Override
        public ICSRequest[] newArray(int size) {
            return new ICSRequest[size];
        }
    };
}
