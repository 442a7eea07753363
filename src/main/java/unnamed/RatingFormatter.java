/*
 * Static formatting helpers for the catalog screens. They cover star ratings built as HTML image
 * tags and turned into Spanned text with inline drawables, dates, exact and approximate counts,
 * labelled strings, screen and density checks, and a network check that can warn the user. Rating
 * spans pass through buildRatingSpan and then toStarSpanned, whose image getter turns each tag's
 * source back into a drawable resource ID. Several helpers read resources through the shared
 * container context rather than a passed-in one.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RatingFormatter {

    static final String LOG_TAG = RatingFormatter.class.getSimpleName();

    /**
     * Pattern-based formatter in the default locale, shared by formatDate; formatDateLocalized
     * builds its own.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Each star tag uses the drawable resource ID, printed as a decimal number, as its image
     * source; toStarSpanned parses that number back.
     */
    private static final String FULL_STAR_HTML =
            String.format("<img src=\"%s\"/>", DrawableResources.full_star);
    private static final String HALF_STAR_HTML =
            String.format("<img src=\"%s\"/>", DrawableResources.half_star);
    private static final String EMPTY_STAR_HTML =
            String.format("<img src=\"%s\"/>", DrawableResources.empty_star);

    /**
     * The size bits are masked out of screenLayout and compared as numbers, so extra-large screens
     * also count as large.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * For example, 16 dp at density 3.0 gives 48.0 pixels; the result is not rounded.
     */
    public static float dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    public static Spanned buildRatingWithCount(Context context, TextView textView, float rating, long ratingCount) {
        return buildRatingSpan(context, textView, rating, ratingCount);
    }

    public static Spanned buildRating(Context context, TextView textView, float rating) {
        return buildRatingSpan(context, textView, rating, null);
    }

    /**
     * Ratings outside 0 to 5 are logged and produce an empty span. Otherwise five slots are
     * filled: full stars for the integer part, one half star when the fraction is at least 0.5,
     * then empty stars. For 3.7 that gives three full, one half and one empty star; a count of
     * 1234 appends " (1,234)" in an English locale. The count is boxed so that buildRating can
     * pass null to omit it.
     */
    private static Spanned buildRatingSpan(Context context, TextView textView, float rating, Long ratingCount) {
        Spanned value;
        if (rating < 0.0f || rating > 5.0f) {
            Logger3.error(LOG_TAG, new RatingOutOfRangeException(rating));
            value = Html.fromHtml("");
        } else {
            Resources resources = context.getResources();
            int fullStars = (int) rating;
            int addHalfStar = ((rating % 1) >= 0.5) ? 1 : 0;

            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < 5; i++) {
                if (i < fullStars) {
                    stringBuilder.append(FULL_STAR_HTML);
                } else if (addHalfStar == 1) {
                    stringBuilder.append(HALF_STAR_HTML);
                    addHalfStar = 0;
                } else {
                    stringBuilder.append(EMPTY_STAR_HTML);
                }
            }

            if (ratingCount != null) {
                stringBuilder.append(" (").append(formatNumber(ratingCount)).append(")");
            }

            value = toStarSpanned(textView, resources, stringBuilder);
        }

        return value;
    }

    /**
     * The do-while always appends at least one star, so a count of zero or below still yields one
     * full star.
     */
    public static Spanned buildFullStars(Context context, TextView textView, int count) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;

        do {
            stringBuilder.append(FULL_STAR_HTML);
        } while (++i < count);

        return toStarSpanned(textView, context.getResources(), stringBuilder);
    }

    /**
     * The image getter sizes each drawable to a square of the view's text size so the stars line
     * up with the text. A source that is not a number, or not a resource, is logged and yields
     * null.
     */
    private static Spanned toStarSpanned(TextView textView, Resources resources, StringBuilder stringBuilder) {
        return Html.fromHtml(stringBuilder.toString(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                Drawable d = null;
                try {
                    float textSize = textView.getTextSize();
                    int imageViewId = Integer.parseInt(s);
                    d = resources.getDrawable(imageViewId);
                    if (d != null) {
                        d.setBounds(0, 0, (int) textSize, (int) textSize);
                    }
                } catch (Exception e) {
                    Logger3.errorWithMessage(LOG_TAG, e, "Image not found. Check the ID. ", s);
                }
                return d;
            }
        }, null);
    }

    public static String formatRating(float rating) {
        return String.format("%.1f", rating);
    }

    /**
     * Prefix "Source" with input "Games" gives "Source: Games"; empty or null input gives the
     * prefix alone.
     */
    public static String prefixWithLabel(String prefix, String input) {
        String value;
        if (!TextUtils.isEmpty(input)) {
            value = prefix.concat(": ").concat(input);
        } else {
            value = prefix;
        }

        return value;
    }

    /**
     * The label comes from a string resource; if that string is empty, the input is returned
     * without a label.
     */
    public static String prefixWithResourceLabel(int prefixResId, String input) {
        String str = ContainerContext.getInstance().getContext().getString(prefixResId);
        String value;

        if (!TextUtils.isEmpty(str)) {
            value = str.concat(": ").concat(input);
        } else {
            value = input;
        }

        return value;
    }

    /**
     * Any formatting exception is logged and null is returned.
     */
    public static String formatDate(long time) {
        String formattedDate = null;
        Date date = new Date(time);
        try {
            formattedDate = DATE_FORMAT.format(date);
        } catch (Exception e) {
            Logger3.errorWithMessage(LOG_TAG,e,"Error parsing Time to a necessary Format");
        }
        return formattedDate;
    }

    /**
     * A configured value under the given key wins; the resource title is used only when that value
     * is null. getPrivateAppsTitle follows the same rule.
     */
    public static String getCatalogTitle(Context context) {
        String title = ContainerItem.getLauncherBackgroundType("brandedAndroidAppShortcutName");
        if (title == null) {
            title = context.getResources().getString(StringIds.container_title_application_catalog);
        }
        return title;
    }

    public static String getPrivateAppsTitle() {
        String title = ContainerItem.getLauncherBackgroundType("privateAndroidApps");
        if (title == null) {
            title = getString2(StringIds.title_private);
        }
        return title;
    }

    /**
     * Zero is treated as no date and yields an empty string; otherwise the default locale's date
     * style is used.
     */
    public static String formatDateLocalized(long time) {
        if (time == 0) {
            return "";
        }
        String formattedDate = null;
        Date date = new Date(time);
        DateFormat dateFormat = DateFormat.getDateInstance();
        try {
            formattedDate = dateFormat.format(date);
        } catch (Exception e) {
            Logger3.errorWithMessage(LOG_TAG,e,"Error parsing Time to a necessary Format");
        }
        return formattedDate;
    }

    /**
     * Returns whether a network is active. When none is and showMessage is true, a toast is shown
     * on the container context.
     */
    public static boolean checkConnection(boolean showMessage) {
        boolean isConnected = false;
        if (!EnrollmentHelper.hasActiveNetwork()) {
            if (showMessage) {
                Context context = ContainerContext.getInstance().getContext();
                Toast.makeText(context,
                        context.getResources().getString(StringIds.connection_not_available), Toast.LENGTH_SHORT).show();
            }
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    public static String getString2(int id) {

        return ContainerContext.getInstance().getContext().getString(id);
    }

    /**
     * getDimension returns pixels, so dividing by density gives dp: 48 px at density 2.0 is 24.0.
     */
    public static float getDimenInDp(int id) {

        Resources resources = ContainerContext.getInstance().getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return resources.getDimension(id) / dm.density;
    }

    /**
     * Uses the default locale's grouping, for example 1234567 as 1,234,567 in English.
     */
    public static String formatNumber(long count) {
        return NumberFormat.getNumberInstance().format(count);
    }

    /**
     * Rounds to the nearest ten, with halves going up, then formats with grouping: 1234 becomes
     * 1,230 and 1235 becomes 1,240. Anything below 10, including negatives, gives "<10".
     */
    public static String formatCountApprox(long count) {
        String countString;

        if (count < 10) {
            countString = "<10";
        } else {
            long remainder = count % 10;
            long toSubtract;

            if (remainder >= 5) {
                toSubtract = 10 - remainder;
                count += toSubtract;
            } else {
                toSubtract = remainder;
                count -= toSubtract;
            }

            countString = formatNumber(count);
        }

        return countString;
    }

    /**
     * Web addresses and e-mail addresses in the text become tappable links.
     */
    public static void enableLinks(TextView textView) {
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        textView.setLinksClickable(true);
    }

}
