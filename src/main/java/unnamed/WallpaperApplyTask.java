/*
 * Runs on the thread started by WallpaperPolicy.applyWallpaper and hands the owner's current
 * profile fields to downloadWallpaper, passing the overwrite flag through unchanged.
 */
package unnamed;

class WallpaperApplyTask implements Runnable {
    final WallpaperPolicy owner;
    final boolean force;

    WallpaperApplyTask(WallpaperPolicy owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        Logger3.debug(WallpaperPolicy.TAG, "Wallpaper Thread started");
        WallpaperProfile wallpaperProfile = owner.getProfile();

        // A policy parsed without params has a null profile, so nothing is downloaded.
        if (wallpaperProfile != null) {
            try {
                String fileUrl = wallpaperProfile.url;
                owner.downloadWallpaper(fileUrl, wallpaperProfile.name, wallpaperProfile.crc,
                        wallpaperProfile.key, force);
            } catch (Exception e) {
                // Any failure in the download or set path is only logged; the thread then ends.
                Logger3.info(WallpaperPolicy.TAG, "Failed setting Wallpaper :", wallpaperProfile.name);
            }
        }
    }
}
