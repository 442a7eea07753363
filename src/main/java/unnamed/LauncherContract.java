package unnamed;

import android.net.Uri;

/**
 * Content URI of the container launcher UI
 * 
 */
public interface LauncherContract {
    /**
     * A different authority from the notifications URI; the launcherui path selects the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.container/launcherui");
}
