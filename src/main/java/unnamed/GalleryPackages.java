/*
 * A HashSet of package-name strings, filled once in its constructor. IntentLauncher exposes it as
 * GALLERY_PACKAGES.
 */
package unnamed;

import java.util.HashSet;

final class GalleryPackages extends HashSet<String> {
    private static final long serialVersionUID = 1L;

    GalleryPackages() {
        // HashSet ignores repeated adds, so the set's size can be smaller than the number of add
        // calls.
        add("com.android.gallery");
        add("");
        add("");
        add("com.google.android.apps.photos");
        add("com.google.android.apps.plus");
        add("com.amazon.photos");
        add("com.motorola.MotGallery2");
        add("com.motorola.gallery");
        add("");
        add("");
        add("com.cooliris.media");
        add("");
    }
}
