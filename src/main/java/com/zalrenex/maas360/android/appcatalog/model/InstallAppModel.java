package com.zalrenex.maas360.android.appcatalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppDatabaseManager;
import unnamed.AppRecord;

/**
 * The app an install intent asks for, carried as the INSTALL_APP_DATA extra. The APK path is the
 * one post-processing recorded for the app, read when first asked for.
 */
public class InstallAppModel implements Parcelable {
    private final String appId;
    private final String packageName;
    private final String appVersion;
    private final String displayName;
    private final boolean installFromUI;
    private final boolean knoxApp;
    private String apkPath;

    public static final Parcelable.Creator<InstallAppModel> CREATOR = new Parcelable.Creator<InstallAppModel>() {
        @Override
        public InstallAppModel createFromParcel(Parcel in) {
            return new InstallAppModel(in);
        }

        @Override
        public InstallAppModel[] newArray(int size) {
            return new InstallAppModel[size];
        }
    };

    /**
     * autoUpgrade is set when the user asked for the install, as opposed to a background prompt.
     */
    public InstallAppModel(String appId, String packageName, String appVersion, String appName,
                           boolean autoUpgrade, boolean containerApp) {
        this.appId = appId;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.displayName = appName;
        this.installFromUI = autoUpgrade;
        this.knoxApp = containerApp;
    }

    protected InstallAppModel(Parcel in) {
        this.appId = in.readString();
        this.packageName = in.readString();
        this.appVersion = in.readString();
        this.displayName = in.readString();
        this.installFromUI = in.readInt() == 1;
        this.knoxApp = in.readInt() == 1;
        this.apkPath = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isInstallFromUI() {
        return installFromUI;
    }

    public boolean isKnoxApp() {
        return knoxApp;
    }

    /**
     * Null when the app is unknown; empty when no file was recorded for it.
     */
    public String getApkPath() {
        if (apkPath == null) {
            AppRecord app = AppDatabaseManager.getInstance().getAppDao().getApp(appId);
            if (app != null) {
                apkPath = app.getOrderKey();
            }
        }
        return apkPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(packageName);
        dest.writeString(appVersion);
        dest.writeString(displayName);
        dest.writeInt(installFromUI ? 1 : 0);
        dest.writeInt(knoxApp ? 1 : 0);
        dest.writeString(apkPath);
    }
}
