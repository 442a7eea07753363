package unnamed;

/**
 * One row of genericDownloads: its source, its tag (for CDN apps the app name), the download
 * manager id and the url it was fetched from.
 */
public class CdnAppEntry {

    private final SettingType type;
    private final String tag;
    private final long downloadId;
    private final String url;

    public CdnAppEntry(SettingType type, String tag, long downloadId, String url) {
        this.type = type;
        this.tag = tag;
        this.downloadId = downloadId;
        this.url = url;
    }

    public SettingType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getAppName() {
        return tag;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getUrl() {
        return url;
    }
}
