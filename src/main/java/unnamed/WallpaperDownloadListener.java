/*
 * Receives download callbacks for one target file. State 8 sets the wallpaper from that file with
 * the stored overwrite flag, while error code 8 saves an empty wallpaper CRC.
 */
package unnamed;

import java.io.File;

class WallpaperDownloadListener implements HttpQueueListener {
    final WallpaperPolicy owner;
    final File file;
    final boolean overwrite;

    WallpaperDownloadListener(WallpaperPolicy owner, File file, boolean overwrite) {
        this.owner = owner;
        this.file = file;
        this.overwrite = overwrite;
    }

    @Override
    public void onStateChanged(int state) {
        if (8 == state) {
            Logger3.info(WallpaperPolicy.TAG, "Image download complete : ", file.toString());
            owner.setWallpaperFromFile(file, overwrite);
        }
    }

    @Override
    public void onErrorCode(int code) {
        if (8 == code) {
            Logger3.warn(WallpaperPolicy.TAG, "Error in downloading : ", file.toString());
            // An empty CRC makes isWallpaperAlreadySet report false on later checks.
            owner.saveWallpaperCrc("");
        }
    }
}
