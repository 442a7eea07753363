/*
 * Holds one app's detail row: description, release notes, screenshot links, a comma list of rating
 * counts, the current user's own rating and review, and the Play rating strings. It is filled from
 * either of two server response shapes or from a database cursor, and it is written back through
 * toContentValues. The two response constructors differ only in how screenshots arrive.
 * Screenshots and rating counts are stored as flat strings, and getScreenshotUrls and
 * parseRatingDistribution split them back into arrays when they are read.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppCompleteDetailResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppDetailsResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppUserReviews;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.RatingMap;

import net.sqlcipher.Cursor;

public class AppDetailRecord {
    private static final String TAG = AppDetailRecord.class.getSimpleName();
    String appId;
    String description;
    String whatsNew;
    String screenshotUrl;
    /**
     * Comma-separated counts kept as text; an empty string when the server sent no rating map.
     */
    String ratingDistribution;
    int currentUserRating;
    long currentUserReviewDate;
    String currentUserReview;
    long reviewWebServiceTime;
    long detailWebServiceTime;

    String playRating;
    String playReviewCount;

    public AppDetailRecord() {
    }

    /**
     * Here the response already supplies the screenshots as a single string, which is stored
     * unchanged.
     */
    public AppDetailRecord(AppDetailsResponse appDetailsResponse) {
        this.appId = appDetailsResponse.getAppId();
        this.description = appDetailsResponse.getDescription();
        this.whatsNew = appDetailsResponse.getWhatsNew();
        this.screenshotUrl = appDetailsResponse.getScreenShotURLString();
        // Both Play values are stored as the strings that the AppCatalogUtils helpers return, not
        // as numbers.
        this.playRating = AppCatalogUtils.formatVersion(appDetailsResponse.getPlayRating());
        this.playReviewCount = AppCatalogUtils.truncateDisplayName(appDetailsResponse.getPlayReviewsCount());
        setRatingDistribution(appDetailsResponse.getRatingMap());
        setUserReview(appDetailsResponse.getUserReview());
    }

    public AppDetailRecord(AppCompleteDetailResponse appCompleteDetailResponse) {
        this.appId = appCompleteDetailResponse.getAppId();
        this.description = appCompleteDetailResponse.getDescription();
        this.whatsNew = appCompleteDetailResponse.getWhatsNew();
        // The screenshot string here is the list joined with "||".
        this.screenshotUrl = TextUtils.join("||", appCompleteDetailResponse.getScreenShotURLList());
        this.playRating = AppCatalogUtils.formatVersion(appCompleteDetailResponse.getPlayRating());
        this.playReviewCount = AppCatalogUtils.truncateDisplayName(appCompleteDetailResponse.getPlayReviewsCount());
        setRatingDistribution(appCompleteDetailResponse.getRatingMap());
        setUserReview(appCompleteDetailResponse.getUserReview());
    }


    /**
     * A missing map leaves an empty string, which parseRatingDistribution later turns into null.
     */
    private void setRatingDistribution(RatingMap ratingMap) {
        if (ratingMap != null) {
            this.ratingDistribution = ratingMap.createCommaSeparatedValue();
        } else {
            this.ratingDistribution = "";
        }
    }

    /**
     * When there is no user review, the rating, date and text are reset to 0, 0 and an empty
     * string instead of keeping earlier values.
     */
    private void setUserReview(AppUserReviews appUserReviews) {
        if (appUserReviews != null) {
            this.currentUserRating = appUserReviews.getRating();
            this.currentUserReviewDate = AppCatalogUtils.parseDateToMillis(appUserReviews.getReviewDate());
            this.currentUserReview = appUserReviews.getReview();
        } else {
            this.currentUserRating = 0;
            this.currentUserReviewDate = 0;
            this.currentUserReview = "";
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    /**
     * Returns null when the stored string is empty, has more than five parts or fails to parse.
     * Otherwise it returns a five-slot array in which missing trailing slots and non-digit parts
     * read 0. For example, "3,,x,7" splits into four parts and gives [3,0,0,7,0].
     */
    public long[] parseRatingDistribution() {
        long[] ratingDistributionArray = null;
        if (!TextUtils.isEmpty(ratingDistribution)) {
            ratingDistributionArray = new long[5];
            try {
                String[] array = ratingDistribution.split(",");
                // More than five counts is treated as bad data, and the whole result is dropped
                // rather than truncated.
                if (array.length > 5) {
                    Logger3.warn(TAG, "Rating Distribution for app ", appId, " length more than expected " + array.length);
                    ratingDistributionArray = null;
                } else {
                    for (int i = 0; i < array.length; i++) {
                        if (TextUtils.isEmpty(array[i]) || !TextUtils.isDigitsOnly(array[i])) {
                            ratingDistributionArray[i] = 0;
                        } else {
                            // A digits-only part too large for a long throws here; the exception
                            // is caught below and the method returns null.
                            ratingDistributionArray[i] = Long.parseLong(array[i]);
                        }
                    }
                }
            } catch (Exception e) {
                ratingDistributionArray = null;
                Logger3.error(TAG, e, "Exception while parsing Rating distribution");
            }
        }
        return ratingDistributionArray;
    }

    /**
     * Splits on the literal "||", escaped because split takes a regular expression. A single URL
     * comes back as a one-element array, and an empty or null field gives null.
     */
    public String[] getScreenshotUrls() {
        String[] screenShotArray = null;
        try {
            if (!TextUtils.isEmpty(screenshotUrl)) {
                screenShotArray = screenshotUrl.split("\\|\\|");
            }
        } catch (Exception e) {
            screenShotArray = null;
            Logger3.error(TAG, e, "Exception while parsing screenShotURLS");
        }
        return screenShotArray;
    }

    public int getCurrentUserRating() {
        return currentUserRating;
    }

    public long getCurrentUserReviewDate() {
        return currentUserReviewDate;
    }

    public String getCurrentUserReview() {
        return currentUserReview;
    }

    public String getPlayRating() {
        return playRating;
    }

    public String getPlayReviewCount() {
        return playReviewCount;
    }

    /**
     * Expects a cursor already positioned on a row that has these appDetail columns, including the
     * two web-service times that toContentValues does not write.
     */
    public void loadFromCursor(Cursor cursor) {
        this.appId = cursor.getString(cursor.getColumnIndex("appDetail_appId"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.whatsNew = cursor.getString(cursor.getColumnIndex("whatsNew"));
        this.screenshotUrl = cursor.getString(cursor.getColumnIndex("screenshotURL"));
        this.ratingDistribution = cursor.getString(cursor.getColumnIndex("ratingDistribution"));
        this.currentUserRating = cursor.getInt(cursor.getColumnIndex("currentUserRating"));
        this.currentUserReviewDate = cursor.getLong(cursor.getColumnIndex("currentUserReviewDate"));
        this.currentUserReview = cursor.getString(cursor.getColumnIndex("currentUserReview"));
        this.reviewWebServiceTime = cursor.getLong(cursor.getColumnIndex("reviewWebServiceTime"));
        this.detailWebServiceTime = cursor.getLong(cursor.getColumnIndex("detailWebServiceTime"));
        this.playRating = cursor.getString(cursor.getColumnIndex("playRating"));
        this.playReviewCount = cursor.getString(cursor.getColumnIndex("playReviewCount"));
    }

    /**
     * Writes ten columns and leaves out the two web-service times, so an insert leaves them at the
     * table default and an update leaves them unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appDetail_appId", this.appId);
        contentValues.put("description", this.description);
        contentValues.put("whatsNew", this.whatsNew);
        contentValues.put("screenshotURL", this.screenshotUrl);
        contentValues.put("ratingDistribution", this.ratingDistribution);
        contentValues.put("currentUserRating", this.currentUserRating);
        contentValues.put("currentUserReview", this.currentUserReview);
        contentValues.put("currentUserReviewDate", this.currentUserReviewDate);
        contentValues.put("playRating", this.playRating);
        contentValues.put("playReviewCount", this.playReviewCount);
        return contentValues;
    }

    /**
     * This getter and the two below are aliases that return the same values as the current-user
     * getters above.
     */
    public long getReviewDate() {
        return getCurrentUserReviewDate();
    }

    public int getRating() {
        return getCurrentUserRating();
    }

    public String getReview() {
        return getCurrentUserReview();
    }

    /**
     * The rating histogram, one count per star value.
     */
    public long[] getReviewCount() {
        // The same null and zero-fill rules as parseRatingDistribution apply.
        return parseRatingDistribution();
    }
}
