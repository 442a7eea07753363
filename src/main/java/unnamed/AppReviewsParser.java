/*
 * Converts one app's review list into AppReview objects, stores them through the category DAO's
 * insertCategories, and notifies the app's listeners with code 16.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppUserReviews;

import java.util.ArrayList;
import java.util.List;

public class AppReviewsParser {

    private static final String LOG_TAG = AppReviewsParser.class.getSimpleName();


    /**
     * A review that throws during conversion is logged and skipped, while the others are still
     * stored. For example, if the second of three reviews fails, two are stored and the method
     * returns false.
     */
    public boolean saveReviews(List<AppUserReviews> reviews,String appId){

        List<AppReview> list = new ArrayList<AppReview>();
        boolean result = true;
        for(int i=0;i<reviews.size();i++) {
            try {
                list.add(new AppReview(reviews.get(i),appId));
            }
            catch (Exception e){
                Logger3.error(LOG_TAG, e, "exception is parsing review response ");
                result =  false;
            }
        }
        AppDatabaseManager.getInstance().getCategoryDao().insertCategories(list,appId);
        ProgressRouter.getInstance().notifyListener(appId,
                16);
        return result;
    }
}
