/*
 * Wraps the app catalog webservice calls (app list sync, app detail, reviews, posting a review and
 * complete detail), and each call follows the same sequence. It builds a request object with the
 * app id or sync stamp plus the billing id, passes it through the report handler's converter,
 * executes it, and on success hands the reply to a parser or DAO that writes the local app
 * database and stores a timestamp. The fetch methods return a ToggleState whose enabled flag marks
 * webservice success, while postAppReview returns a boolean. A successful sync also records the
 * local sync time and the apps marker, then triggers periodic background services whose last-run
 * times live in the settings table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.appcatalog.service.PeriodicGenericService;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppCompleteDetailResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppDetailsResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppListElement;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppReviewResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppSyncDataResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.PostAppReview;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.RatingMap;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the central place to make various app catalog - related webservice calls and handle response.
 */
public class AppCatalogManager {

    private static String LOG_TAG = AppCatalogManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppCatalogManager instance;

    private static final Object lock = new Object();

    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static AppCatalogManager getInstance() {

        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new AppCatalogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Fetch apps from server using the App Catalog Sync webservice API.
     *
     * @param syncStamp
     *            timestamp sent with the sync request.
     * @param appsMarker
     *            apps marker to store after a successful sync.
     * @return execution status of the sync call.
     */
    public ToggleState syncAppList(String syncStamp, String appsMarker) {

        Logger3.info(LOG_TAG, "ACW: Making apps sync webservice call");

        // initialize handles
        ContainerContext context= ContainerContext.getInstance();
        KnoxServiceClient reportHandler = context.getReportHandler();
        AppSyncDataResponse appSyncObj = new AppSyncDataResponse();

        // The stamp and billing id are set on the object before build, so the converted request
        // carries both.
        appSyncObj.setTimeStamp(syncStamp);
        String billingId = context.getAuthHandler().getBillingId();
        appSyncObj.setBillingId(billingId);
        // The converter's build result is cast back to the same type. The executor then sends it,
        // and its reply may be null, which the check below handles.
        AppSyncDataResponse appSyncRequest = (AppSyncDataResponse) ContainerContext.getInstance().getReportHandler().createConverter().build(appSyncObj);
        AppSyncDataResponse appSyncRsp = reportHandler.getServiceExecutor().execute(appSyncRequest);
        ToggleState toggleStateRsp = new ToggleState();

        // Success needs both a non-null reply and the reply's own success flag. The enabled flag
        // reflects only this webservice outcome, because the boolean returned by
        // handleSyncResponse is not consulted.
        if (((appSyncRsp != null) && appSyncRsp.isRequestSuccessful())) {
            // process apps sync response
            handleSyncResponse(appSyncRsp, appsMarker);
            scheduleBackgroundTasks();
            toggleStateRsp.setEnabled(true);
        } else {
            Logger3.error(LOG_TAG, "ACW: Apps Sync Webservice did not succeed");
            toggleStateRsp.setEnabled(false);
            if (appSyncRsp!=null) {
                // On a failed but non-null reply, the count field carries the HTTP status code
                // (for example 500). With a null reply, count is not set at all.
                toggleStateRsp.setCount(appSyncRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: HttpStatus:" + appSyncRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: ErrorCode:" + appSyncRsp.getErrorCode());
                Logger3.error(LOG_TAG, "ACW: Error Description:", appSyncRsp.getErrorDescription());
            }

        }
        return toggleStateRsp;
    }

    /**
     * Delegates parsing and storing to AppSyncManager. Only when that succeeds does it record the
     * current local time as syncTimeLocalStamp and store the marker through the auth handler. A
     * failed parse therefore leaves the earlier values in place, and a null marker skips the
     * marker update.
     */
    private boolean handleSyncResponse(AppSyncDataResponse appSyncRsp, String appsMarker) {
        AppSyncManager manager = AppSyncManager.getInstance();
        boolean res = manager.processSyncResponse(appSyncRsp);
        if(res){
            Logger3.info(LOG_TAG, "ACW: Success in parsing Sync response");
            AppDatabaseManager.getInstance().getSettingsDao().replaceSetting("syncTimeLocalStamp", String.valueOf(System.currentTimeMillis()));
            if(appsMarker != null) {
                ContainerContext.getInstance().getAuthHandler().putValue("apps.marker", appsMarker);
                Logger3.info(LOG_TAG, "ACW: Apps Marker updated after sync call");
            }
        } else {
            Logger3.error(LOG_TAG, "ACW: Error in parsing Sync app list response");
        }
        return res;
    }

    /**
     * Fetch app detail information using the AppDetailsResponse API.
     *
     * @param appId
     *            App Id for which details are required.
     * @return execution status of fetching app details.
     */
    public ToggleState fetchAppDetails(String appId) {
        Logger3.info(LOG_TAG, "ACW: Making apps detail webservice call for app ", appId);
        ContainerContext context= ContainerContext.getInstance();
        // Communicate with server to fetch details
        KnoxServiceClient reportHandler = context.getReportHandler();
        // Same request pattern as the sync: the app id and billing id go on the object that the
        // converter turns into the executed request.
        AppDetailsResponse appDetailsObj = new AppDetailsResponse();
        appDetailsObj.setAppId(appId);
        String billingId = context.getAuthHandler().getBillingId();
        appDetailsObj.setBillingId(billingId);
        AppDetailsResponse appDetailsRequest = (AppDetailsResponse) ContainerContext.getInstance().getReportHandler().createConverter().build(appDetailsObj);
        AppDetailsResponse appDetailsRsp = reportHandler.getServiceExecutor().execute(appDetailsRequest);
        ToggleState toggleStateRsp = new ToggleState();
        // Only a non-null, successful reply is parsed. The enabled flag is true even if parsing
        // later fails, since handleDetailResponse's result is not checked.
        if ((appDetailsRsp != null) && appDetailsRsp.isRequestSuccessful()) {
            // process apps view details response
            handleDetailResponse(appDetailsRsp, appId);
            toggleStateRsp.setEnabled(true);
        } else {
            Logger3.error(LOG_TAG, "ACW: App Detail webservice did not succeed for app with id ", appId);
            toggleStateRsp.setEnabled(false);
            if (appDetailsRsp!=null) {
                // The HTTP status is reported through count, just as in syncAppList.
                toggleStateRsp.setCount(appDetailsRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: HttpStatus:" + appDetailsRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: ErrorCode:" + appDetailsRsp.getErrorCode());
                Logger3.error(LOG_TAG, "ACW: Error Description:", appDetailsRsp.getErrorDescription());
            }

        }


        return toggleStateRsp;
    }

    /**
     * Parses the detail reply into the database through a new AppDetailsParser. The app's detail
     * timestamp is set to now only after a successful parse, so a failed parse keeps the previous
     * timestamp.
     */
    private boolean handleDetailResponse(AppDetailsResponse appDetailsRsp, String appId) {
        AppDetailsParser manager = new AppDetailsParser();
        boolean res = manager.parseAppDetails(appDetailsRsp);
        if(res){
            Logger3.info(LOG_TAG, "ACW: Success in parsing app detail response for App with id ", appId);
            AppDatabaseManager.getInstance().getAppDetailDao().setDetailTimestamp(appId, System.currentTimeMillis());
        } else {
            Logger3.error(LOG_TAG, "ACW: Error parsing app detail response for App with id ", appId);
        }

        return res;
    }

    /**
     * Fetch user reviews for an app using the AppReviewResponse API.
     *
     * @param appId
     *            App Id for which reviews are required.
     * @return execution status of fetching reviews for an app.
     */

    public ToggleState fetchAppReviews(String appId) {
        Logger3.info(LOG_TAG, "ACW: Making apps reviews webservice call for app ", appId);
        ContainerContext context = ContainerContext.getInstance();
        // Communicate with server to fetch reviews
        KnoxServiceClient reportHandler = context.getReportHandler();
        // The request object is of the response type itself; its app id and billing id drive the
        // converted request.
        AppReviewResponse appReviewRequest = new AppReviewResponse();
        appReviewRequest.setAppId(appId);
        String billingId = context.getAuthHandler().getBillingId();
        appReviewRequest.setBillingId(billingId);
        AppReviewResponse appReviewObjectPojo = (AppReviewResponse) ContainerContext.getInstance().getReportHandler().createConverter().build(appReviewRequest);
        AppReviewResponse appReviewSyncRsp = reportHandler.getServiceExecutor().execute(appReviewObjectPojo);
        ToggleState toggleStateRsp = new ToggleState();
        // check whether the response succeeded
        if (((appReviewSyncRsp != null) && appReviewSyncRsp.isRequestSuccessful())) {
            // process app reviews response
            handleReviewResponse(appReviewSyncRsp, appId);
            toggleStateRsp.setEnabled(true);
        } else {
            Logger3.error(LOG_TAG, "ACW: App review response is null or not successful");
            toggleStateRsp.setEnabled(false);
            if(appReviewSyncRsp != null) {
                // On failure, count holds the HTTP status code of the reply when one came back.
                toggleStateRsp.setCount(appReviewSyncRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: HttpStatus:" + appReviewSyncRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: ErrorCode:" + appReviewSyncRsp.getErrorCode());
                Logger3.error(LOG_TAG, "ACW: Error Description:", appReviewSyncRsp.getErrorDescription());
            }

        }


        return toggleStateRsp;

    }


    /**
     * Saves the reply's review list under appId. The review timestamp is written only when saving
     * succeeded, so a failed save leaves the old stamp.
     */
    private boolean handleReviewResponse(AppReviewResponse appReviewSyncRsp, String appId) {
        AppReviewsParser reviewsParser = new AppReviewsParser();
        boolean res = reviewsParser.saveReviews(appReviewSyncRsp.getReviews(), appId);
        if(res) {
            Logger3.info(LOG_TAG, "ACW: Success in parsing app reviews response for App with id ", appId);
            AppDatabaseManager.getInstance().getAppDetailDao().setReviewTimestamp(appId, System.currentTimeMillis());
        } else {
            Logger3.error(LOG_TAG, "ACW: Error parsing app reviews response for App with id ", appId);
        }
        return res;
    }

    /**
     * Post reviews for an app using the PostAppReview API.
     * @param appId
     *              App Id for which reviews are posted.
     * @param appRating
     *              App rating posted for the specific app.
     * @param appReview
     *              Review to be posted for the specific app.
     * @return
     *              Execution status of posting reviews for an app.
     */
    public boolean postAppReview(String appId, int appRating, String appReview) {

        Logger3.info(LOG_TAG, "ACW: Posting apps review for app ", appId);
        boolean res = false;
        // A null or empty appId returns false without building a request or making any network
        // call.
        if(TextUtils.isEmpty(appId)) {
            Logger3.error(LOG_TAG, "ACW: Error!! AppID is empty");
        } else {
            ContainerContext context= ContainerContext.getInstance();
            KnoxServiceClient reportHandler = context.getReportHandler();
            PostAppReview postAppReviewResp = new PostAppReview();
            postAppReviewResp.setAppId(appId);
            postAppReviewResp.setRating(appRating);
            postAppReviewResp.setReview(appReview);
            String billingId = context.getAuthHandler().getBillingId();
            postAppReviewResp.setBillingId(billingId);
            PostAppReview postAppReviewRequest = (PostAppReview) ContainerContext.getInstance().getReportHandler().createConverter().build(postAppReviewResp);

            // Unlike the fetch methods, this sends through the executor's postReview rather than
            // execute.
            PostAppReview postAppReviewRsp = reportHandler.getServiceExecutor().postReview(postAppReviewRequest);


            // On success, the server's aggregate ratings are stored first and the user's own
            // review is then saved locally. Each step notifies the app's listeners.
            if(postAppReviewRsp !=null && postAppReviewRsp.isRequestSuccessful()) {
                handlePostReviewResponse(postAppReviewRsp);
                saveLocalReview(appId, appRating, appReview);
                res = true;
                Logger3.info(LOG_TAG, "ACW: Post App review response is successful");
            } else {
                Logger3.error(LOG_TAG, "ACW: Post App review response did not succeed");
                if (postAppReviewRsp !=null) {
                    Logger3.error(LOG_TAG, "ACW: HttpStatus:" + postAppReviewRsp.getHttpStatusCode());
                    Logger3.error(LOG_TAG, "ACW: ErrorCode:" + postAppReviewRsp.getErrorCode());
                    Logger3.error(LOG_TAG, "ACW: Error Description:", postAppReviewRsp.getErrorDescription());
                }
            }
        }

        return res;
    }

    /**
     * Copies the reply's average rating and rating count into the app row. The detail row gets the
     * rating distribution as a comma-separated value only when the reply has a rating map.
     * Listeners for the app id are then notified with 11.
     */
    private void handlePostReviewResponse(PostAppReview postAppReview) {
        Logger3.debug(LOG_TAG, "Post App review response received", postAppReview.toString());

        //Updating AppRecord
        ContentValues values = new ContentValues();
        values.put("corpRating",postAppReview.getAvgRating());
        values.put("numberOfCorpRatings",postAppReview.getNoOfRatings());
        AppDatabaseManager.getInstance().getAppDao().updateApp(values, postAppReview.getAppId());

        //Updating AppDetailRecord
        values = new ContentValues();
        RatingMap reviewRatingMap = postAppReview.getReviewRatingMap();
        if(reviewRatingMap != null) {
            values.put("ratingDistribution", reviewRatingMap.createCommaSeparatedValue());
            AppDatabaseManager.getInstance().getAppDetailDao().updateDetail(values, postAppReview.getAppId());
        }

        ProgressRouter.getInstance().notifyListener(postAppReview.getAppId(),11);
    }

    /**
     * Stores the user's rating and text together with the current time, then notifies the same
     * listeners with the same value 11 as after the server update.
     */
    private void saveLocalReview(String appId,int rating,String review) {
        AppDatabaseManager.getInstance().getAppDetailDao().saveUserReview(appId, rating, System.currentTimeMillis(), review);
        ProgressRouter.getInstance().notifyListener(appId,11);
    }
    /**
     * Fetch complete app detail information using the AppCompleteDetailResponse API.
     *
     * @param appId
     *            App ID for which complete details are required.
     * @return Execution status of fetching app complete details.
     */

    public ToggleState fetchCompleteAppDetails(String appId) {
        Logger3.info(LOG_TAG, "ACW: Making apps reviews webservice call for app ", appId);
        ContainerContext containerContext = ContainerContext.getInstance();
        // Communicate with server to fetch complete details
        KnoxServiceClient reportHandler = containerContext.getReportHandler();
        AppCompleteDetailResponse appCompleteDetailRequest = new AppCompleteDetailResponse();
        appCompleteDetailRequest.setAppId(appId);
        String billingId = containerContext.getAuthHandler().getBillingId();
        appCompleteDetailRequest.setBillingId(billingId);
        // Same converter-then-execute sequence as the other fetch calls, here for the complete
        // detail type.
        AppCompleteDetailResponse appCompleteObjectPojo = (AppCompleteDetailResponse) ContainerContext.getInstance().getReportHandler().createConverter().build(appCompleteDetailRequest);
        AppCompleteDetailResponse appCompleteDetailRsp = reportHandler.getServiceExecutor().execute(appCompleteObjectPojo);
        ToggleState toggleStateRsp = new ToggleState();
        // check whether the response succeeded
        if (((appCompleteDetailRsp != null) && appCompleteDetailRsp.isRequestSuccessful()))  {
            // process complete detail response
            handleCompleteDetailResponse(appCompleteDetailRsp, appId);
            toggleStateRsp.setEnabled(true);

        } else {
            Logger3.error(LOG_TAG, "ACW: App review response is null or not successful");
            toggleStateRsp.setEnabled(false);
            if (appCompleteDetailRsp!= null) {
                // With a non-null failed reply, the HTTP status code is placed in count.
                toggleStateRsp.setCount(appCompleteDetailRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: HttpStatus:" + appCompleteDetailRsp.getHttpStatusCode());
                Logger3.error(LOG_TAG, "ACW: ErrorCode:" + appCompleteDetailRsp.getErrorCode());
                Logger3.error(LOG_TAG, "ACW: Error Description:", appCompleteDetailRsp.getErrorDescription());
            }

        }

        return toggleStateRsp;

    }


    /**
     * The app is added first. Only if that succeeds are the complete details parsed and the detail
     * timestamp set, so an app rejected by addAppToDb gets no detail rows written here.
     */
    private void handleCompleteDetailResponse(AppCompleteDetailResponse appCompleteObjectPojo, String appId) {
        boolean res = addAppToDb(new AppListElement(appCompleteObjectPojo));
        if(!res) {
            Logger3.error(LOG_TAG,"Error in adding appList element");
        } else {
            AppDetailsParser detailsParser = new AppDetailsParser();
            res = detailsParser.parseCompleteAppDetails(appCompleteObjectPojo);
            if(res) {
                Logger3.info(LOG_TAG, "ACW: Success in parsing app detail response for App with id ", appId);
                AppDatabaseManager.getInstance().getAppDetailDao().setDetailTimestamp(appId, System.currentTimeMillis());
            } else {
                Logger3.error(LOG_TAG, "ACW: Error parsing app detail response for App with id ", appId);
            }
        }
    }

    /**
     * Returns false before touching the database when the app declares an SDK level above the
     * device's. A value of 0 or below skips the check. For example, SDK 30 on a device at 29
     * returns false, while SDK 0 passes.
     */
    private boolean addAppToDb(AppListElement app) {

        boolean res = true;
        if(app.getSdkVersion()>0 && app.getSdkVersion() > Build.VERSION.SDK_INT){
            Logger3.error(LOG_TAG, "ACW: Not adding app as its not compatible ", app.getName(), " SDK Version " + app.getSdkVersion());
            return false;
        }
        // The device lock state is passed to addAppIfCompatible, which returns null when it does
        // not produce an app record.
        boolean isDeviceLocked = ContainerContext.getInstance().getDeviceHandler().isLocked();
        AppRecord dbApp = AppSyncManager.getInstance().addAppIfCompatible(app,
                isDeviceLocked);
        if(dbApp==null){
            Logger3.error(LOG_TAG, "error in adding app to db");
            res = false;
        } else {

            // Instant-install apps are acted on immediately: a web app gets a web clip shortcut,
            // and a corporate app is queued for download in a one-element list.
            if (dbApp.isInstantInstall()) {
                if (dbApp.isWebApp()) {
                    WebClipShortcutHelper.addWebClip(dbApp);
                } else if (dbApp.isCorporate()) {
                    List<AppInfo> listApps = new ArrayList<AppInfo>();
                    listApps.add(dbApp);

                    CorporateAppDownloader.requireInstance().downloadPending(listApps);
                }
            }
            // For a non-web app whose package is already on the device, the status is reported as
            // INSTALLED through the package event handler.
            if (!dbApp.isWebApp()) {
                if (AppCatalogUtils.isAppInstalled(dbApp.getPackageName2())) {
                    PackageEventHandler pkgInstalledHandler = PackageEventHandler
                            .getInstance();
                    pkgInstalledHandler.onStatusChanged(
                            InstallState.INSTALLED, dbApp);
                }
            }
        }
        // True unless the SDK check or addAppIfCompatible rejected the app. The instant-install
        // and installed-state steps do not affect the result.
        return res;
    }

		
	/**
	 * Runs after each successful sync. The verifier and the cleanup each consult their own stored
	 * timestamp, so frequent syncs do not start them more often than their intervals allow.
	 */
	private void scheduleBackgroundTasks() {
		ensureNotificationsEnabled();
        scheduleAppVerification();
        scheduleReviewCleanup();
	}

    /**
     * Writes true only when the setting is missing or empty, so a stored value is kept.
     */
    private void ensureNotificationsEnabled() {
        String showNotificationStr = AppDatabaseManager.getInstance().getSettingsDao()
                .getSetting("show_notifications");
        if (TextUtils.isEmpty(showNotificationStr)) {
            // If the setting is not stored yet,
            // show notifications by default
            AppDatabaseManager.getInstance().getSettingsDao()
                    .replaceSetting("show_notifications", "true");
        }
    }

    private void scheduleReviewCleanup() {
        SettingsDao settingDao = AppDatabaseManager.getInstance().getSettingsDao();
        String value = settingDao.getSetting("reviewcleanup_timestamp");
        // An empty stored timestamp is treated as the first run: the current time is stored and
        // the cleanup service is started immediately.
        if (value.equals("")) {
            settingDao.replaceSetting("reviewcleanup_timestamp",
                    Long.toString(System.currentTimeMillis()));
            startPeriodicService("com.zalrenex.appcatalog.CLEANUP_APP_REVIEWS");
        } else {
            Long lastCheck = Long.valueOf(value);
            Long now = System.currentTimeMillis();

            // run at most once every 30 days, or when the clock went back
            if (now - lastCheck > 2592000000L
                    || now < lastCheck) {

                settingDao.putSetting("reviewcleanup_timestamp",
                        Long.toString(System.currentTimeMillis()));
                startPeriodicService("com.zalrenex.appcatalog.CLEANUP_APP_REVIEWS");
            }

        }
    }

    private void scheduleAppVerification() {
        SettingsDao settingDao = AppDatabaseManager.getInstance().getSettingsDao();
        String value = settingDao.getSetting("app_verifier_timestamp");
        // An empty stored timestamp means the verifier never ran: the current time is stored and
        // the service is started.
        if (value.equals("")) {
            settingDao.replaceSetting("app_verifier_timestamp",
                    Long.toString(System.currentTimeMillis()));
            startPeriodicService("com.zalrenex.appcatalog.VERIFY_APP");
        } else {
            Long lastCheck = Long.valueOf(value);
            Long now = System.currentTimeMillis();

            // run at most once a day, or when the clock went back
            if (now - lastCheck > 86400000L
                    || now < lastCheck) {

                settingDao.putSetting("app_verifier_timestamp",
                        Long.toString(System.currentTimeMillis()));
                startPeriodicService("com.zalrenex.appcatalog.VERIFY_APP");
            }

        }

    }

    /**
     * Both scheduled tasks use this same service class and are told apart only by the intent
     * action string.
     */
    private void startPeriodicService(String intentString){
        Context context = ContainerContext.getInstance().getContext();
        Intent serviceIntent = new Intent(context,PeriodicGenericService.class);
        serviceIntent.setAction(intentString);
        IntentLauncher.startServiceSafely(context, serviceIntent);
    }
}
