/*
 * Reacts to a queued HTTP download of one app's icon by posting the owner's app notification with
 * a bitmap. When the download matching the app's media ID changes state, the icon file is decoded
 * and scaled. An oversized file or a failed download falls back to a branded bitmap or to the
 * built-in catalog drawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

final class AppIconLoadListener implements HttpQueueListener {
    private final AppStoreItem app;
    private final File iconFile;
    final AppCatalogManager3 owner;

    AppIconLoadListener(AppCatalogManager3 owner, AppStoreItem app, File iconFile) {
        this.owner = owner;
        this.app = app;
        this.iconFile = iconFile;
    }

    @Override
    public void onStateChanged(int mediaID) {
        // Other queued downloads notify this same listener, so state changes for any other media
        // ID are ignored.
        if (app.mediaId == mediaID) {
            // Files of 1048576 bytes (1 MiB) or more are never decoded; a file of exactly 1048576
            // bytes takes the fallback branch.
            final int MAX_ICON_SIZE = 1048576;
            final Bitmap bitmap;
            final Bitmap scaledBitmap;
            if (iconFile.length() < MAX_ICON_SIZE) {
                bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                if (bitmap != null) {
                    final int logoSize = 144;
                    // Scales to a fixed 144 by 144 square with filtering off, so a non-square icon
                    // is stretched.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, logoSize, logoSize, false);
                    owner.showAppNotificationWithIcon(app, scaledBitmap);
                } else {
                    // A failed decode only logs; no notification is shown for this app in that
                    // case.
                    Logger3.error(AppCatalogManager3.TAG, "Bitmap icon is null for file: " + iconFile.getName());
                }
            } else {
                Logger3.warn(AppCatalogManager3.TAG, "App Icon image is too large");
                iconFile.delete();

                Bitmap iconBitmap = ((BitmapDrawable) owner.application.getResources().getDrawable(
                        Drawables.notification_big_app_catalog)).getBitmap();
                // The branded shortcut icon is used when present; the catalog drawable is only
                // used when the lookup returns null.
                Bitmap brandedBitmap = ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
                if (brandedBitmap == null) {
                    brandedBitmap = iconBitmap;
                }
                owner.showAppNotificationWithIcon(app, brandedBitmap);
            }
        }
    }

    @Override
    public void onErrorCode(int statusCode) {
        Logger3.warn(AppCatalogManager3.TAG, "Error in downloading image");

        Bitmap iconBitmap = ((BitmapDrawable) owner.application.getResources().getDrawable(
                Drawables.notification_big_app_catalog)).getBitmap();
        Bitmap brandedBitmap = ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
        if (brandedBitmap == null) {
            brandedBitmap = iconBitmap;
        }
        owner.showAppNotificationWithIcon(app, brandedBitmap);
    }
}
