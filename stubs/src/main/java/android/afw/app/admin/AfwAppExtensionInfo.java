/*
 * Parcels its single package name as one string, which CREATOR reads back.
 */
package android.afw.app.admin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the work-app MDM library's extension description: the package of a feature
 * extension to install in the container.
 */
public class AfwAppExtensionInfo implements Parcelable {

    private final String packageName;

    public AfwAppExtensionInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AfwAppExtensionInfo> CREATOR =
            new Parcelable.Creator<AfwAppExtensionInfo>() {
                @Override
                public AfwAppExtensionInfo createFromParcel(Parcel in) {
                    return new AfwAppExtensionInfo(in.readString());
                }

                @Override
                public AfwAppExtensionInfo[] newArray(int size) {
                    return new AfwAppExtensionInfo[size];
                }
            };
}
