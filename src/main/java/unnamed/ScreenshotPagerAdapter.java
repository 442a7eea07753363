/*
 * Shows a horizontal strip of screenshots, one ImageView per non-null URL, each loaded with Glide.
 * Each load callback counts as loaded or failed, and once the two counts add up to the number of
 * non-null URLs, populate resizes the pager and attaches this adapter. Page widths are each
 * image's width scaled to the pager height, divided by the total of those widths. A tap opens the
 * full-screen viewer at that page. setActivity and setCurrentPosition only take effect if they are
 * called before the loads finish.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Point;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppScreenshotsActivity;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotPagerAdapter extends PagerAdapter {
    static final String TAG = ScreenshotPagerAdapter.class.getSimpleName();
    ArrayList<String> screenshotUrls;
    private AppCompatActivity context;
    /**
     * Index 0 is the width that getPageWidth divides by, and index 1 is the pager height. Both are
     * read from the pager at construction, and index 0 is replaced in instantiateItem.
     */
    float[] pageSizes;
    private int currentPosition;
    private ViewPager viewPager;
    AppDetailActivity activity;
    /**
     * Load outcomes; once their sum equals the non-null URL count, populate runs.
     */
    int failedCount = 0;
    int loadedCount = 0;
    /**
     * Holders follow the URL order. A failed load removes its holder, so page indexes shift.
     */
    List<ScreenshotHolder> pages = new ArrayList<ScreenshotHolder>();

    public ScreenshotPagerAdapter(AppCompatActivity act, ViewPager viewPager) {

        this.context = act;
        pageSizes = new float[]{viewPager.getWidth(), viewPager.getHeight()};
        this.viewPager = viewPager;

    }

    public void setActivity(AppDetailActivity act) {
        activity = act;
    }

    public void setScreenshotUrls(ArrayList<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
        if (screenshotUrls != null) {

            // Until an image loads, its view is a square whose side is this dimension.
            int height = (int) (context.getResources().getDimension(Dimens.screenshots_pager_height));
            int size = screenshotUrls.size();
            // The number of callbacks to wait for. It is passed to loadScreenshot as size.
            int expected = 0;
            for (String url : screenshotUrls) {
                if (url != null) {
                    expected++;
                }
            }
            Point point = new Point();
            context.getWindowManager().getDefaultDisplay().getSize(point);
            int screenWidth = point.x;

            for (int i = 0; i < size; i++) {
                if (screenshotUrls.get(i) == null) {
                    continue;
                }
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(height, height));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ScreenshotHolder holder = new ScreenshotHolder(imageView);
                pages.add(holder);


                loadScreenshot(screenshotUrls, expected, screenWidth, i, imageView, holder);

            }

        }
    }

    private void loadScreenshot(final ArrayList<String> screenshotUrls, final int size,
                                final int screenWidth, final int i, final ImageView imageView,
                                final ScreenshotHolder holder) {
        try {
            Glide.with(context).load(screenshotUrls.get(i)).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target,
                                         boolean b) {
                            Logger3.logToFile(TAG, e == null ? "Invalid URL " : e.toString());
                            failedCount++;
                            pages.remove(holder);
                            // Removes the first equal string from the shared list, so the URLs
                            // handed to the viewer match the remaining pages.
                            ScreenshotPagerAdapter.this.screenshotUrls.remove(s);
                            // If every load failed, getCount stays 0, instantiateItem never runs,
                            // so the search bar is shown here instead.
                            if (failedCount == size) {
                                if(null!=activity && !activity.isFinishing())
                                    activity.showSearchBar();
                            }
                            if (failedCount + loadedCount == size) {
                                populate();
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                         Target<GlideDrawable> target,
                                         boolean fromCache, boolean isFirstResource) {
                            // Scales the image to the pager height. For a pager 300 high and an
                            // image 600 wide by 1200 high, the width is 300 / 1200 * 600 = 150. It
                            // is then capped at both the screen width and the pager width.
                            float imgRatio = pageSizes[1] / resource.getIntrinsicHeight() * resource.getIntrinsicWidth();
                            imgRatio = clampWidth(imgRatio, screenWidth);
                            notifyDataSetChanged();

                            holder.setRatio(imgRatio);
                            loadedCount++;
                            if (failedCount + loadedCount == size) {
                                populate();
                            }
                            return false;
                        }
                    }).into(imageView);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in loading screenshot");
        }
    }

    @Override
    public int getCount() {
        // Only pages whose images have finished loading are counted.
        return loadedCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position1) {
        ImageView imageView = pages.get(position1).getImageView();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreenshotViewer(position1);
            }
        });
        container.addView(imageView);
        // The search bar is shown on the first instantiation. After that, activity is nulled so
        // the call is not repeated here or in the all-failed branch.
        if (null != activity && !activity.isFinishing()) {
            activity.showSearchBar();
            activity = null;
        }
        int totalWidth = computeTotalWidth();
        // Makes the page widths add up to 1 when the images are narrower than the pager. With
        // widths 150 and 200 in a 1000-wide pager this becomes 350, giving page widths of about
        // 0.43 and 0.57.
        pageSizes[0] = Math.min(totalWidth, viewPager.getWidth());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        return pages.get(position).getRatio() / pageSizes[0];
    }

    private void openScreenshotViewer(int position) {
        Intent appScreenshotsIntent = new Intent(context, AppScreenshotsActivity.class);
        // The viewer receives the URL list under "screenshot_urls" and the tapped page under
        // "curr_pos".
        appScreenshotsIntent.putStringArrayListExtra("screenshot_urls", screenshotUrls);
        appScreenshotsIntent.putExtra("curr_pos", position);
        context.startActivity(appScreenshotsIntent);
    }

    final void populate() {
        //hack to make it look nicer when number of  screenshots are low and the total pager width becomes less than
        //the layout width.
        int totalWidth = computeTotalWidth();
        // When the images are narrower together than the pager, the pager itself shrinks to their
        // total width.
        if (totalWidth < viewPager.getWidth()) {
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            lp.width = totalWidth;
            viewPager.setLayoutParams(lp);
            viewPager.requestLayout();

        }
        // Attaching the adapter only now means getCount already includes every finished load.
        viewPager.setAdapter(this);

        viewPager.setCurrentItem(currentPosition);
    }

    private int computeTotalWidth() {
        int totalWidth = 0;
        for (ScreenshotHolder holder : pages) {
            // Compound assignment casts each sum to int, so fractional widths are dropped at every
            // step.
            totalWidth += holder.getRatio();
        }
        return totalWidth;
    }

    private float clampWidth(float imgRatio, float screenWidth) {
        // The result is the smallest of the scaled width, the screen width and the pager width.
        imgRatio = imgRatio < screenWidth ? imgRatio : screenWidth;
        return imgRatio < viewPager.getWidth() ? imgRatio : viewPager.getWidth();
    }

    /**
     * Read in populate, so it must be set before the last load callback arrives.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
