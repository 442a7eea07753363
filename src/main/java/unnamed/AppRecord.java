/*
 * Extends CatalogItem with the app-specific columns of the app table: package size, checksums and
 * key, removal and wipe policies, server dates and local install bookkeeping. A record is built
 * from a server list element, where numeric flags become booleans through
 * AppCatalogUtils.isNonZero and date strings become longs, or from a cursor row, where only an
 * integer 1 counts as true. toContentValues merges the parent's values with this class's common
 * and status groups. Many AppInfo overrides and alias methods simply return one field, often under
 * a different name. The download methods ask DownloadManagerService about the local id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppListElement;

import java.io.File;

import net.sqlcipher.Cursor;

public class AppRecord extends CatalogItem implements AppInfo {
    private long fileSize;
    private boolean instantInstall;
    private String sha1Checksum;
    private String sha1ChecksumEnc;
    private String encKey;
    private int sdkVersion;
    private boolean removeOnSignOut;
    /**
     * The server "source" string, separate from the parent's getSource, which returns an AppSource
     * and backs getAppType.
     */
    private String source2;
    private long publishTime;
    private boolean isWorkplaceApp;
    private boolean isWrappedApp;
    private boolean copiedFromChannel;
    private String instantInstallTransport;
    private boolean authOnUse;
    private boolean blockOnOOC;
    private boolean removeOnMdmRemove;
    private boolean removeOnSelectiveWipe;
    private boolean removeOnStopDistribution;
    private boolean isRemovable;
    private boolean openInFullScreen;
    private long packageUpdateTime;
    private long packageUpgradeTime;

    /**
     * The server constructor fills these two from the install info's bytesDownloaded and
     * bytesTotal; otherwise they come from their own columns or from setLastInstallTime.
     */
    private long appLastInstallTime;
    private long appFirstInstallTime;
    private String appFilePath;
    private long reportingActionTime;
    private String actionId;
    /**
     * Bit flags: isAdded tests flag 1 and isLocked tests flag 2 through BitUtils.hasFlag.
     */
    private int statusBitMask;
    private boolean forceUpdate;


    /**
     * Blank record of the given catalog type; its strings start empty rather than null, and
     * sdkVersion starts at -1.
     */
    public AppRecord(ItemType catalogType) {
        super(catalogType);
        sha1Checksum = "";
        sha1ChecksumEnc = "";
        encKey = "";
        sdkVersion = -1;
        source2 = "";
        instantInstallTransport = "";
        appLastInstallTime = 0;
        appFilePath = "";
        actionId = "";

    }

    /**
     * ItemType.APP is passed to the parent together with the server element, and the app-specific
     * fields are then copied or converted one by one.
     */
    public AppRecord(AppListElement element) {
        super(ItemType.APP, element);
        fileSize = element.getFileSize();
        // Server flags arrive as numbers, and isNonZero maps each one to a boolean; the cursor
        // path reads the same flags back as "value == 1".
        instantInstall = AppCatalogUtils.isNonZero(element.getInstantInstall());
        sha1Checksum = element.getSha1Checksum();
        sha1ChecksumEnc = element.getSha1ChecksumEnc();
        encKey = element.getEncKey();
        sdkVersion = element.getSdkVersion();
        removeOnSignOut = AppCatalogUtils.isNonZero(element.getRemoveOnSignOut());
        source2 = element.getSource();
        publishTime = AppCatalogUtils.parseDateToMillis(element.getPackagePublishDate());
        packageUpdateTime = AppCatalogUtils.parseDateToMillis(element.getPackageUpdateTime());
        packageUpgradeTime = AppCatalogUtils.parseDateToMillis(element.getPackageUpgradeDate());
        instantInstallTransport = element.getInstantInstallTransport();
        authOnUse = AppCatalogUtils.isNonZero(element.getAuthOnUse());
        blockOnOOC = AppCatalogUtils.isNonZero(element.getBlockWhenOOC());
        removeOnMdmRemove = AppCatalogUtils.isNonZero(element.getRemoveOnMDMRemove());
        removeOnSelectiveWipe = AppCatalogUtils.isNonZero(element.getRemoveOnSelWipe());
        removeOnStopDistribution = AppCatalogUtils.isNonZero(element.getRemoveOnStopDist());
        isRemovable = AppCatalogUtils.isNonZero(element.getIsRemovable());
        openInFullScreen = AppCatalogUtils.isNonZero(element.getFullscreen());
        actionId = element.getActionId();
        isWorkplaceApp = AppCatalogUtils.isNonZero(element.isWorkPlaceApp());
        isWrappedApp = AppCatalogUtils.isNonZero(element.getWrappedApp());
        copiedFromChannel = AppCatalogUtils.isNonZero(element.getCopiedFromChannel());
        forceUpdate = AppCatalogUtils.isNonZero(element.getForceUpdate());
        // The install info is looked up only after every server field is set, so getInstallInfo
        // sees a filled-in record; it then supplies status and the two install-time fields.
        AppStatusInfo appStatusInfo = AppCatalogUtils.getInstallInfo(this);
        status = appStatusInfo.getStatus();
        appLastInstallTime = appStatusInfo.getBytesDownloaded();
        appFirstInstallTime = appStatusInfo.getBytesTotal();
        // The path starts empty; only setFilePath, setOrderKey or a cursor row gives it a value.
        appFilePath = "";
    }

    public void setLastInstallTime(long lastInstallTime) {
        this.appLastInstallTime = lastInstallTime;
    }

    public void setFilePath(String filePath) {
        this.appFilePath = filePath;
    }

    public void setReportingActionTime(long reportingActionTime) {
        this.reportingActionTime = reportingActionTime;
    }

    public void setStatusBitMask(int statusBitMask) {
        this.statusBitMask = statusBitMask;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isInstantInstall() {
        return instantInstall;
    }

    /**
     * Taken from the server's entry only; records loaded from the database read false.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * The app's categories as the comma list the server sent.
     */
    public String getRequiredPermissions() {
        return getCategories();
    }

    /**
     * Answers with the encKey value.
     */
    @Override
    public String getCategory() {
        return encKey;
    }

    public String getSha1ChecksumEnc() {
        return sha1ChecksumEnc;
    }

    /**
     * Answers with the instantInstallTransport value.
     */
    @Override
    public String getPackageName() {
        return instantInstallTransport;
    }

    public boolean isWorkplaceApp() {
        return isWorkplaceApp;
    }

    public boolean isWrappedApp() {
        return isWrappedApp;
    }

    /**
     * Answers from blockOnOOC, not from the isRemovable field.
     */
    @Override
    public boolean isRemovable() {
        return blockOnOOC;
    }

    /**
     * Answers from removeOnStopDistribution, the same value that isRemoveOnStopDistribution
     * returns.
     */
    @Override
    public boolean isConfigured() {
        return removeOnStopDistribution;
    }

    /**
     * Answers from openInFullScreen.
     */
    @Override
    public boolean isDefault() {
        return openInFullScreen;
    }

    public String getSource2() {
        return source2;
    }

    public long getPackageUpdateTime() {
        return packageUpdateTime;
    }

    public long getPackageUpgradeTime() {
        return packageUpgradeTime;
    }

    /**
     * Returns appFilePath, the field that setOrderKey and setFilePath write.
     */
    @Override
    public String getOrderKey() {
        return appFilePath;
    }

    /**
     * Returns reportingActionTime, the same field that getModifiedTime returns.
     */
    @Override
    public long getDisplayOrder() {
        return reportingActionTime;
    }

    @Override
    public long getModifiedTime() {
        return reportingActionTime;
    }

    /**
     * Returns actionId.
     */
    @Override
    public String getBadgeText() {
        return actionId;
    }

    public int getStatusBitMask() {
        return statusBitMask;
    }

    /**
     * The ordinal of the install status, so reordering the InstallState constants changes this
     * number.
     */
    @Override
    public int getBadgeCount() {
        return status.ordinal();
    }

    /**
     * Answers from copiedFromChannel.
     */
    @Override
    public boolean isPinned() {
        return copiedFromChannel;
    }

    /**
     * The local id is passed to the download manager as the download id, and -1 means none. The
     * app is hidden when there is no id or when the reported state is idle; any other state keeps
     * it visible.
     */
    @Override
    public boolean isHidden() {
        long appDownloadId = getLocalId();
        if (appDownloadId == -1) {
            return true;
        }
        DownloadState downloadState = DownloadManagerService.getInstance().getStatus(appDownloadId);
        return isDownloadIdle(downloadState);
    }

    /**
     * Uses the same id lookup as isHidden, and returns null when the local id is -1.
     */
    public DownloadState getDownloadStatus() {
        long appDownloadId = getLocalId();
        if (appDownloadId == -1) {
            return null;
        }
        return DownloadManagerService.getInstance().getStatus(appDownloadId);
    }

    /**
     * Idle means no state at all, not started, cancelled by the user, or failed; canStartDownload
     * applies this same test.
     */
    public boolean isDownloadIdle(DownloadState downloadState) {
        return downloadState == null || downloadState == DownloadState.NOT_STARTED
                || downloadState == DownloadState.USER_CANCELLED || downloadState == DownloadState.FAILED;
    }

    @Override
    public boolean isAdded() {
        return BitUtils.hasFlag(statusBitMask, 1);
    }

    @Override
    public boolean isLocked() {
        return BitUtils.hasFlag(statusBitMask, 2);
    }

    /**
     * The parent's columns are read first. Boolean columns are integers here, and only 1 counts as
     * true. forceUpdate has no column and keeps its default of false.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        fileSize = cursor.getLong(cursor.getColumnIndex("appSize"));
        instantInstall = cursor.getInt(cursor.getColumnIndex("instantInstall")) == 1;
        sha1Checksum = cursor.getString(cursor.getColumnIndex("sha1CheckSum"));
        sha1ChecksumEnc = cursor.getString(cursor.getColumnIndex("sha1ChecksumEnc"));
        encKey = cursor.getString(cursor.getColumnIndex("encKey"));
        sdkVersion = cursor.getInt(cursor.getColumnIndex("sdkVersion"));
        removeOnSignOut = cursor.getInt(cursor.getColumnIndex("removeAppOnSignOut")) == 1;
        source2 = cursor.getString(cursor.getColumnIndex("source"));
        isWorkplaceApp = cursor.getInt(cursor.getColumnIndex("isWorkplaceApp")) == 1;
        isWrappedApp = cursor.getInt(cursor.getColumnIndex("isWrappedApp")) == 1;
        copiedFromChannel = cursor.getInt(cursor.getColumnIndex("copiedFromChannel")) == 1;
        instantInstallTransport = cursor.getString(cursor.getColumnIndex("instantInstallInTransport"));
        authOnUse = cursor.getInt(cursor.getColumnIndex("authOnUse")) == 1;
        blockOnOOC = cursor.getInt(cursor.getColumnIndex("blockOnOOC")) == 1;
        removeOnMdmRemove = cursor.getInt(cursor.getColumnIndex("removeOnMDMRemove")) == 1;
        removeOnSelectiveWipe = cursor.getInt(cursor.getColumnIndex("removeOnSelectiveWipe")) == 1;
        removeOnStopDistribution = cursor.getInt(cursor.getColumnIndex("removeOnStopDistribution")) == 1;
        isRemovable = cursor.getInt(cursor.getColumnIndex("isRemovable")) == 1;
        openInFullScreen = cursor.getInt(cursor.getColumnIndex("openInFullScreen")) == 1;
        packageUpdateTime = cursor.getLong(cursor.getColumnIndex("packageUpdateTime"));
        packageUpgradeTime = cursor.getLong(cursor.getColumnIndex("packageUpgradeTime"));
        publishTime = cursor.getLong(cursor.getColumnIndex("publishTime"));

        appLastInstallTime = cursor.getLong(cursor.getColumnIndex("appLastInstallTime"));
        appFirstInstallTime = cursor.getLong(cursor.getColumnIndex("appFirstInstallTime"));
        appFilePath = cursor.getString(cursor.getColumnIndex("appFilePath"));
        reportingActionTime = cursor.getLong(cursor.getColumnIndex("reportingActionTime"));
        actionId = cursor.getString(cursor.getColumnIndex("actionId"));
        statusBitMask = cursor.getInt(cursor.getColumnIndex("statusBitMask"));
    }

    /**
     * Merges the common, feature and status groups. putFeatureValues is not overridden in this
     * class, so that group comes from CatalogItem alone.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues = putCommonValues(contentValues);
        contentValues = putFeatureValues(contentValues);
        contentValues = putStatusValues(contentValues);
        return contentValues;
    }

    /**
     * Server-derived columns only; the install times, file path, reporting time and statusBitMask
     * are written by putStatusValues.
     */
    @Override
    public ContentValues putCommonValues(ContentValues contentValues) {
        contentValues = super.putCommonValues(contentValues);
        contentValues.put("appSize", fileSize);
        contentValues.put("instantInstall", instantInstall);
        contentValues.put("sha1CheckSum", sha1Checksum);
        contentValues.put("sha1ChecksumEnc", sha1ChecksumEnc);
        contentValues.put("encKey", encKey);
        contentValues.put("sdkVersion", sdkVersion);
        contentValues.put("removeAppOnSignOut", removeOnSignOut);
        contentValues.put("source", source2);
        contentValues.put("isWorkplaceApp", isWorkplaceApp);
        contentValues.put("isWrappedApp", isWrappedApp);
        contentValues.put("copiedFromChannel", copiedFromChannel);
        contentValues.put("instantInstallInTransport", instantInstallTransport);
        contentValues.put("authOnUse", authOnUse);
        contentValues.put("blockOnOOC", blockOnOOC);
        contentValues.put("removeOnMDMRemove", removeOnMdmRemove);
        contentValues.put("removeOnSelectiveWipe", removeOnSelectiveWipe);
        contentValues.put("removeOnStopDistribution", removeOnStopDistribution);
        contentValues.put("isRemovable", isRemovable);
        contentValues.put("openInFullScreen", openInFullScreen);
        contentValues.put("publishTime", publishTime);
        contentValues.put("packageUpdateTime", packageUpdateTime);
        contentValues.put("packageUpgradeTime", packageUpgradeTime);
        contentValues.put("actionId", actionId);
        return contentValues;
    }

    @Override
    public ContentValues putStatusValues(ContentValues contentValues) {
        contentValues = super.putStatusValues(contentValues);
        contentValues.put("appLastInstallTime", appLastInstallTime);
        contentValues.put("appFirstInstallTime", appFirstInstallTime);
        contentValues.put("appFilePath", appFilePath);
        contentValues.put("reportingActionTime", reportingActionTime);
        contentValues.put("statusBitMask", statusBitMask);
        return contentValues;
    }

    /**
     * The thumbnail file is named "thumb_" plus the server id and sits in the app's cache
     * directory; for example, server id 42 gives cacheDir/thumb_42.
     */
    @Override
    public File getStorageFile(Context ctx) {
        String fileName = getServerId();
        fileName = "/thumb_" + fileName;
        return new File(ctx.getCacheDir(), fileName);
    }

    /**
     * From here on, each method is a thin alias that forwards to one parent accessor or to a
     * method above, with no extra logic.
     */
    public String getAppName() {
        return getName();
    }

    public String getAppVersion() {
        return getVersionName();
    }

    public AppSource getAppType() {
        return getSource();
    }

    /**
     * Play apps count as installed whatever their version code.
     */
    public boolean isInstalledByDefault() {
        return isPlay();
    }

    public boolean isContainerApp() {
        return isInstallInKnox();
    }

    public boolean isRemoveOnStopDistribution() {
        return removeOnStopDistribution;
    }

    public InstallState getInstallState() {
        return getStatus();
    }

    public void setInstallStatus(InstallState status) {
        setStatus(status);
    }

    public DownloadState getDownloadState() {
        return getDownloadStatus();
    }

    public boolean canStartDownload(DownloadState downloadState) {
        return isDownloadIdle(downloadState);
    }

    /**
     * True when the parent's isDifferentFrom reports a difference from the given record.
     */
    public boolean requiresRefresh(AppRecord appRecord) {
        return isDifferentFrom(appRecord);
    }

    @Override
    public long getDownloadId() {
        return getDownloadMgrId();
    }

    public void setDownloadId(long downloadId) {
        setDownloadMgrId(downloadId);
    }

    /**
     * Has the same effect as setDownloadId: the value is stored as the download manager id.
     */
    public void setTimestamp(long downloadId) {
        setDownloadMgrId(downloadId);
    }

    /**
     * Reports packageUpdateTime.
     */
    @Override
    public long getLastModified() {
        return packageUpdateTime;
    }

    public void setStatusFlags(int statusFlags) {
        setStatusBitMask(statusFlags);
    }

    /**
     * Stores into appLastInstallTime, the field that the server constructor fills from
     * bytesDownloaded.
     */
    public void setBytesDownloaded(long lastInstallTime) {
        setLastInstallTime(lastInstallTime);
    }

    /**
     * Writes appFilePath, the value that getOrderKey returns.
     */
    public void setOrderKey(String filePath) {
        setFilePath(filePath);
    }

    /**
     * Writes reportingActionTime, which both getDisplayOrder and getModifiedTime read back.
     */
    public void setDisplayOrder(long reportingActionTime) {
        setReportingActionTime(reportingActionTime);
    }
}
