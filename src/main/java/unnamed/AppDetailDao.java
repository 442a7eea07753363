/*
 * Declares reads and writes for per-app detail rows keyed by appId, including the user's own
 * review and the times the detail and review web services were last called. The default methods
 * are alternative names that forward their arguments unchanged to the abstract ones, so an
 * implementation supplies only the nine abstract methods.
 */
package unnamed;

import android.content.ContentValues;

/**
 * App Detail Table Update APIs
 */
public interface AppDetailDao {
    public void clearAppDetails();

    /**
     * SqlAppDetailDao returns the number of rows changed, or -1 when the values are null or the
     * update fails.
     */
    public int updateAppDetail(ContentValues appDetail, String appId);

    public AppDetailRecord getAppDetail(String appId);

    public void insertAppDetail(AppDetailRecord detail);

    public void setUserReview(String appId, int rating, long date, String comment);

    public void setReviewWebServiceTime(String appId, long date);

    public long getDetailWebServiceTime(String appId);

    public void setDetailWebServiceTime(String appId, long date);

    public long getReviewWebServiceTime(String appId);

    default void saveDetail(AppDetailRecord detail) {
        insertAppDetail(detail);
    }

    default int updateDetail(ContentValues appDetail, String appId) {
        return updateAppDetail(appDetail, appId);
    }

    default void saveUserReview(String appId, int rating, long date, String comment) {
        setUserReview(appId, rating, date, comment);
    }

    default void setDetailTimestamp(String appId, long date) {
        setDetailWebServiceTime(appId, date);
    }

    default void setReviewTimestamp(String appId, long date) {
        setReviewWebServiceTime(appId, date);
    }

    default long getDetailFetchTime(String appId) {
        return getDetailWebServiceTime(appId);
    }

    default long getReviewFetchTime(String appId) {
        return getReviewWebServiceTime(appId);
    }
}
