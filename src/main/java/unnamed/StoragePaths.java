package unnamed;

import java.io.File;

public interface StoragePaths {
    public File getFilesDir();
    public File getCacheDir();
    public void clearStorage();

    /**
     * Where corporate app downloads go: the distributed apps directory that getFilesDir gives.
     */
    default File getDownloadDir() {
        return getFilesDir();
    }

    /** Where corporate app downloads are stored (see getDownloadDir). */
    default File getStorageDir() {
        return getDownloadDir();
    }
}
