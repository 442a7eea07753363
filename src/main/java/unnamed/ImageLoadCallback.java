package unnamed;

import android.graphics.Bitmap;

/**
 * Use this callback for a given image loaded. Please note this call back will
 * be invoked in a non UI thread context.
 */
public interface ImageLoadCallback {
    /**
     * Invoked when image is loaded for a given path
     * @param uri path of the loaded image
     * @param bitmap loaded bitmap image
     * @param tag optional tag/payload passed to the image load request
     */
    void onImageLoaded(String uri, Bitmap bitmap, Object tag);
}
