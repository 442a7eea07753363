package unnamed;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.zalrenex.maas360.android.control.fragment.ui.OldAppTabsFragment;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppTabsFragment$1;

import java.io.File;

/**
 * The image download callback which updates the icon once the image is downloaded.
 */
public final class ImageDownloadCallback implements HttpQueueListener {

    final OldAppTabsFragment fragment;

    final File imageFile;

    final ImageView iconView;

    private final AppStoreItem app;

    /**
     * The constructor for the state changed listener.
     * 
     * @param f
     *            The fragment showing the icon.
     * @param file
     *            The icon file to be displayed.
     * @param view
     *            The view which is to be changed.
     * @param item
     *            The app store item object representing the item.
     */
    public ImageDownloadCallback(OldAppTabsFragment f, File file, ImageView view, AppStoreItem item, OldAppTabsFragment$1 x2) {
        // x2 is never read. It only selects this signature before delegating.
        this(f, file, view, item);
    }

    private ImageDownloadCallback(OldAppTabsFragment f, File file, ImageView view, AppStoreItem item) {
        fragment = f;
        imageFile = file;
        iconView = view;
        app = item;
    }

    /** {@inheritDoc} */
    public void onStateChanged(final int mediaId) {
        // The callback may be told about other media, so only this app's mediaId updates the icon.
        if(app.mediaId==mediaId) {
            Handler h = OldAppTabsFragment.getHandler(fragment);
            // The view is touched on the fragment handler's thread, and the file is decoded there
            // too. If decoding fails, setImageBitmap gets null and the icon is cleared.
            h.post(new Runnable() {
                public void run() {
                    iconView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                }
            });
        }
    }

    /** {@inheritDoc} */
    public void onErrorCode(final int errorCode) {
        // Errors are only logged, and the icon stays as it was.
        Logger3.warn(OldAppTabsFragment.TAG, "Error in downloading image for app " + app.title);
    }
}
