/*
 * Shows one catalog app's details and drives its install, update, open and download actions.
 * Launch state arrives as a nested bundle built by createIntent, or as the saved-instance bundle,
 * and is overwritten by the full record once onDetailsLoaded receives it. That record then fills
 * the header, screenshots, description, reviews and attribute table. refreshActionState turns
 * installStatus and appType into a button tag that handleActionTag dispatches on. Download-manager
 * callbacks are re-posted through handler to switch between the action button and the progress
 * panel, while the description and review-list fragments overlay the screen under the
 * isDescriptionShown and isReviewShown flags.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.views.AppReviewView;
import com.zalrenex.maas360.android.appcatalog.ui.views.DynamicTableLayout;
import com.zalrenex.maas360.android.appcatalog.ui.views.RatingBars;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppAttribute;
import unnamed.AppCatalogBaseActivity;
import unnamed.AppDescriptionFragment;
import unnamed.AppDetailRecord;
import unnamed.CatalogItem;
import unnamed.AppDetailsSection;
import unnamed.AppDetailTask;
import unnamed.InstallState;
import unnamed.AppListFragment;
import unnamed.AppListListener;
import unnamed.AppReview;
import unnamed.AppSource;
import unnamed.AppRecord;
import unnamed.AppCatalogRepository;
import unnamed.CorporateAppDownloader;
import unnamed.ColorResources;
import unnamed.CustomAttributeView;
import unnamed.DetailsCallback;
import unnamed.AppCatalogUtils;
import unnamed.DownloadInfo;
import unnamed.DownloadListener2;
import unnamed.DownloadManagerService;
import unnamed.DownloadState;
import unnamed.ImageLoader;
import unnamed.ImageResIds;
import unnamed.IntentLauncher;
import unnamed.KnoxDialogFragment;
import unnamed.LayoutResources2;
import unnamed.Logger3;
import unnamed.PlayStoreRedirectDialogFragment;
import unnamed.ProgressRouter;
import unnamed.RateAppDialogFragment;
import unnamed.RatingFormatter;
import unnamed.RippleDrawables;
import unnamed.RequestManager;
import unnamed.ScreenshotPagerAdapter;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds3;
import unnamed.WebClipShortcutHelper;
import unnamed.ContainerContext;
import unnamed.SettingsStore2;

public class AppDetailActivity extends AppCatalogBaseActivity implements AppListListener, DetailsCallback, DownloadListener2 {
    private static final String LOG_TAG = AppDetailActivity.class.getSimpleName();

    /**
     * Packs the keys that loadStateFromBundle reads into a nested bundle under
     * "DETAIL_ACTIVITY_BUNDLE". Status and source travel as enum ordinals, so reordering
     * InstallState or AppSource constants changes what every stored int means. Keys must stay
     * identical to loadStateFromBundle and onSaveInstanceState.
     */
    public static Intent createIntent(Context context, CatalogItem item) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", item.getServerId());
        bundle.putString("APP_NAME", item.getName());
        bundle.putLong("DWN_MGR_ID", item.getDownloadMgrId());
        bundle.putInt("INSTALL_STATUS", item.getStatus().ordinal());
        bundle.putInt("APP_TYPE", item.getSource().ordinal());
        bundle.putString("APP_PRICE", item.getPrice());
        bundle.putString("PACKAGE_NAME", item.getPackageName2());
        // handleIntentBundle finishes the activity when this extra is absent, so any caller must
        // either launch through this method or add the same nested bundle under the same key.
        intent.putExtra("DETAIL_ACTIVITY_BUNDLE", bundle);
        return intent;
    }

    /**
     * True while the review-list fragment is attached. It decides getListType, what back and
     * finishScreen do, and whether onAppUpdated reloads the list or the whole detail.
     */
    boolean isReviewShown;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView appTypeView;
    private TextView downloadCountView;
    private LinearLayout progressPanel;
    private ProgressBar downloadProgress;
    private ProgressBar screenshotsProgress;
    private ImageView pauseResumeButton;
    private ImageView downloadCancelButton;
    private TextView ratingStarsView;
    private TextView versionView;
    private Button actionButton;
    private LinearLayout submitReviewSection;
    private RatingBar submitRatingBar;
    private FrameLayout currentUserReviewLayout;
    private AppReviewView currentUserReview;
    private TextView userReviewEditButton;
    private Button readMoreButton;
    private LinearLayout ratingSummarySection;
    private TextView ratingSummaryValueView;
    private TextView ratingSummaryCountView;
    private TextView ratingSummaryStarsView;
    private RatingBars ratingDistribution;
    private Button allReviewsButton;
    private AppDescriptionFragment descriptionFragment;
    /**
     * True while the full-description fragment covers the screen. onBackPressed checks it first,
     * so back closes the description before anything else.
     */
    private boolean isDescriptionShown;
    private DynamicTableLayout<CustomAttributeView> customAttributesTable;
    private AppBarLayout appBarLayout;
    private Handler handler;
    /**
     * The pager page saved in onPause and handed to the new adapter in showAppDetails, so a reload
     * after resume reopens the same screenshot.
     */
    private int screenshotPosition;
    private String appId;
    private String appPrice;
    private String packageName;
    /**
     * Three fixed slots that showReviews fills in list order and hides when unused.
     */
    private AppReviewView[] reviewViews = new AppReviewView[3];
    private DownloadManagerService downloadManager = DownloadManagerService.getInstance();
    /**
     * Download-manager id for this app, taken from the bundle or the record and replaced by
     * startDownload. installApp and updateDownloadState treat any value of 0 or below as meaning
     * there is no download.
     */
    private long downloadId = -1L;
    /**
     * The id this activity is currently registered on as a listener, or -1 when none. It is
     * volatile and only changed inside the synchronized registerDownload and removeDownload.
     * onComplete and onRemoved reset it directly on the thread that calls them, not through
     * handler.
     */
    private volatile long currentDownloadId = -1;
    /**
     * Defaults that hold only until a bundle or a loaded record overwrites them.
     */
    private InstallState installStatus = InstallState.FREE_NOT_INSTALLED;
    private AppSource appType = AppSource.CORPORATE;
    /**
     * The full record. It is null until the first onDetailsLoaded, and openInstalledPackage
     * replaces it. installApp and openWebApp do nothing while it is null.
     */
    private AppRecord appData;
    String appName;
    TextView descriptionView;
    ViewPager screenshotsPager;
    /**
     * Created once in initSearch and reused on later openings, or recovered from the fragment
     * manager in onCreate.
     */
    AppListFragment reviewFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls see the new app. The views
        // keep the old app's content until the next onResume runs loadAppData.
        setIntent(intent);
        handleIntentBundle(intent);
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved bundle takes priority over the intent. onSaveInstanceState writes the values
        // from the loaded record, so a recreated screen keeps them instead of falling back to the
        // launch values.
        if (savedInstanceState != null) {
            loadStateFromBundle(savedInstanceState);
        } else {
            handleIntentBundle(getIntent());
        }

        appBarLayout = (AppBarLayout) findViewById(ViewIds3.app_bar_layout);
        showBackArrow();

        appIconView = (ImageView) findViewById(ViewIds3.app_detail_app_icon);
        appNameView = (TextView) findViewById(ViewIds3.app_detail_app_name);
        appNameView.setText(appName);
        setTitleText(appName);

        appTypeView = (TextView) findViewById(ViewIds3.app_detail_app_type_category);
        downloadCountView = (TextView) findViewById(ViewIds3.app_detail_app_download_count);
        ratingStarsView = (TextView) findViewById(ViewIds3.app_detail_rating_stars);
        versionView = (TextView) findViewById(ViewIds3.app_summary_app_version);

        progressPanel = (LinearLayout) findViewById(ViewIds3.progress_panel);
        downloadProgress = (ProgressBar) findViewById(ViewIds3.download_progress);
        pauseResumeButton = (ImageView) findViewById(ViewIds3.pause_resume_button);
        downloadCancelButton = (ImageView) findViewById(ViewIds3.download_cancel_button);
        actionButton = (Button) findViewById(ViewIds3.app_detail_action_button);

        // setBackground exists from API 16 on. Older releases get the same ripple drawable through
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionButton.setBackground(RippleDrawables.createButtonDrawable(ColorResources.light_blue_600));
        } else {
            actionButton.setBackgroundDrawable(RippleDrawables.createButtonDrawable(ColorResources.light_blue_600));
        }

        submitReviewSection = (LinearLayout) findViewById(ViewIds3.app_submit_review_section);
        submitRatingBar = (RatingBar) findViewById(ViewIds3.ad_submit_review_stars);
        currentUserReviewLayout = (FrameLayout) findViewById(ViewIds3.current_user_review_layout);
        currentUserReview = (AppReviewView) findViewById(ViewIds3.current_user_review);
        userReviewEditButton = (TextView) findViewById(ViewIds3.user_review_edit);

        descriptionView = (TextView) findViewById(ViewIds3.app_detail_description_text);
        readMoreButton = (Button) findViewById(ViewIds3.app_detail_read_more_text);
        readMoreButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Read more opens the full-description overlay through onListCleared.
                    onListCleared();
                }
            });

        // After recreation the fragment manager restores any attached description fragment.
        // Finding it means the overlay is still up, so the app bar is hidden again to match.
        descriptionFragment = (AppDescriptionFragment) getSupportFragmentManager().findFragmentById(ViewIds3.app_desc_fragment_holder);
        if (descriptionFragment == null) {
            isDescriptionShown = false;
        } else {
            appBarLayout.setVisibility(View.INVISIBLE);
            isDescriptionShown = true;
        }

        reviewFragment = (AppListFragment) getSupportFragmentManager().findFragmentById(ViewIds3.app_review_fragment_holder);
        // Same restoration check for the review list. A non-null fragment means it is still
        // attached.
        isReviewShown = !(reviewFragment == null);

        screenshotsProgress = (ProgressBar) findViewById(ViewIds3.screenshotsProgressbar);
        // SRC_IN keeps the spinner's shape and replaces its color with gray.
        screenshotsProgress.getIndeterminateDrawable().
            setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        screenshotsPager = (ViewPager) findViewById(ViewIds3.app_detail_screenshots_pager);
        // 4 dp between screenshot pages, converted to pixels for the current screen density.
        screenshotsPager.setPageMargin((int) RatingFormatter.dpToPx(this, 4));
        screenshotsPager.addOnPageChangeListener(
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While a page is moving, parent views are told not to intercept touches, so a
                    // vertical scroll container does not take over the horizontal swipe.
                    screenshotsPager.getParent().requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Fake drags are started by code, so they leave pull-to-refresh alone. A real
                    // user drag turns refresh off until the pager settles back to idle.
                    if (!screenshotsPager.isFakeDragging()) {
                        super.onPageScrollStateChanged(state);
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            enableRefresh();
                        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            disableRefresh();
                        }
                    }
                }
            });

        ratingSummarySection = (LinearLayout) findViewById(ViewIds3.ad_rating_summary_section);
        ratingSummaryValueView = (TextView) findViewById(ViewIds3.ad_rating_summary_value);
        ratingSummaryCountView = (TextView) findViewById(ViewIds3.ad_rating_summary_count);
        ratingSummaryStarsView = (TextView) findViewById(ViewIds3.ad_rating_summary_stars);
        ratingDistribution = (RatingBars) findViewById(ViewIds3.ad_rating_summary_distribution);

        // Landscape, or any large screen, switches the distribution bars to display mode 1.
        // Portrait phones keep the default.
        if (!RatingFormatter.isPortrait(this) || RatingFormatter.isLargeScreen(this)) {
            ratingDistribution.setDisplayMode(1);
        }

        reviewViews[0] = (AppReviewView) findViewById(ViewIds3.app_review_1);
        reviewViews[1] = (AppReviewView) findViewById(ViewIds3.app_review_2);
        reviewViews[2] = (AppReviewView) findViewById(ViewIds3.app_review_3);
        allReviewsButton = (Button) findViewById(ViewIds3.all_reviews_text);

        customAttributesTable = (DynamicTableLayout) findViewById(ViewIds3.short_custom_attrs_parent);
        // Built from appName, so it must come after the bundle load above has set that field.
        appDataType = new AppDataTypeDescriptor(appName, 11);
        // onCreate runs on the main thread, so this handler posts to the main looper. Every
        // download callback posts its view changes through it.
        handler = new Handler();
    }

    private void handleIntentBundle(Intent intent) {
        // This is the nested bundle from createIntent, not the flat keys used for saved state.
        Bundle bundle = intent.getBundleExtra("DETAIL_ACTIVITY_BUNDLE");

        if (bundle != null) {
            loadStateFromBundle(bundle);
        } else {
            Logger3.error(LOG_TAG, new IllegalArgumentException("No Argument received while " +
                "loading the detail activity. We will finish!!!"));
            // finish() does not stop onCreate, which keeps wiring views with default fields and a
            // null appName.
            finish();
        }
    }

    /**
     * Missing keys read as null strings, 0L and ordinal 0, so a bundle without INSTALL_STATUS maps
     * to the first InstallState constant. An ordinal beyond the enum's length throws
     * ArrayIndexOutOfBoundsException. For example, INSTALL_STATUS 2 becomes
     * InstallState.values()[2].
     */
    private void loadStateFromBundle(Bundle bundle) {
        appId = bundle.getString("APP_ID");
        appName = bundle.getString("APP_NAME");
        downloadId = bundle.getLong("DWN_MGR_ID");
        installStatus = InstallState.values()[bundle.getInt("INSTALL_STATUS")];
        appType = AppSource.values()[bundle.getInt("APP_TYPE")];
        appPrice = bundle.getString("APP_PRICE");
        packageName = bundle.getString("PACKAGE_NAME");
    }

    /**
     * Overwrites every field that loadStateFromBundle sets, so the loaded record wins over the
     * launch bundle. It also keeps the record itself, which the install and open actions need.
     */
    private void loadStateFromAppData(AppRecord app) {
        appData = app;
        appId = app.getServerId();
        appName = app.getName();
        downloadId = app.getDownloadMgrId();
        installStatus = app.getStatus();
        appType = app.getSource();
        appPrice = app.getPrice();
        packageName = app.getPackageName2();
    }

    /**
     * Keys are written flat into outState, not nested. This matches onCreate passing
     * savedInstanceState straight to loadStateFromBundle. The ordinal rule from createIntent
     * applies here too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("APP_ID", appId);
        outState.putString("APP_NAME", appName);
        outState.putLong("DWN_MGR_ID", downloadId);
        outState.putInt("INSTALL_STATUS", installStatus.ordinal());
        outState.putInt("APP_TYPE", appType.ordinal());
        outState.putString("APP_PRICE", appPrice);
        outState.putString("PACKAGE_NAME", packageName);
    }

    @Override
    protected int getContentLayout() {
        return LayoutResources2.activity_app_detail;
    }

    @Override
    protected int getSelectedNavItem() {
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the description through loadData, then the review
        // list through setupNavigationDrawer, and only then the screen itself.
        if (isDescriptionShown) {
            loadData();
        } else if (isReviewShown) {
            setupNavigationDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void finishScreen() {
        // The review list is closed instead of finishing. An open description is not considered
        // here.
        if (isReviewShown) {
            setupNavigationDrawer();
        } else {
            super.finishScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are fetched again on every resume, so the install state and button reflect the
        // latest record. Progress events are routed here under key 11.
        loadAppData();
        ProgressRouter.getInstance().setListener(11, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress events stop reaching this screen while it is paused. The current page is saved
        // for the next adapter.
        ProgressRouter.getInstance().clearListener();
        screenshotPosition = screenshotsPager.getCurrentItem();
    }

    public void loadAppData() {
        // Runs on the shared thread pool rather than AsyncTask's serial executor. This activity is
        // passed as the callback, and its onDetailsLoaded handles the result.
        new AppDetailTask(appId, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getListType() {
        // 3 while the review list is shown, which matches the list type initSearch requests.
        // Otherwise 2.
        return isReviewShown ? 3 : 2;
    }

    @Override
    protected String getCategory() {
        // The base class receives appId as the category.
        return appId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The data task is cancelled and the download listener removed, so neither keeps calling
        // back into this destroyed activity.
        cancelDataLoadTask();
        if (currentDownloadId != -1) {
            removeDownload(currentDownloadId);
        }
    }

    private void cancelDataLoadTask() {
        try {
            if (dataLoader != null &&
                dataLoader.getStatus() != AsyncTask.Status.FINISHED) {

                // cancel(true) may interrupt the worker thread. Any exception is logged at debug
                // level and swallowed so teardown can continue.
                dataLoader.cancel(true);
                Logger3.debug(LOG_TAG, "Interrupted existing data load task");
            }
        } catch (Exception e) {
            Logger3.debug(LOG_TAG, e, "Error cancelling task ");
        }
    }

    /**
     * Opens the full description over the details and hides the app bar. A new fragment is built
     * each time, and commit() applies the change later. loadData reverses it.
     */
    public void onListCleared() {
        appBarLayout.setVisibility(View.INVISIBLE);
        descriptionFragment = AppDescriptionFragment.newInstance(appId);
        getSupportFragmentManager().beginTransaction().add(
            ViewIds3.app_desc_fragment_holder,
            descriptionFragment
        ).commit();
        isDescriptionShown = true;
    }

    public void loadData() {
        // Relies on isDescriptionShown being true, so descriptionFragment holds the attached
        // fragment.
        getSupportFragmentManager().beginTransaction().remove(descriptionFragment).commit();
        appBarLayout.setVisibility(View.VISIBLE);
        isDescriptionShown = false;
    }

    /**
     * Shows the full review list. On first use it builds a descriptor from the record's name with
     * type 16, appId as parent and featured set. It then attaches the fragment, moves progress
     * events to key 16, and requests list type 3 for appId, with replies going to refreshHandler.
     * It is reached only from listeners that onDetailsLoaded sets up after appData is filled.
     */
    public void initSearch() {
        if (reviewFragment == null) {
            AppDataTypeDescriptor typeDescriptor =
                new AppDataTypeDescriptor(appData.getName(), 16);
            typeDescriptor.setParentId(appId);
            typeDescriptor.setFeatured(true);

            reviewFragment = AppListFragment.newInstance(typeDescriptor);
        }

        getSupportFragmentManager().beginTransaction().add(
            ViewIds3.app_review_fragment_holder,
            reviewFragment).commit();
        // reset listener
        ProgressRouter.getInstance().clearListener();
        ProgressRouter.getInstance().setListener(16, this);

        isReviewShown = true;
        RequestManager.getInstance().request(
            3, appId, true, refreshHandler);
    }

    public void setupNavigationDrawer() {
        // Mirrors initSearch: detaches the list and routes progress events back under key 11.
        getSupportFragmentManager().beginTransaction().remove(reviewFragment).commit();
        ProgressRouter.getInstance().clearListener();
        ProgressRouter.getInstance().setListener(11, this);
        isReviewShown = false;
    }

    @Override
    public void onDetailsLoaded(final AppDetailsSection section) {
        // A null section or null app ends the screen. Details are optional: without them only the
        // header and action button are filled and the detail-only views are hidden.
        if (section != null && section.getApp() != null) {
            // Must run first because showAppHeader and refreshActionState read the fields it sets.
            loadStateFromAppData(section.getApp());
            showAppHeader(section.getApp());
            refreshActionState();

            if (section.getDetails() != null) {
                showAppDetails(section);
                showUserReview(section);
                showReviews(section);
                showCustomAttributes(section);
            } else {
                Logger3.debug(LOG_TAG, "Showing UI with only app's basic information");
                submitReviewSection.setVisibility(View.GONE);
                screenshotsProgress.setVisibility(View.GONE);
                screenshotsPager.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                ratingDistribution.setVisibility(View.GONE);
                readMoreButton.setVisibility(View.GONE);
            }
        } else {
            Logger3.error(LOG_TAG, "AppData not received from database. We will finish!!!!");
            finish();
        }
    }

    /**
     * Collects one view for each non-empty value: first the built-in attributes, then those from
     * getSimilarApps. The table is rebuilt only when at least one view exists, otherwise its
     * earlier contents stay as they were.
     */
    private void showCustomAttributes(AppDetailsSection section) {
        List<AppAttribute> similarApps = section.getSimilarApps();
        List<CustomAttributeView> customAttributeViewList = new ArrayList<>();

        List<AppAttribute> appAttributes = buildAttributes(section.getApp(), section.getDetails());

        if (!appAttributes.isEmpty()) {
            for (AppAttribute appAttribute : appAttributes) {
                if (!TextUtils.isEmpty(appAttribute.getValue())) {
                    CustomAttributeView attributeView = new CustomAttributeView(this);
                    attributeView.setCustomAttribute(appAttribute);
                    customAttributeViewList.add(attributeView);
                }
            }
        }

        if (similarApps != null) {
            for (AppAttribute attribute : similarApps) {
                if (!TextUtils.isEmpty(attribute.getValue())) {
                    CustomAttributeView customAttributeView = new CustomAttributeView(this);
                    // For URL-type entries, clearValue runs before the attribute is set on the
                    // view.
                    if (attribute.getType().equals("URL")) {
                        customAttributeView.clearValue();
                    }
                    customAttributeView.setCustomAttribute(attribute);
                    customAttributeViewList.add(customAttributeView);
                }
            }
        }

        if (!customAttributeViewList.isEmpty()) {
            customAttributesTable.removeAllViews();
            // Two columns with 8 horizontal and 0 vertical spacing.
            customAttributesTable.setColumns(2);
            customAttributesTable.setSpacing(8, 0);
            customAttributesTable.populate(customAttributeViewList);
        }
    }

    /**
     * Builds rows in this order: size, version, downloads, update date, store rating. Each row
     * except downloads is skipped when its source is empty or not positive. For example, version
     * name "2.1" with code 45 gives "2.1 (45)", while code 0 gives just "2.1".
     */
    private List<AppAttribute> buildAttributes(AppRecord appData, AppDetailRecord appDetail) {
        List<AppAttribute> details = new ArrayList<>();

        if (appData.getFileSize() > 0) {
            details.add(new AppAttribute(
                appId, getResources().getString(StringIds.size),
                Formatter.formatFileSize(getApplicationContext(), appData.getFileSize()),
                "SHORT_TEXT"
            ));
        }

        String versionName = appData.getVersionName();
        long versionCode = appData.getVersionCode();

        if (!TextUtils.isEmpty(versionName)) {
            if (versionCode > 0) {
                details.add(new AppAttribute(
                    appId, getResources().getString(StringIds.version),
                    appData.getVersionName() + " (" + appData.getVersionCode() + ")",
                    "SHORT_TEXT"
                ));
            } else {
                details.add(new AppAttribute(
                    appId, getResources().getString(StringIds.version),
                    appData.getVersionName(),
                    "SHORT_TEXT"
                ));
            }
        }

        // Downloads is added unconditionally, even when the install count is zero.
        details.add(new AppAttribute(
            appId, getResources().getString(StringIds.downloads),
            RatingFormatter.formatCountApprox(appData.getInstallCount()),
            "SHORT_TEXT"
        ));

        if (appData.getPackageUpdateTime() > 0) {
            details.add(new AppAttribute(
                appId, getResources().getString(StringIds.updated),
                RatingFormatter.formatDate(appData.getPackageUpdateTime()),
                "SHORT_TEXT"
            ));
        }

        // The store rating is combined with the review count through StringDecoder.concat only
        // when a count is present. Otherwise the rating shows alone.
        if (!TextUtils.isEmpty(appDetail.getPlayRating())) {
            String playRating = appDetail.getPlayRating();
            if (!TextUtils.isEmpty(appDetail.getPlayReviewCount())) {
                playRating = StringDecoder.concat(playRating, " (", appDetail.getPlayReviewCount(), ")");
            }

            details.add(new AppAttribute(
                appId, getResources().getString(StringIds.play_rating),
                playRating,
                "SHORT_TEXT"
            ));
        }

        return details;
    }

    private void showUserReview(final AppDetailsSection section) {
        // A positive rating means the user has already reviewed. Their review is shown with an
        // edit link that reopens the dialog in update mode, and the submit bar is hidden.
        if (section.getDetails().getCurrentUserRating() > 0) {
            currentUserReviewLayout.setVisibility(View.VISIBLE);
            currentUserReview.setCurrentUserAppReview(section);
            userReviewEditButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRateAppDialog(section.getDetails().getCurrentUserRating(), section.getDetails().getCurrentUserReview(), true);
                    }
                });
            submitReviewSection.setVisibility(View.GONE);
        } else {
            currentUserReviewLayout.setVisibility(View.GONE);
            // Submitting is offered only when the app is installed, has an update pending, or is a
            // web app.
            if ((installStatus == InstallState.INSTALLED ||
                installStatus == InstallState.UPDATE_PENDING) || appType == AppSource.WEBAPP) {
                submitReviewSection.setVisibility(View.VISIBLE);
                // Resets the stars so any earlier choice does not linger. Because this is not a
                // user change, it cannot open the dialog.
                submitRatingBar.setRating(0.0f);
                submitRatingBar.setOnRatingBarChangeListener(
                    new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // The fromUser check keeps programmatic resets, such as
                            // resetSubmitRating, from opening the dialog. The dialog opens only
                            // when RatingFormatter.checkConnection(true) returns true.
                            if (fromUser) {
                                if (RatingFormatter.checkConnection(true)) {
                                    showRateAppDialog(rating, null, false);
                                }
                            }
                        }
                    });
            } else {
                submitReviewSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills slots in list order and hides the rest. For example, two reviews leave slots 0 and 1
     * visible and slot 2 gone. The array holds three slots, so the list must hold at most three.
     */
    private void showReviews(AppDetailsSection section) {
        List<AppReview> reviews = section.getCategories();
        int i = 0;

        for (AppReview appReview : reviews) {
            reviewViews[i].setVisibility(View.VISIBLE);
            reviewViews[i].setAppReview(appReview);
            i++;
        }

        while (i < 3) {
            reviewViews[i].setVisibility(View.GONE);
            i++;
        }

        // The all-reviews button appears only when at least one review is present.
        if (reviews.size() == 0) {
            allReviewsButton.setVisibility(View.GONE);
        } else {
            allReviewsButton.setVisibility(View.VISIBLE);
            allReviewsButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        initSearch();
                    }
                });
        }
    }

    private void showAppHeader(AppRecord app) {
        ImageLoader.loadImage(this, appIconView, app.getIconUrl(), null, null);

        // appName was just copied from this same record by loadStateFromAppData, so the title and
        // the name view agree.
        setTitleText(appName);
        appNameView.setText(app.getName());

        // An empty category hides the type line. Otherwise it shows the source title as a label in
        // front of the categories.
        if (TextUtils.isEmpty(app.getCategories())) {
            appTypeView.setVisibility(View.GONE);
        } else {
            appTypeView.setVisibility(View.VISIBLE);
            appTypeView.setText(RatingFormatter.prefixWithLabel(app.getSourceTitle(), app.getCategories()));
        }

        downloadCountView.setText(
            RatingFormatter.prefixWithResourceLabel(StringIds.downloads,
                RatingFormatter.formatCountApprox(app.getInstallCount())));

        // A positive rating shows the summary section, which also opens the review list when
        // tapped. A rating of zero or less shows the not-enough-ratings text instead.
        if (app.getRating() > 0) {
            ratingSummarySection.setVisibility(View.VISIBLE);
            ratingSummarySection.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initSearch();
                    }
                });
            ratingStarsView.setText(
                RatingFormatter.buildRatingWithCount(this, ratingStarsView,
                    app.getRating(), app.getRatingCount()));

            ratingSummaryValueView.setText(
                RatingFormatter.formatRating(app.getRating()));
            ratingSummaryStarsView.setText(
                RatingFormatter.buildRating(this, ratingSummaryStarsView, app.getRating()));

            String total = RatingFormatter.formatNumber(app.getRatingCount());
            ratingSummaryCountView.setText(
                getString(StringIds.rating_count_string, total));
        } else {
            ratingSummarySection.setVisibility(View.GONE);
            ratingStarsView.setText(StringIds.not_enough_ratings);
        }

        String versionLabel = getResources().getString(StringIds.version);
        // Either a positive code or a non-empty name shows the version line. For example, name
        // "2.1" with code 45 shows "2.1 (45)", and code 0 shows "2.1".
        if (app.getVersionCode() > 0 || !TextUtils.isEmpty(app.getVersionName())) {
            versionView.setVisibility(View.VISIBLE);

            String version = app.getVersionCode() > 0 ? app.getVersionName() +
                " (" + app.getVersionCode() + ")" : app.getVersionName();
            versionView.setText(RatingFormatter.prefixWithLabel(versionLabel, version));
        } else {
            versionView.setVisibility(View.GONE);
        }
    }

    public void showSearchBar() {
        // Only hides the screenshot loading spinner.
        screenshotsProgress.setVisibility(View.GONE);
    }

    private void showAppDetails(final AppDetailsSection app) {
        AppDetailRecord details = app.getDetails();
        // The URL array is copied into a list for the adapter. A new adapter is bound to the pager
        // each time, starting at the saved page. Without URLs, both the spinner and the pager are
        // hidden.
        if (details.getScreenshotUrls() != null) {
            final ArrayList<String> screenshotUrls = new ArrayList<>(Arrays.<String>asList(details.getScreenshotUrls()));
            Logger3.debug(LOG_TAG, "Number of screenshot URLs: " + screenshotUrls.size());

            screenshotsPager.setVisibility(View.VISIBLE);
            ScreenshotPagerAdapter adapter = new ScreenshotPagerAdapter(this, screenshotsPager);
            adapter.setActivity(this);
            adapter.setScreenshotUrls(screenshotUrls);
            adapter.setCurrentPosition(screenshotPosition);
        } else {
            screenshotsProgress.setVisibility(View.GONE);
            screenshotsPager.setVisibility(View.GONE);
        }

        // The section-level description takes priority over the one in the details record.
        if (app.getDescription() != null) {
            descriptionView.setText(app.getDescription());
        } else {
            descriptionView.setText(details.getDescription());
        }
        descriptionView.setVisibility(View.VISIBLE);

        // The listener runs once after the next layout and then removes itself. At that point the
        // text has been measured, so the line count is available.
        descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16 on. Earlier releases only
                    // offer the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Caps the view at three lines before the read-more decision, which may cut
                    // the text further.
                    descriptionView.setMaxLines(3);
                    updateReadMoreButton(app);
                }
            });

        ratingDistribution.setVisibility(View.VISIBLE);
        ratingDistribution.setAndDisplayRatings(details.parseRatingDistribution());
    }

    /**
     * Three outcomes. Text longer than three lines is truncated and the button keeps its current
     * label. Otherwise the button says read details when there is what's-new text or getReviews
     * entries. Otherwise it is hidden.
     */
    private void updateReadMoreButton(final AppDetailsSection app) {
        if (ellipsizeDescription()) {
            readMoreButton.setVisibility(View.VISIBLE);
        } else if (hasDescriptionText(app.getDetails()) || hasCustomAttributes(app)) {
            readMoreButton.setText(StringIds.read_details);
            readMoreButton.setVisibility(View.VISIBLE);
        } else {
            readMoreButton.setVisibility(View.GONE);
        }
    }

    private boolean hasCustomAttributes(AppDetailsSection app) {
        List<AppAttribute> attributes = app.getReviews();
        // A null list counts the same as an empty one.
        return (attributes != null && !attributes.isEmpty());
    }

    private boolean hasDescriptionText(AppDetailRecord app) {
        // True only for what's-new text that is non-null and non-empty.
        return !(app.getWhatsNew() == null || app.getWhatsNew().isEmpty());
    }

    private boolean ellipsizeDescription() {
        // getLayout returns null before the view has been laid out, and in that case nothing is
        // cut.
        Layout layout = descriptionView.getLayout();
        // Longer than three lines: cut the text after the third line
        if (layout != null && layout.getLineCount() > 3) {
            // Line index 2 is the third line, so this is the character offset just past its
            // visible text.
            int ellipsizedEnd = layout.getLineVisibleEnd(2);
            truncateDescription(ellipsizedEnd);
            return true;
        }
        return false;
    }

    private void truncateDescription(int ellipsizedEnd) {
        // Two characters before the cut are dropped to make room for the dots. For example, an end
        // of 150 keeps characters 0 to 147 and appends "...", giving 151 characters. The text is
        // replaced by a plain String, so any spans are lost.
        CharSequence ellipsized = descriptionView.getText().subSequence(0, ellipsizedEnd - 2);
        String newText = ellipsized + "...";
        descriptionView.setText(newText);
    }

    private void showRateAppDialog(float rating, String reviewText, boolean isUpdate) {
        Logger3.info(LOG_TAG, "Opening RateAppDialogFragment with Rating " + rating, " for app with id ", appId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RateAppDialogFragment rateAppDialogFragment = new RateAppDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("APP_ID", appId);
        arguments.putString("APP_NAME", appName);
        // The cast truncates, so 3.5 stars becomes 3. reviewText is null for a new review and
        // holds the old text for an update.
        arguments.putInt("SELECTED_RATING", (int) rating);
        arguments.putString("REVIEW_TEXT", reviewText);
        arguments.putBoolean("IS_UPDATE", isUpdate);
        rateAppDialogFragment.setArguments(arguments);
        rateAppDialogFragment.show(ft, "RateAppDialogFragment");
    }

    private void showPlayStoreDialog() {
        Logger3.debug(LOG_TAG, "Opening PlayStoreNavigationDialog ", packageName);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PlayStoreRedirectDialogFragment playStoreDialogFragment = new PlayStoreRedirectDialogFragment();

        Bundle arguments = new Bundle();
        // The package name is passed under the APP_NAME key, so the dialog must read it from that
        // key.
        arguments.putString("APP_NAME", packageName);
        playStoreDialogFragment.setArguments(arguments);
        playStoreDialogFragment.show(ft, "PlayStoreNavigationDialog");
    }

    @Override
    public void onWaiting(long id) {
        // Waiting state: indeterminate progress with cancel only. Like every callback here, the
        // view change is posted to the main thread through handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDownloadingState();
            }
        });
    }

    @Override
    public void onFailed(long id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast uses the container's context and includes the app name, and the button
                // is then rebuilt from the install state.
                Context context = ContainerContext.getInstance().getContext();
                Toast.makeText(context,
                    context.getResources().getString(StringIds.app_download_failed, appName),
                    Toast.LENGTH_SHORT).show();

                refreshActionState();
            }
        });
    }

    @Override
    public void onResumed(long id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the storage-access error toast, then rebuilds the button.
                Context context = ContainerContext.getInstance().getContext();
                Toast.makeText(context,
                    context.getResources().getString(StringIds.app_download_storage_access_error),
                    Toast.LENGTH_SHORT).show();

                refreshActionState();
            }
        });
    }

    @Override
    public void onComplete(long id) {
        // Unregisters first, so no more callbacks arrive for this id.
        removeDownload(id);

        try {
            // Deletes the download manager's copy of the file. Any failure is only logged as a
            // warning, so the install below still runs.
            DownloadInfo entry = downloadManager.queryDownload(id);
            File originalFile = new File(entry.getFilePath());
            if (originalFile.exists()) {
                originalFile.delete();
            }
        } catch (Exception e) {
            Logger3.warn(LOG_TAG, e, "Error deleting download manager copy");
        }

        // Starts the install on the calling thread. Only the button refresh is posted to handler.
        openInstalledPackage();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshActionState();
            }
        });
    }

    @Override
    public void onPaused(long id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPausedState();
            }
        });
    }

    @Override
    public void onSized(long id, final long readBytes, final long totalBytes) {
        // Computed before posting, on the calling thread. For example, 512 of 2048 bytes gives
        // 25.0.
        final float percentage = ((float) readBytes * 100.0f / totalBytes);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showOngoingDownload(percentage);
            }
        });
    }

    @Override
    public void onCancelled(long id) {
        // A cancel from any source ends with the install-state button, the same as
        // cancelDownload's own refresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshActionState();
            }
        });
    }

    @Override
    public void onError(long id, Exception e) {
        // Errors are logged and then handled exactly like a failure.
        Logger3.error(LOG_TAG, e);
        onFailed(id);
    }

    @Override
    public void onRemoved(long id) {
        // The listener is removed on the calling thread before the not-resumable toast is posted.
        removeDownload(id);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = ContainerContext.getInstance().getContext();
                Toast.makeText(context,
                    context.getResources().getString(StringIds.app_download_resume_not_supported, appName),
                    Toast.LENGTH_SHORT).show();

                refreshActionState();
            }
        });
    }

    @Override
    public void onStatusChanged(long id, int mStatus, String message) {
        // An HTTP status error is logged with its code and message and then treated as a failure.
        Logger3.error(LOG_TAG, "Download Http Error due to", message, " with error code" + mStatus);
        onFailed(id);
    }

    @Override
    public void onProgress(final long id, final long downloadedBytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = ContainerContext.getInstance().getContext();
                // A retry toast shows the app name and the bytes received so far, and the UI
                // returns to indeterminate progress.
                Toast.makeText(context,
                    context.getResources().getString(StringIds.app_download_retrying, appName, downloadedBytes),
                    Toast.LENGTH_SHORT).show();

                showDownloadingState();
            }
        });
    }

    @Override
    public void onPostProcessing(long id) {
        // Post-processing hides both controls, so the download cannot be paused or cancelled in
        // this phase.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPostProcessing();
            }
        });
    }

    /**
     * Registers only when downloadId differs from the registered id, so repeated calls with the
     * same id do nothing. Every show*State method calls it, so any path that reveals progress also
     * starts listening.
     */
    private synchronized void registerDownload() {
        if (downloadId != currentDownloadId) {
            currentDownloadId = this.downloadId;
            downloadManager.addListener(currentDownloadId, this);
        }
    }

    /**
     * Always resets to -1, whichever id is passed, so the next registerDownload will register
     * again.
     */
    private synchronized void removeDownload(long id) {
        downloadManager.removeListener(id);
        currentDownloadId = -1;
    }

    /**
     * Clears the progress panel, then picks the label, tag and color from installStatus and
     * appType. For example, FREE_NOT_INSTALLED with PLAY gives Install tagged OPEN_PLAYSTORE.
     * Free-not-installed and update-pending also check for a running download, which may replace
     * the button with progress controls.
     */
    final void refreshActionState() {
        hideProgress();

        if (installStatus == InstallState.FREE_NOT_INSTALLED) {
            if (appType == AppSource.PLAY) {
                setActionButton(getResources().getString(StringIds.install), "OPEN_PLAYSTORE", ColorResources.light_blue_600);
            } else if (appType == AppSource.CORPORATE) {
                setActionButton(getResources().getString(StringIds.install),
                    "INSTALL_CORPORATE_APP", ColorResources.light_blue_600);
            } else if (appType == AppSource.WEBAPP) {
                setActionButton(getResources().getString(StringIds.install),
                    "INSTALL_WEB_APP", ColorResources.light_blue_600);
            }
            updateDownloadState();
        } else if (installStatus == InstallState.PAID_NOT_INSTALLED) {
            // A paid app shows its price string as the label.
            setActionButton(appPrice, "OPEN_PLAYSTORE", ColorResources.light_blue_600);
        } else if (installStatus == InstallState.INSTALLED) {
            // Installed but with no launch intent hides the button, because there is nothing to
            // open.
            if (AppCatalogUtils.getLaunchIntent(getApplication(), packageName) == null) {
                hideActionButton();
            } else {
                setActionButton(getResources().getString(StringIds.open),
                    "OPEN_APP_TAG", ColorResources.green_600);
            }
        } else if (installStatus == InstallState.UPDATE_PENDING) {
            setActionButton(getResources().getString(StringIds.update),
                "UPDATE_APP_TAG", ColorResources.red_600);
            updateDownloadState();
        } else if (installStatus == InstallState.HIGHER_VERSION_INSTALLED) {
            setActionButton(getResources().getString(StringIds.install),
                "HIGHER_VERSION_INSTALLED", ColorResources.light_blue_100);
        }
    }

    private void updateDownloadState() {
        // A positive id is looked up in the download manager. A missing entry is logged with the
        // record's name, so appData must already be set by this point.
        if (downloadId > 0) {
            DownloadInfo downloadEntry = downloadManager.queryDownload(downloadId);
            if (downloadEntry == null) {
                Logger3.info(LOG_TAG, "Download info is null :" + appData.getName());
                return;
            }
            DownloadState status = downloadEntry.getState();
            if (status != null) {
                if (status == DownloadState.USER_PAUSED) {
                    showPausedState();
                    // For example, 300 of 1200 bytes gives 25.0, and the bar is set to 25.
                    float percentage = (downloadEntry.getCompletedBytes() * 100.0f) / downloadEntry.getTotalBytes();
                    downloadProgress.setProgress((int) percentage);
                } else if (status == DownloadState.ONGOING) {
                    float percentage = (downloadEntry.getCompletedBytes() * 100.0f) / downloadEntry.getTotalBytes();
                    showOngoingDownload(percentage);
                } else if (status == DownloadState.WAITING || status == DownloadState.WAITING_FOR_NETWORK) {
                    showDownloadingState();
                } else if (status == DownloadState.POST_DOWNLOAD_PROCESSING) {
                    showPostProcessing();
                } else {
                    // Any other state, such as complete or failed, leaves only the action button.
                    hideProgress();
                }
            }
        }
    }

    private void showIndeterminateProgress() {
        progressPanel.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        // Sets the bar to indeterminate, which the pause and post-processing states reuse.
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setIndeterminate(true);
    }

    private void showDownloadProgress(float percentage) {
        progressPanel.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setIndeterminate(false);
        // The cast truncates, so 99.9 shows as 99.
        downloadProgress.setProgress((int) percentage);
    }

    /**
     * Leaves the action button alone, because callers set it right after.
     */
    private void hideProgress() {
        progressPanel.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        pauseResumeButton.setVisibility(View.GONE);
        downloadCancelButton.setVisibility(View.GONE);
    }

    private void hideActionButton() {
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Stores the action as the view tag, makes the button visible and rebinds the click listener.
     * The listener reads the tag at click time, so a later call only needs to change the tag.
     */
    private void setActionButton(String buttonText, String action, int color) {
        actionButton.setText(buttonText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionButton.setBackground(RippleDrawables.createButtonDrawable(color));
        } else {
            actionButton.setBackgroundDrawable(RippleDrawables.createButtonDrawable(color));
        }

        actionButton.setTag(action);
        actionButton.setVisibility(View.VISIBLE);
        bindActionClick(actionButton);
    }

    private void bindActionClick(final Button button) {
        button.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time rather than captured, so the latest
                    // setActionButton call decides the action.
                    String tag = (String) button.getTag();
                    handleActionTag(tag);
                }
            });
    }

    final void showDownloadingState() {
        registerDownload();

        hideActionButton();
        showIndeterminateProgress();
        // INVISIBLE keeps the pause slot's space, so the cancel button does not shift between
        // states.
        pauseResumeButton.setVisibility(View.INVISIBLE);
        downloadCancelButton.setVisibility(View.VISIBLE);
        downloadCancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                }
            });
    }

    final void showPausedState() {
        registerDownload();

        hideActionButton();
        progressPanel.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        // Swaps the icon to resume and wires it to resumeDownload. The bar keeps whatever progress
        // was last set.
        pauseResumeButton.setBackgroundResource(ImageResIds.resume);
        pauseResumeButton.setVisibility(View.VISIBLE);
        pauseResumeButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeDownload();
                }
            });
        downloadCancelButton.setVisibility(View.VISIBLE);
        downloadCancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                }
            });
    }

    private void showOngoingDownload(float percentage) {
        registerDownload();

        hideActionButton();
        downloadProgress.setVisibility(View.VISIBLE);
        showDownloadProgress(percentage);
        // The same slot shows pause while running and resume while paused, with the listener
        // rebound each time.
        pauseResumeButton.setBackgroundResource(ImageResIds.pause);
        pauseResumeButton.setVisibility(View.VISIBLE);
        pauseResumeButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseDownload();
                }
            });
        downloadCancelButton.setVisibility(View.VISIBLE);
        downloadCancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                }
            });
    }

    final void showPostProcessing() {
        registerDownload();

        hideActionButton();
        downloadProgress.setVisibility(View.VISIBLE);
        showIndeterminateProgress();
        pauseResumeButton.setVisibility(View.INVISIBLE);
        downloadCancelButton.setVisibility(View.INVISIBLE);
    }

    final void resumeDownload() {
        if (RatingFormatter.checkConnection(true)) {
            // Resumes only after RatingFormatter.checkConnection(true) returns true. Otherwise the
            // paused controls stay.
            downloadManager.resume(downloadId);
            showDownloadingState();
        }
    }

    final void pauseDownload() {
        // The UI switches to paused right away, without waiting for onPaused.
        downloadManager.pause(downloadId);
        showPausedState();
    }

    final void cancelDownload() {
        downloadManager.cancel(downloadId);
        // Refreshes right away. onCancelled refreshes again when it arrives.
        refreshActionState();
    }

    private void handleActionTag(String tag) {
        // The device handler is fetched on each click, so its isActive state is current.
        SettingsStore2 callbackClient = ContainerContext.getInstance().getDeviceHandler();
        if ("OPEN_PLAYSTORE".equals(tag)) {
            showPlayStoreDialog();
        } else if ("INSTALL_CORPORATE_APP".equals(tag)) {
            // Records flagged by isInstallInKnox install only while the handler reports active.
            // Otherwise a not-active toast is shown.
            if (appData.isInstallInKnox()) {
                if (callbackClient.isActive()) {
                    installApp();
                } else {
                    Toast.makeText(getApplication(), getResources()
                        .getString(StringIds.knox_container_not_active), Toast.LENGTH_SHORT)
                        .show();
                }
            } else {
                installApp();
            }
        } else if ("INSTALL_WEB_APP".equals(tag)) {
            openWebApp();
        } else if ("UNINSTALL_APP_TAG".equals(tag)) {
            uninstallApp();
        } else if ("OPEN_APP_TAG".equals(tag)) {
            if (appData.isInstallInKnox()) {
                if (callbackClient.isActive()) {
                    // The handler's int value for the package is passed to the dialog as ID.
                    // Values 11 and 12 show nothing.
                    int contatinerID = callbackClient.getIntValue(packageName);
                    if (contatinerID != 11 && contatinerID != 12) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", contatinerID);
                        KnoxDialogFragment knoxContainerDialog = new KnoxDialogFragment();
                        knoxContainerDialog.setArguments(bundle);
                        knoxContainerDialog.show(getFragmentManager(), "KnoxDialogFragment");
                    }
                } else {
                    Toast.makeText(getApplication(),
                        getResources().getString(StringIds.knox_container_not_active),
                        Toast.LENGTH_SHORT).show();
                }
            } else {
                // Launches the app directly. refreshActionState only offers this tag when a launch
                // intent exists.
                startActivity(AppCatalogUtils.getLaunchIntent(getApplication(), packageName));
            }
        } else if ("UPDATE_APP_TAG".equals(tag)) {
            if (appData.isInstallInKnox()) {
                if (callbackClient.isActive()) {
                    installApp();
                } else {
                    Toast.makeText(getApplication(), getResources()
                        .getString(StringIds.knox_container_not_active), Toast.LENGTH_SHORT)
                        .show();
                }
            } else {
                installApp();
            }
        } else if ("HIGHER_VERSION_INSTALLED".equals(tag)) {
            Toast.makeText(getApplication(), StringIds.higher_version_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void installApp() {
        if (appData != null) {
            // A finished download is installed from its existing file. Anything else starts a new
            // download.
            if (downloadId > 0 && downloadManager.getStatus(downloadId) == DownloadState.COMPLETE) {
                openInstalledPackage();
            } else {
                this.startDownload(appData);
            }
        }
    }

    private void openInstalledPackage() {
        // Reads the record again from the repository so the install intent is built from current
        // metadata. This also replaces appData.
        appData = AppCatalogRepository.getInstance().getAppMetadata(appId);
        Intent intent = AppCatalogUtils.getInstallIntent(appData, true);
        IntentLauncher.startServiceSafely(getApplicationContext(), intent);
    }

    private void startDownload(AppRecord app) {
        if (RatingFormatter.checkConnection(true)) {
            try {
                // The new id is stored on both the field and the record. A failure is passed to
                // onError with id 0, which shows the failure toast and rebuilds the button without
                // showing progress.
                this.downloadId = CorporateAppDownloader.requireInstance().enqueueDownload(app, this);
                appData.setDownloadMgrId(downloadId);
            } catch (Exception e) {
                this.onError(0, e);
                return;
            }

            showDownloadingState();
        }
    }

    private void uninstallApp() {
        Intent intent = AppCatalogUtils.createUninstallIntent(packageName);
        // The uninstall intent is started as a service through IntentLauncher.
        IntentLauncher.startServiceSafely(getApplicationContext(), intent);
    }

    private void openWebApp() {
        if (appData != null) {
            WebClipShortcutHelper.addWebClip(appData);
        }
    }

    @Override
    public void onAppUpdated(String serverId) {
        // Updates for other apps are ignored. The reload is posted to the main looper, because
        // this callback may arrive on any thread.
        if (appId.equals(serverId)) {
            new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // An open review list reloads its entries. Otherwise the whole detail is
                        // fetched again.
                        if (isReviewShown) {
                            reviewFragment.loadApps();
                        } else {
                            loadAppData();
                        }
                    }
                });
        }
    }

    public void resetSubmitRating() {
        // Clears the stars without opening a dialog, because the rating listener ignores changes
        // not made by the user.
        submitRatingBar.setRating(0.0f);
    }
}
