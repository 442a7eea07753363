/*
 * Bundles an InstallState with downloaded and total byte counts. The constructor sets them and
 * getters read them; PackageEventHandler takes the status and bytesDownloaded from it.
 */
package unnamed;

public class AppStatusInfo {
    InstallState status;
    long bytesDownloaded;
    long bytesTotal;

    public AppStatusInfo(InstallState status, long bytesDownloaded, long bytesTotal) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.bytesTotal = bytesTotal;
    }

    public InstallState getStatus() {
        return status;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }
}
