package unnamed;

import android.net.Uri;

/**
 * The catalog's media rows, served by OldCorporateMediaProvider under the authority
 * "com.maas360.zalrenex".
 */
public final class MediaContract {

    public static final Uri MEDIA_URI = Uri.parse("content://com.maas360.zalrenex/media");

    private MediaContract() {
    }
}
