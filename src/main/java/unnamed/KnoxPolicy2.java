/*
 * Reports internal (data partition) and external storage sizes in bytes, building a new StatFs on
 * every call so each figure is read fresh; the capacity methods just forward to the totals.
 */
package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage figures of the device, in bytes, read from the file systems. External figures are -1
 * when no external storage is mounted.
 */
public class KnoxPolicy2 {

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    public KnoxPolicy2(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    private static StatFs internal() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    private static StatFs external() {
        // Any state other than MEDIA_MOUNTED, read-only mounts included, counts as no external
        // storage and yields null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : new StatFs(dir.getPath());
    }

    public long getTotalInternalStorage() {
        StatFs stat = internal();
        // Bytes are block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public long getAvailableInternalStorage() {
        StatFs stat = internal();
        // Counts only the blocks available to apps, so this can be below the total free space.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public long getTotalExternalStorage() {
        StatFs stat = external();
        return stat == null ? -1L : stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public long getAvailableExternalStorage() {
        StatFs stat = external();
        return stat == null ? -1L : stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** The internal storage capacity. */
    public long getCapacity() {
        return getTotalInternalStorage();
    }

    public long getExternalStorageCapacity() {
        return getTotalExternalStorage();
    }

    /**
     * Returns the total external capacity, the same as getExternalStorageCapacity, or -1 when
     * nothing is mounted.
     */
    public long getExternalStorageSize() {
        return getTotalExternalStorage();
    }
}
