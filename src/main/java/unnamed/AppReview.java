/*
 * Holds one user review of a catalog app and moves it between three forms: the web service
 * AppUserReviews object, a database row read through a cursor, and ContentValues for writing a
 * row. loadFromCursor and toContentValues use the same column names, so a row written by one can
 * be read back by the other.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppUserReviews;

import net.sqlcipher.Cursor;

public class AppReview {

    Integer rating;
    String firstName;
    String lastName;
    String emailId;
    String review;
    Long reviewDate;
    String reviewId;
    String appId;

    public AppReview() {
    }

    /**
     * Copies the service fields and ties the review to the given appId. The review date is turned
     * into milliseconds by AppCatalogUtils.parseDateToMillis, which matches the long kept in the
     * reviewDate column.
     */
    public AppReview(AppUserReviews reviews, String appId) {
        this.appId = appId;
        this.rating = reviews.getRating();
        this.firstName = reviews.getFirstName();
        this.lastName = reviews.getLastName();
        this.emailId = reviews.getEmailId();
        this.review = reviews.getReview();
        this.reviewDate = AppCatalogUtils.parseDateToMillis(reviews.getReviewDate());
        this.reviewId = reviews.getReviewId();
    }

    public Integer getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public Long getReviewDate() {
        return reviewDate;
    }

    public String getReviewId() {
        return reviewId;
    }

    /**
     * The app id is read from the appReviews_appId column and the rating from userRating, the same
     * names toContentValues writes.
     */
    public void loadFromCursor(Cursor c) {
        appId = c.getString(c.getColumnIndex("appReviews_appId"));
        firstName = c.getString(c.getColumnIndex("firstName"));
        lastName = c.getString(c.getColumnIndex("lastName"));
        emailId = c.getString(c.getColumnIndex("emailId"));
        review = c.getString(c.getColumnIndex("review"));
        reviewDate = c.getLong(c.getColumnIndex("reviewDate"));
        reviewId = c.getString(c.getColumnIndex("reviewId"));
        rating = c.getInt(c.getColumnIndex("userRating"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("appReviews_appId", appId);
        values.put("reviewId", reviewId);
        values.put("reviewDate", reviewDate);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("emailId", emailId);
        values.put("userRating", rating);
        values.put("review", review);

        return values;
    }

    /**
     * A non-empty first name wins, so first name X and last name Y give "X Y". An empty or null
     * first name falls back to the email id alone.
     */
    public String getReviewerName() {
        String reviewer;
        if (!TextUtils.isEmpty(firstName)) {
            reviewer = firstName + " " + lastName;
        } else {
            reviewer = emailId;
        }
        return reviewer;
    }
}
