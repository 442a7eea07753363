/*
 * Holds the fields that AppStoreItem.getAppManifest reads from an app's manifest text. The three
 * lists start empty so the parser can append to them, and owner points back to the item that built
 * this manifest.
 */
package unnamed;

import java.util.ArrayList;

public class AppManifest {
    final AppStoreItem owner;
    public int sdkVersion;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String appLabel;
    public String appIcon;
    public ArrayList<String> usesPermissions;
    public ArrayList<String> usesFeatures;
    public ArrayList<String> supportsScreens;

    public AppManifest(AppStoreItem owner) {
        this.owner = owner;
        usesPermissions = new ArrayList<String>();
        usesFeatures = new ArrayList<String>();
        supportsScreens = new ArrayList<String>();
    }

}
