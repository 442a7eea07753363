/*
 * Holds the wallpaper that fromPolicy chose for the screen-size bucket: name, URL, extension, crc
 * and key.
 */
package unnamed;

public class WallpaperConfig {
    final LockScreenPolicy parent;

    public String name;
    public String url;
    public String crc;
    public String key;
    public String extension;
    public String extra;

    public WallpaperConfig(LockScreenPolicy parent) {
        this.parent = parent;
    }
}
