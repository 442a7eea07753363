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
}
