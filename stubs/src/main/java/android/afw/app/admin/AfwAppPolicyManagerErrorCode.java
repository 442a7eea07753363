package android.afw.app.admin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the work-app MDM library's error-code holder: an out-parameter of every call of
 * IAfwAppPolicyManagerService, into which the work app writes 0 for success or an error code.
 */
public class AfwAppPolicyManagerErrorCode implements Parcelable {

    private int errorCode;

    public AfwAppPolicyManagerErrorCode() {
    }

    AfwAppPolicyManagerErrorCode(Parcel in) {
        readFromParcel(in);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AfwAppPolicyManagerErrorCode> CREATOR =
            new Parcelable.Creator<AfwAppPolicyManagerErrorCode>() {
                @Override
                public AfwAppPolicyManagerErrorCode createFromParcel(Parcel in) {
                    return new AfwAppPolicyManagerErrorCode(in);
                }

                @Override
                public AfwAppPolicyManagerErrorCode[] newArray(int size) {
                    return new AfwAppPolicyManagerErrorCode[size];
                }
            };
}
