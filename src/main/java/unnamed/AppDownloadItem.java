package unnamed;

/**
 * One app that the migration downloads: the name its record is kept under, and its CDN url.
 */
public class AppDownloadItem {
    private final String url;
    private final String name;

    public AppDownloadItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
