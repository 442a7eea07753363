package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * This class handles all image fetch operation.
 */
public class ImageLoader {
    /**
     * Log tag name.
     */
    public static final String LOG_TAG = ImageLoader.class.getSimpleName();

    /**
     * Fetches the image from file or URL and sets into the imageView
     * @param context Context that invokes the method
     * @param imageView View into which the image needs to be set.
     * @param url Source of the image, which should be an URL or absolute path for File.
     * @param placeHolder Place holder image, which needs to be put on imageView
     * until actual image is fetched.
     * @param listener Listener that needs to be notified after image is fetched.
     */
    public static void loadImage(Context context, ImageView imageView,
                                 String url, Drawable placeHolder, ImageLoadListener<? super String,
            ImageDrawable> listener) {

        try {
            // Destroyed or finishing activities are skipped. isDestroyed exists only from API 17,
            // so older releases check finishing alone.
            if (context instanceof Activity) {
                Activity activityContext = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        activityContext.isDestroyed()) {
                    return;
                }
                if(activityContext.isFinishing()) {
                    Logger2.error(LOG_TAG, "Activity has been finished");
                    return;
                }
            } else {
                // A non-Activity context is only logged, and loading still goes ahead below.
                Logger2.warn(LOG_TAG, new Exception(),
                        "context passed is wrong, so not loading image");
            }
            // The wrapper tags failures with the context's class name plus its hash code, e.g.
            // MainActivity12345, to tell callers apart.
            TicketRegistry.with(context).load(url)
                    .listener(new ImageLoadListener2(context.getClass()
                            .getSimpleName() + context.hashCode(), listener))
                    .placeholder(placeHolder)
                    .into(imageView);
        } catch (Exception ex) {
            // All exceptions, including those from a bad context or view, are logged and
            // swallowed.
            Logger2.warn(LOG_TAG, ex, "Exception in loading image");
        }
    }

    /**
     * Clears image cache.
     * @param context
     */
    public static void clearImageCache(Context context) {
        MaaS360AppUtils.clearCache(TicketRegistry.getCache(context));
    }

    /**
     * Clears or reduces memory usage
     * @param context Context that invokes the method
     * @param level level of memory trim
     */
    public static void trimMemory(Context context, int level) {
        Logger2.info(LOG_TAG, "Trimming memory : " + level);
        TicketRegistry.get(context).trimMemory(level);
    }
}
