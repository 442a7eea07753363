/*
 * Feeds one page of a shared Cursor into a grid of container items. Relative positions are turned
 * into absolute rows as page * pageSize + position. getView moves the cursor to that row, builds a
 * ContainerItem and fills a cell's icon, title and badge. Non-MDM icons are resolved by item type:
 * from a file on disk, a background download or the package manager, and files are decoded through
 * ImageLoader. Each bind stamps the ImageView with an ImageTag holding the row. The loader
 * callback and the native icon task only apply late results when the cell's tag still matches, so
 * a reused cell keeps its own icon.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.container.ui.adapter.ContainerFragmentAdapter$1;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ContainerGridAdapter extends BaseAdapter {

    private static final String TAG = ContainerGridAdapter.class.getSimpleName();

    private Cursor cursor;

    private Context context;

    /**
     * page is a zero-based page index and pageSize the most cells one page shows; together they
     * give this adapter's first absolute row, page * pageSize.
     */
    private int page, pageSize;

    /**
     * Pixel size read once from resources; loadFileIcon passes it to ImageLoader as both width and
     * height.
     */
    private int iconSize;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the adapter; image
     * loader callbacks post their bitmaps through it.
     */
    Handler handler = new Handler();

    /**
     * Holds only the cells inflated in getView's recycle path, weakly, so clearTags can reach them
     * without keeping them alive.
     */
    private Set<WeakReference<View>> viewRefs = new HashSet<WeakReference<View>>();

    public ContainerGridAdapter(Context context, Cursor cursor, int page, int pageSize) {
        this.context = context;
        this.cursor = cursor;
        this.page = page;
        this.pageSize = pageSize;
        // Must run before any getView, since loadFileIcon needs iconSize.
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        Resources resources = context.getResources();
        iconSize = resources.getDimensionPixelSize(DimenRes.fragment_container_grid_item_icon_size);
    }

    @Override
    public int getCount() {
        int returnValue = 0;
        // A missing or closed cursor gives an empty page.
        if (cursor == null || cursor.isClosed()) {
            return returnValue;
        }

        // With 23 rows and pageSize 9, page 0 gives 23 capped to 9, and page 2 gives 23 - 18 = 5.
        returnValue = (cursor.getCount() - (page * pageSize));
        if (returnValue > pageSize) {
            returnValue = pageSize;
        }
        return returnValue;
    }

    /**
     * getItem and getItemId carry no data; getView reads each item straight from the cursor row
     * instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int currentPosition = toAbsolutePosition(position);
        // A closed cursor or a row that cannot be reached falls through to the blank cell built in
        // the else branch.
        if (!cursor.isClosed() && cursor.moveToPosition(currentPosition)) {

            // ViewHolder handling, basically get texts and image tags for each grid item
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(LayoutResources3.fragment_container_data_item, null);

                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(ViewIds2.fragment_container_data_item_image);
                holder.badge = (TextView) convertView.findViewById(ViewIds2.fragment_container_badge_view);
                holder.text = (TextView) convertView.findViewById(ViewIds2.fragment_container_data_item_text);
                holder.warning = (ImageView) convertView.findViewById(ViewIds2.fragment_container_warning_image);
                convertView.setTag(holder);

                // Only newly inflated cells are tracked; reused ones were added when first
                // created.
                viewRefs.add(new WeakReference<View>(convertView));
            }
            // fromCursor reads the current row, so it depends on the moveToPosition above having
            // succeeded.
            final ContainerItem item = ContainerItem.fromCursor(cursor);

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder != null) {
                if (holder.image != null) {
                    holder.image.setVisibility(View.VISIBLE);
                    // A fresh tag on every bind carries the absolute row; loadFileIcon's callback
                    // compares it with the tag captured at request time.
                    ImageTag tag = new ImageTag();
                    tag.position = cursor.getPosition();
                    holder.image.setTag(tag);
                    String icon = item.getShortcutIcon();
                    // MDM items use a bitmap looked up by icon name, falling back to their
                    // resource id; other items show the default placeholder until loadDynamicIcon
                    // replaces it.
                    if (item.isMdm()) {
                        if (icon != null) {
                            Bitmap bitmap = ContainerItem.lookupBitmap(icon);
                            if (bitmap != null) {
                                holder.image.setImageBitmap(bitmap);
                            } else {
                                holder.image.setImageResource(item.getIconResId());
                            }
                        } else {
                            holder.image.setImageResource(item.getIconResId());
                        }
                    } else {
                        holder.image.setImageResource(DrawableIds.dynamic_icon_default);
                        loadDynamicIcon(context, item, holder.image);
                    }
                }

                if (holder.text != null) {
                    // The title color is read from the wipe handler's branded launcher font color
                    // setting on every bind.
                    int parsedWpColor = EnrollmentHelper.parseFontColor(ContainerContext.getInstance().getWipeHandler().getValue("brandedAndroidLauncherFontColor"));
                    holder.text.setTextColor(parsedWpColor);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(item.getDisplayTitle());
                }

                if (holder.badge != null && holder.warning != null) {
                    /***** update badge text and layer *******/
                    String badge = item.getBadgeText();
                    // Badge text "3" shows a badge of 3; "-1" shows only the warning icon; null,
                    // empty, "0" or non-numeric text hides both.
                    int updatedCount = 0;
                    try {
                        if (!TextUtils.isEmpty(badge)) {
                            Integer unreadCount = Integer.valueOf(badge);
                            if (unreadCount != null) {
                                updatedCount = unreadCount.intValue();
                            }
                        }
                    } catch (NumberFormatException e) {
                        updatedCount = 0;
                    }

                    if (updatedCount < 0) {
                        holder.badge.setVisibility(View.GONE);
                        holder.warning.setVisibility(View.VISIBLE);
                    } else if (updatedCount == 0) {
                        holder.warning.setVisibility(View.GONE);
                        holder.badge.setVisibility(View.GONE);
                    } else {
                        holder.badge.setVisibility(View.VISIBLE);
                        // The docs item shows the new_text string resource instead of its count.
                        if (item.getKey().equals("container_docs")) {
                            holder.badge.setText(context.getResources().getString(StringResources.new_text));
                        } else {
                            holder.badge.setText(badge);
                        }

                        holder.warning.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A blank cell is always inflated fresh, ignoring convertView, and is not added to
            // viewRefs.
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(LayoutResources3.fragment_container_data_item, null);

            ImageView image = (ImageView) convertView.findViewById(ViewIds2.fragment_container_data_item_image);
            TextView badge = (TextView) convertView.findViewById(ViewIds2.fragment_container_badge_view);
            TextView text = (TextView) convertView.findViewById(ViewIds2.fragment_container_data_item_text);
            ImageView warning = (ImageView) convertView.findViewById(ViewIds2.fragment_container_warning_image);
            image.setImageDrawable(null);
            badge.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            warning.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Chooses the icon source by item type. Distributed workplace apps and web clips use the
     * cached file or else download it from the catalog entry. Web shortcuts use only the file. SDK
     * apps use the file or else ask the package manager. Any other type keeps the placeholder.
     */
    private void loadDynamicIcon(Context context, ContainerItem item, ImageView image) {
        String iconPath = item.getDynamicIcon();
        File file = new File(iconPath);

        if ("container_maas_distributed__workplace_app".equals(item.getType()) ||
            "container_maas_distributed_web_clip".equals(item.getType())) {

            if (file.exists()) {
                loadFileIcon(file, image);
            } else {
                AppCatalogRouter appHandler = AppCatalogRouter.getInstance();
                AppInfo appInfo = appHandler.getMediaById(item.getKey());
                if (appInfo != null) {
                    // The download is looked up by the item's key; its completion callback
                    // receives this adapter, the image, the target file and the catalog entry.
                    FileFetchTask task = new FileFetchTask(appInfo.getIconUrl(),
                            context, appInfo.getStorageFile(context),
                            new ContainerFragmentAdapter$1(this, null, image, file, appInfo));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Logger3.error(TAG, "App not found while displaying dynamic icon for appId ", item.getKey());
                }
            }

        } else if ("container_web_shorcut".equals(item.getType())) {

            // With no file there is no fallback, so the placeholder set in getView stays.
            if (file.exists()) {
                loadFileIcon(file, image);
            }

        } else if ("container_sdk_app".equals(item.getType())) {

            if (file.exists()) {
                loadFileIcon(file, image);
            } else {
                LoadNativeAppIcon task = new LoadNativeAppIcon(image, file);
                // The item's key is passed as the package name that loadIcon reads from value[0].
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getKey());
            }
        }
    }

    /**
     * Sets a bitmap already cached in ImageLoader at once. Otherwise it starts an asynchronous
     * load keyed by the image's current ImageTag.
     */
    private void loadFileIcon(File file, final ImageView image) {
        ImageLoader imageLoader = ImageLoader.getInstance(context, iconSize, iconSize);
        Bitmap bitmap = imageLoader.getBitmap(file.getAbsolutePath());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            ImageTag tag = (ImageTag)image.getTag();
            imageLoader.loadBitmap(file.getAbsolutePath(), tag, new ImageLoadCallback() {
                @Override
                public void onImageLoaded(String path, final Bitmap bitmap, Object object) {
                    final ImageTag objTag = (ImageTag)object;
                    final ImageTag tag = (ImageTag)image.getTag();
                    // objTag is the tag handed over at request time and tag is the cell's current
                    // one; different positions mean the cell was rebound, so the bitmap is
                    // dropped.
                    if (handler != null && tag != null && tag.position == objTag.position) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }

    /** The log tag, for the icon download receiver. */
    public static String getTag() {
        return TAG;
    }

    /** Shows the downloaded icon file in the cell once the download receiver reports success. */
    public static void loadFileIconFor(ContainerGridAdapter adapter, File file, ImageView image) {
        // Gives outside code access to the private loadFileIcon, with the same tag check.
        adapter.loadFileIcon(file, image);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Page 2 with pageSize 9 maps relative position 4 to cursor row 22.
     */
    public int toAbsolutePosition(int relPosition) {
        return (pageSize * page) + relPosition;
    }

    /**
     * Clears the holder tag on each tracked cell that is still alive, skips collected ones, and
     * forgets every reference.
     */
    public void clearTags() {
        if (!viewRefs.isEmpty()) {
            for (WeakReference<View> viewRef: viewRefs) {
                if (viewRef.get() != null) {
                    viewRef.get().setTag(null);
                }
            }
            viewRefs.clear();
        }
    }

    /**
     * Fetches an installed app's icon on a worker thread and saves it as a PNG named "thumb_" plus
     * the package name in the cache directory. Back on the UI thread it reloads the cell from the
     * item's file through loadFileIcon.
     */
    class LoadNativeAppIcon extends AsyncTask<String, Void, Drawable>{
        private final ImageView image;
        private final File item;
        private final Object requestTag;
        LoadNativeAppIcon(ImageView image, File item) {
            this.image = image;
            this.item = item;
            // Captured when the task is created, during getView; onIconLoaded compares the cell's
            // tag against it by identity.
            this.requestTag = image.getTag();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            onIconLoaded(drawable);
        }

        protected Drawable loadIcon(String... value) {
            Context context = ContainerContext.getInstance().getContext();

            PackageManager pm = context.getPackageManager();
            Drawable iconDrawable = null;
            try {
                iconDrawable = pm.getApplicationIcon(value[0]);
                // If the package is not found, null is returned and nothing is posted. If only the
                // save fails, the drawable is still returned and a file load is still tried.
                EnrollmentHelper.saveDrawableAsPng(iconDrawable, context.getCacheDir().getAbsolutePath() + File.separator + "thumb_" + value[0]);
            } catch (PackageManager.NameNotFoundException e) {
                Logger3.warn(TAG, e, "App not found ", value[0]);
            } catch (IOException e) {
                Logger3.warn(TAG, e, "Error saving icon for ", value[0]);
            }
            return iconDrawable;
        }

        protected void onIconLoaded(Drawable iconDrawable) {
            if (iconDrawable != null) {
                // Posting to the view defers the reload to a later pass of the UI thread, after
                // the identity check can see any rebind.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image.getTag() == requestTag) {
                            loadFileIcon(item, image);
                        }
                    }
                });
            }
        }
    }

}
