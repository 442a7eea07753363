/*
 * writeToParcel and CREATOR both use the order string then bytes, so each must change with the
 * other.
 */
package android.afw.app.admin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the work-app MDM library's enterprise app entry: a package name and the signature
 * bytes the work app accepts for it.
 */
public class AfwAppEnterpriseAppInfo implements Parcelable {

    private final String packageName;
    private final byte[] signature;

    public AfwAppEnterpriseAppInfo(String packageName, byte[] signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeByteArray(signature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AfwAppEnterpriseAppInfo> CREATOR =
            new Parcelable.Creator<AfwAppEnterpriseAppInfo>() {
                @Override
                public AfwAppEnterpriseAppInfo createFromParcel(Parcel in) {
                    return new AfwAppEnterpriseAppInfo(in.readString(), in.createByteArray());
                }

                @Override
                public AfwAppEnterpriseAppInfo[] newArray(int size) {
                    return new AfwAppEnterpriseAppInfo[size];
                }
            };
}
