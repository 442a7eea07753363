package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the email agent's (another app's) IPC registration request: who the MDM client is
 * and which agent service it talks to.
 */
public class RegisterRequest implements Parcelable {

    public String agentPackageName;
    public String agentServiceClassName;
    public String clientPackageName;
    public String clientServiceClassName;
    public String clientName;
    public int isResponse;

    public RegisterRequest() {
    }

    RegisterRequest(Parcel in) {
        agentPackageName = in.readString();
        agentServiceClassName = in.readString();
        clientPackageName = in.readString();
        clientServiceClassName = in.readString();
        clientName = in.readString();
        isResponse = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agentPackageName);
        dest.writeString(agentServiceClassName);
        dest.writeString(clientPackageName);
        dest.writeString(clientServiceClassName);
        dest.writeString(clientName);
        dest.writeInt(isResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(Parcel in) {
            return new RegisterRequest(in);
        }

        @Override
        public RegisterRequest[] newArray(int size) {
            return new RegisterRequest[size];
        }
    };
}
