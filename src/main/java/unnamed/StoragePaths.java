package unnamed;

import java.io.File;

public interface StoragePaths {
    public File getFilesDir();
    public File getCacheDir();
    public void clearStorage();
}
