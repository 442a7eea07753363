/*
 * Holds one wallpaper selection: download URL, extension, CRC, key and the allowChange flag.
 * Equality and hashing use only name, which parsing fills from the CRC.
 */
package unnamed;

public class WallpaperProfile {
    public String name;
    public String url;
    public String extension;
    public boolean allowChange;
    public String key;
    public String crc;
    final WallpaperPolicy owner;
    public WallpaperProfile(WallpaperPolicy owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs instanceof WallpaperProfile && DeviceUtils.equalsNullSafe(((WallpaperProfile) rhs).name, name);
    }

    @Override
    public int hashCode() {
        // Requires a non-null name.
        return name.hashCode();
    }
}
