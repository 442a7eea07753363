package unnamed;

import android.provider.BaseColumns;

/**
 * Base columns of the downloads table.
 */
public interface DownloadsContract extends BaseColumns {
}
