/*
 * Holds one download's settings and progress as a plain record, built either by the public
 * constructor for a new job or by fromCursor from a row of the downloads table. The column names
 * read in fromCursor match the keys DownloadsDatabaseHelper.toContentValues writes, so a record
 * saved and read back keeps its fields. Booleans travel as 1 or 0, the state as its enum ordinal
 * and the connection parameters as JSON. After creation only the url, state, network flags, byte
 * counts, error text, retry count, next retry time, key and vector can change, through setters.
 */
package unnamed;

import com.google.gson.Gson;
import android.database.Cursor;
import android.text.TextUtils;

public class DownloadInfo {
    private static final String TAG = DownloadInfo.class.getSimpleName();

    private long id;
    private String url;
    private String filePath;
    private DownloadState state;
    private long scheduledTime;
    private boolean wifiOnly;
    private boolean disallowOnRoaming;
    private long totalBytes;
    private long completedBytes;
    private String errorMessage;
    private String displayName;
    private int resourceIcon;
    private boolean encryptWhileDownloading;
    private int retryCount;
    private String encryptionKey;
    private String initializationVector;
    private boolean showInSettings;
    private String sourceTag;
    private int connectionType;
    private String[] connectionParams;
    private boolean needsPostProcessing;
    private boolean supportsResume;
    private long nextRetryTime;
    private String postProcessorTag;

    /**
     * Null and empty names both come back as "", so callers and toContentValues never see null
     * here; toString reads the field directly and can still print null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? "" : displayName;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    public long getId() { return id; }
    public String getUrl() {return url;}
    public String getFilePath() {return filePath;}
    /**
     * getLocalPath, getStatus, getRunState and getCurrentBytes are aliases that forward to
     * getFilePath, getState and getCompletedBytes, so both names of each value always agree.
     */
    public String getLocalPath() {return getFilePath();}
    public DownloadState getStatus() {return getState();}
    public DownloadState getState() {return state;}
    public long getScheduledTime() {return scheduledTime;}
    public boolean isWifiOnly() {return wifiOnly;}
    public boolean isDisallowOnRoaming() {return disallowOnRoaming;}
    public long getTotalBytes() {return totalBytes;}
    public long getCompletedBytes() {return completedBytes;}
    public DownloadState getRunState() {return getState();}
    public long getCurrentBytes() {return getCompletedBytes();}
    public int getRetryCount() { return retryCount; }
    public void setUrl(String url){this.url = url;}
    public void setState(DownloadState state) {this.state = state;}
    public void setWifiOnly(boolean wifiOnly) {this.wifiOnly = wifiOnly;}
    public void setDisallowOnRoaming(boolean disallowOnRoaming) {this.disallowOnRoaming = disallowOnRoaming;}
    public void setTotalBytes(long totalBytes) {this.totalBytes = totalBytes;}
    public void setCompletedBytes(long completedBytes) {this.completedBytes = completedBytes;}
    public String getErrorMessage() {return errorMessage;}
    public void setErrorMessage(String errorMessage) {this.errorMessage = errorMessage;}
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    /**
     * Adds one with no cap; nothing in this class limits the count.
     */
    public void incrementRetryCount() {this.retryCount++;}
    public boolean isEncryptWhileDownloading() { return encryptWhileDownloading; }
    public String getEncryptionKey() { return encryptionKey; }
    public String getInitializationVector() {return initializationVector;}
    public void setEncryptionKey(String encryptionKey) { this.encryptionKey = encryptionKey; }
    public void setInitializationVector(String initializationVector) {this.initializationVector = initializationVector;}
    public boolean isShowInSettings() { return showInSettings; };
    public String getSourceTag() {return sourceTag;}
    public int getConnectionType() {
        return connectionType;
    }
    public String[] getConnectionParams() {
        return connectionParams;
    }
    public boolean isNeedsPostProcessing() {
        return needsPostProcessing;
    }
    public boolean isSupportsResume() {
        return supportsResume;
    }
    public long getNextRetryTime() {
        return nextRetryTime;
    }

    public void setNextRetryTime(long nextRetryTime) {
        this.nextRetryTime = nextRetryTime;
    }

    public String getPostProcessorTag() {
        return postProcessorTag;
    }

    /**
     * True when the download has not begun or has ended without success: a null state,
     * NOT_STARTED, USER_CANCELLED or FAILED. Any other state gives false.
     */
    public boolean isStartable() {
        return state == null ||
               state == DownloadState.NOT_STARTED ||
               state == DownloadState.USER_CANCELLED ||
               state == DownloadState.FAILED;
    }

    /**
     * Builds a new, unsaved job whose state starts at NOT_STARTED, with completed bytes, retry
     * count and next retry time at zero. Fields not passed in keep Java defaults, so id, scheduled
     * time and total bytes are 0, and the error message, key and vector are null until set.
     */
    public DownloadInfo(String url, String filePath, String displayName, boolean encryptWhileDownloading,
                        boolean wifiOnly, boolean disallowOnRoaming, boolean showInSettings, String sourceTag,
                        int resourceIcon, int connectionType, String[] connectionParams, boolean needsPostProcessing,
                        String postProcessorTag, boolean supportsResume) {
        this.url = url;
        this.filePath = filePath;
        this.displayName = displayName;
        this.encryptWhileDownloading = encryptWhileDownloading;
        this.wifiOnly = wifiOnly;
        this.disallowOnRoaming = disallowOnRoaming;
        this.showInSettings = showInSettings;
        this.sourceTag = sourceTag;
        this.resourceIcon = resourceIcon;
        this.completedBytes = 0l;
        this.retryCount = 0;
        this.state = DownloadState.NOT_STARTED;
        this.connectionType = connectionType;
        this.connectionParams = connectionParams;
        this.needsPostProcessing = needsPostProcessing;
        this.postProcessorTag = postProcessorTag;
        this.supportsResume = supportsResume;
        this.nextRetryTime = 0;
    }

    /**
     * Used only by fromCursor, which fills every field from the row.
     */
    private DownloadInfo(){
    }

    /**
     * Reads the row the cursor is positioned on, so the caller must move the cursor first. Each
     * column is looked up by name, so its position in the table does not matter, but every name
     * read here must exist in the result.
     */
    public static final DownloadInfo fromCursor(Cursor c) {
        DownloadInfo d = new DownloadInfo();
        d.id = c.getLong(c.getColumnIndex("_id"));
        d.url = c.getString(c.getColumnIndex("URL"));
        d.filePath = c.getString(c.getColumnIndex("FILE_PATH"));
        // The stored int indexes DownloadState.values(), so the enum constants must keep their
        // order: a stored 2 maps to the third constant, and an integer past the last constant
        // throws ArrayIndexOutOfBoundsException.
        d.state = DownloadState.values()[c.getInt(c.getColumnIndex("STATE"))];
        d.scheduledTime = c.getLong(c.getColumnIndex("SCHEDULED_TIME"));
        // Only 1 counts as true; 0 or any other number reads as false. The same rule holds for the
        // other flag columns below.
        d.wifiOnly = (c.getInt(c.getColumnIndex("WIFI_ONLY"))==1);
        d.disallowOnRoaming = (c.getInt(c.getColumnIndex("DISALLOW_ON_ROAMING"))==1);
        d.totalBytes = c.getLong(c.getColumnIndex("TOTAL_BYTES"));
        d.completedBytes = c.getLong(c.getColumnIndex("COMPLETED_BYTES"));
        d.displayName = c.getString(c.getColumnIndex("DISPLAY_NAME"));
        d.resourceIcon = c.getInt(c.getColumnIndex("RESOURCE_ICON"));
        d.encryptWhileDownloading = (c.getInt(c.getColumnIndex("ENCRYPT_WHILE_DOWNLOADING")) == 1);
        d.retryCount = c.getInt(c.getColumnIndex("RETRY_COUNT"));
        d.encryptionKey = c.getString(c.getColumnIndex("ENCRYPTION_KEY"));
        d.initializationVector = c.getString(c.getColumnIndex("INITIALIZATION_VECTOR"));
        d.errorMessage = c.getString(c.getColumnIndex("ERROR_MESSAGE"));
        d.showInSettings = (c.getInt(c.getColumnIndex("SHOW_IN_SETTINGS")) == 1);
        d.sourceTag = c.getString(c.getColumnIndex("SOURCE_TAG"));
        d.connectionType = c.getInt(c.getColumnIndex("CONNECTION_TYPE"));
        // Params are kept as a JSON string array, written by toContentValues with the same
        // Gson.
        String connectionParamsJson = c.getString(c.getColumnIndex("CONNECTION_PARAMS"));
        // Gson writes a null array as the text null, which reads back here as null, and a SQL NULL
        // column gives a null string, which also yields null, so an absent parameter list survives
        // the round trip.
        d.connectionParams = new Gson().fromJson(connectionParamsJson, String[].class);
        d.needsPostProcessing = (c.getInt(c.getColumnIndex("NEEDS_POST_PROCESSING")) == 1);
        d.supportsResume = (c.getInt(c.getColumnIndex("SUPPORTS_RESUME")) == 1);
        d.nextRetryTime = c.getLong(c.getColumnIndex("NEXT_RETRY_TIME"));
        d.postProcessorTag = c.getString(c.getColumnIndex("POST_PROCESSOR_TAG"));

        return d;
    }

    /**
     * Builds a one-line summary for logs that leaves out the url, key, vector and error text.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ID: ").append(id).append(", ");
        b.append("FilePath: ").append(filePath).append(", ");
        b.append("DisplayName: ").append(displayName).append(", ");
        b.append("State: ").append(state == null ? "null" : state.name()).append(", ");
        b.append("Completed Bytes: ").append(completedBytes).append(", ");
        b.append("Total Bytes: ").append(totalBytes).append(", ");
        b.append("Connection type: ").append(connectionType).append(", ");
        b.append("Needs post processing: ").append(needsPostProcessing).append(", ");
        b.append("Supports Resume: ").append(supportsResume).append(", ");
        b.append("Retry count: ").append(retryCount).append(", ");
        b.append("Next retry time: ").append(nextRetryTime);
        return b.toString();
    }
}
