package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class handles all image fetch operation.
 * Instances load and cache icons/images asynchronously for adapters; a singleton instance cache
 * is maintained for a given width and height.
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
                                 String url, Drawable placeHolder, RequestListener<? super String,
            GlideDrawable> listener) {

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
                    Logger3.error(LOG_TAG, "Activity has been finished");
                    return;
                }
            } else {
                // A non-Activity context is only logged, and loading still goes ahead below.
                Logger3.warn(LOG_TAG, new Exception(),
                        "context passed is wrong, so not loading image");
            }
            // The wrapper tags failures with the context's class name plus its hash code, e.g.
            // MainActivity12345, to tell callers apart.
            Glide.with(context).load(url)
                    .listener(new ImageLoadListener2(context.getClass()
                            .getSimpleName() + context.hashCode(), listener))
                    .placeholder(placeHolder)
                    .into(imageView);
        } catch (Exception ex) {
            // All exceptions, including those from a bad context or view, are logged and
            // swallowed.
            Logger3.warn(LOG_TAG, ex, "Exception in loading image");
        }
    }

    /**
     * Clears image cache.
     * @param context
     */
    public static void clearImageCache(Context context) {
        MaaS360AppUtils.deleteRecursively(Glide.getPhotoCacheDir(context));
    }

    /**
     * Clears or reduces memory usage
     * @param context Context that invokes the method
     * @param level level of memory trim
     */
    public static void trimMemory(Context context, int level) {
        Logger3.info(LOG_TAG, "Trimming memory : " + level);
        Glide.get(context).trimMemory(level);
    }


    /**
     * Each new instance replaces this field; the previous object is unregistered and the new
     * object is registered once when that instance is created.
     */
    private static MemoryTrimCallbacks memoryCallbacks;

    private ExecutorService executor = null;

    /**
     * One loader per size, keyed as width "x" height, e.g. "96x96".
     */
    private static HashMap<String, ImageLoader> instances = new HashMap<String, ImageLoader>();

    /**
     * The limit is in bytes because sizeOf returns byte counts: 4 MiB = 4,194,304. A 96x96
     * ARGB_8888 icon takes 36,864 bytes, so about 113 fit.
     */
    LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(1024 * 1024 * 4) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            Logger3.debug(TAG, "entry removed and a possible replacement for:", key, " evicted?:" + evicted);
        }
    };

    int width = -1, height = -1;

    private boolean isShutdown = false;

    static final String TAG = ImageLoader.class.getSimpleName();

    private ImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
        memoryCallbacks = new MemoryTrimCallbacks();
    }

    /**
     * Synchronized because the instance map is shared. A pool that was shut down is rebuilt here.
     */
    public static synchronized ImageLoader getInstance(Context context, int width, int height) {
        String key = width + "x" + height;
        ImageLoader loader = instances.get(key);
        if (loader == null) {
            if (memoryCallbacks != null) {
                context.getApplicationContext().unregisterComponentCallbacks(memoryCallbacks);
            }
            loader = new ImageLoader(width, height);
            context.getApplicationContext().registerComponentCallbacks(memoryCallbacks);
            instances.put(key, loader);
        }
        loader.ensureExecutor();
        return loader;
    }

    public Bitmap getBitmap(String uri) {
        synchronized(cache) {
            return cache.get(uri);
        }
    }

    public void loadBitmap(final String uri, final Object tag, final ImageLoadCallback callback) {
        if (isShutdown) {
            Logger3.debug(TAG, "Image manager instance is shutdown, exiting..user init to re use it");
            return;
        }
        // Runs on one of three pool threads, and the callback is called on that thread.
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                Bitmap bitmap = getBitmap(uri);
                if (bitmap != null) {
                    callback.onImageLoaded(uri, bitmap, tag);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Calculate inSampleSize
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(uri, options);
                    options.inSampleSize = calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(uri, options);
                    if (bitmap != null) {
                        synchronized(cache) {
                            cache.put(uri, bitmap);
                        }
                    }
                    callback.onImageLoaded(uri, bitmap, tag);
                }
                return null;
            }
        });
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
            isShutdown = false;
        }
    }

    /**
     * Stops running tasks and empties the cache; loadBitmap on this instance then returns without
     * loading until getInstance rebuilds its pool.
     */
    public void shutdown() {
        isShutdown = true;
        executor.shutdownNow();
        cache.evictAll();
    }

    /**
     * Returns the smaller of the height and width ratios between the image
     * and the requested size, or 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // E.g. a 400x300 image requested at 100x100: the height ratio is 3 and the width ratio 4,
        // so the smaller, 3, is used.
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(height / (float)reqHeight);
            int reqSampleSize = Math.round(width / (float)reqWidth);
            // we take the most closest matching sample size possible
            if (inSampleSize >= reqSampleSize) {
                inSampleSize = reqSampleSize;
            }
        }
        return inSampleSize;
    }

    /**
     * Shuts down every loader and forgets them, so the next getInstance creates new ones.
     */
    public static void clearAll() {
        for (String key : instances.keySet()) {
            Logger3.debug(TAG, "Cleaning up image cache for:", key);
            instances.get(key).shutdown();
        }
        instances.clear();
    }
}
