/*
 * Turns app detail responses into database rows: the detail record, its custom attributes and its
 * user reviews. For the plain detail call it also writes the corporate rating into the app row and
 * notifies listeners. Each public method wraps its writes in one catch, so any exception yields
 * false. Writes already done before the exception are not undone here.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppCompleteDetailResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppCustomAttributesResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppDetailsResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppUserReviews;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsParser {

    private static final String LOG_TAG = AppDetailsParser.class.getSimpleName();
    /**
     * A failure to save attributes, including a null attribute list, is only logged. The result is
     * then reset to true, so false comes back only from an exception.
     */
    public boolean parseAppDetails(AppDetailsResponse appDetail) {
        boolean result = true;
        try {
            AppDetailRecord appDetailRecord = new AppDetailRecord(appDetail);
            AppDatabaseManager.getInstance().getAppDetailDao().saveDetail(appDetailRecord);

            // Save corp rating from detail request
            saveCorpRating(appDetail);
            result =  saveCustomAttributes(appDetail.getCustAttributes(), appDetailRecord.getAppId());
            if(!result) {
                Logger3.info(LOG_TAG, "Custom attr is null or error in parsing");
            }
            result = true;
            saveUserReviews(appDetail.getReviewList(),appDetail.getAppId());

            // Listeners are notified only after the detail, rating, attributes and reviews have
            // all been written.
            ProgressRouter.getInstance().notifyListener(
                    appDetail.getAppId(),
                    11);
        }catch (Exception e){
            Logger3.error(LOG_TAG,e,"Exception in parsing detail rsp ",appDetail.getAppId());
            result = false;
        }
        return result;
    }

    /**
     * Copies the corporate rating and its count from the detail response into the app row.
     */
    private void saveCorpRating(AppDetailsResponse appDetail) {
        ContentValues values = new ContentValues();
        values.put("corpRating",appDetail.getMaasRating());
        values.put("numberOfCorpRatings",appDetail.getMaasRatingCount());
        AppDatabaseManager.getInstance().getAppDao().updateApp(values,
                appDetail.getAppId());
    }

    /**
     * Drops attributes whose value is null or empty and replaces the app's stored set with the
     * rest. For example, three attributes with one blank value store two. A null list writes
     * nothing and returns false.
     */
    private boolean saveCustomAttributes(
            List<AppCustomAttributesResponse> listRsp, String appId) {
        boolean result;
        if (listRsp != null) {
            List<AppAttribute> list = new ArrayList<AppAttribute>();
            for (AppCustomAttributesResponse custAttr : listRsp) {
                if (!TextUtils.isEmpty(custAttr.getValue())) {
                    list.add(new AppAttribute(appId, custAttr));
                }
            }
            result = AppDatabaseManager.getInstance().getReviewStore()
                    .replaceAttributes(appId, list);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Converts each review and stores the list through the category DAO's insertCategories. A null
     * list skips the write entirely.
     */
    private void saveUserReviews(List<AppUserReviews> reviewList,String appId){
        if (reviewList != null) {
            List<AppReview> list = new ArrayList<AppReview>();
            for(int i=0;i<reviewList.size();i++) {
                list.add(new AppReview(reviewList.get(i),appId));
            }
            AppDatabaseManager.getInstance().getCategoryDao().insertCategories(list,appId);
        }
    }


    /**
     * Unlike parseAppDetails, this writes no corporate rating, sends no notification and ignores
     * the attribute result.
     */
    public boolean parseCompleteAppDetails(AppCompleteDetailResponse appDetail) {
        boolean result = true;
        try {
            AppDetailRecord appDetailRecord = new AppDetailRecord(appDetail);
            AppDatabaseManager.getInstance().getAppDetailDao().saveDetail(appDetailRecord);
            saveCustomAttributes(appDetail.getCustAttributes(), appDetailRecord.getAppId());

            saveUserReviews(appDetail.getReviewList(),appDetailRecord.getAppId());

        }catch (Exception e){
            Logger3.error(LOG_TAG,e,"Exception in app view rsp parsing ",appDetail.getName());
            result = false;
        }
        return result;
    }
}
