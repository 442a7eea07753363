package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Read-only view of one app entry; it declares getters only.
 */
public interface AppInfo {

    String getServerId();

    String getName();

    String getUrl();

    String getIconUrl();

    String getPackageName2();

    long getVersionCode();

    long getLastModified();

    boolean isInstallInKnox();

    boolean isCorporate();

    /**
     * The file location depends on the context passed in.
     */
    File getStorageFile(Context context);

    String getCategory();

    String getPackageName();

    boolean isRemovable();

    boolean isConfigured();

    boolean isDefault();

    String getOrderKey();

    long getDisplayOrder();

    String getBadgeText();

    int getBadgeCount();

    boolean isPinned();

    boolean isHidden();

    boolean isAdded();

    boolean isLocked();

    long getLocalId();

    long getDownloadId();

    /**
     * The download manager id; -1 when there is none.
     */
    default long getTimestamp() {
        return getDownloadId();
    }

    default String getAppId() {
        return getServerId();
    }

    default String getAppVersion() {
        return String.valueOf(getVersionCode());
    }

    /**
     * Set once the app was removed from the device after it had been installed.
     */
    default boolean isRemovedAfterInstall() {
        return isAdded();
    }

    /**
     * When the app's install state last changed, in milliseconds.
     */
    default long getModifiedTime() {
        return getLastModified();
    }
}
