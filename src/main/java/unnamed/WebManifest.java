/*
 * Holds the FullScreen and IsRemovable flags that AppStoreItem.getWebManifest reads, with a link
 * back to that item.
 */
package unnamed;

public class WebManifest {
    final AppStoreItem owner;
    public boolean removable;
    public boolean fullScreen;

    public WebManifest(AppStoreItem owner) {
        this.owner = owner;
    }

}
