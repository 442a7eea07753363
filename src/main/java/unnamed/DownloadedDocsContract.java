package unnamed;

import android.net.Uri;

/**
 * The downloaded documents rows, served by OldCorporateMediaProvider under the authority
 * "com.maas360.zalrenex".
 */
public final class DownloadedDocsContract {

    public static final Uri DOWNLOADED_DOCS_URI = Uri.parse("content://com.maas360.zalrenex/downloadeddocs");

    private DownloadedDocsContract() {
    }
}
