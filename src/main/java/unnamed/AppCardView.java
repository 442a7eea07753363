/*
 * Abstract card widget that shows one catalog entry, either a single app or a bundle, and runs the
 * install, open, update or resume action that fits its state. Each constructor inflates the
 * subclass layout and looks up the child views. setAppParams then stores the item, binds name,
 * icons, category, status and rating, and sets the card click handler. While binding, bindStatus
 * and bindInstallProgress record a pendingAction tag, which later drives both the label of the
 * popup menu entry and what performPrimaryAction runs, so setAppParams must run before the menu is
 * used.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;
import com.zalrenex.maas360.android.appcatalog.ui.views.SquareImageView;

public abstract class AppCardView extends android.support.v7.widget.CardView {

    private static final String LOG_TAG = AppCardView.class.getSimpleName();

    /**
     * The value that switches a RelativeLayout rule on.
     */
    protected static final int TRUE = RelativeLayout.TRUE;

    /**
     * Child views found in initViews; a view is null when the subclass layout lacks its ID, which
     * is why most bind methods check before use.
     */
    public SquareImageView iconView;
    public TextView nameView;
    public TextView categoryView;
    public TextView statusView;
    public TextView ratingView;
    public RelativeLayout menuButtonLayout;
    /**
     * Its background receives the touch hotspot on API 21 and above.
     */
    View cardParent;

    public LinearLayout bundleIcons;

    /**
     * The four slots of a bundle's icon grid, filled in loadIcons from the comma-separated bundle
     * icon URLs.
     */
    protected SquareImageView icon1, icon2, icon3, icon4;

    // App object holding information about app details
    protected CatalogItem appDetails;

    /**
     * Tag naming the action the card offers, set during binding and after a download starts
     * successfully. showMenu and performPrimaryAction compare it with equals, so a tag set without
     * a matching branch there does nothing. It is null until a status branch assigns one.
     */
    private String pendingAction;

    public AppCardView(Context context) {
        super(context);
        initViews(context);
    }

    public AppCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called from every constructor, so this method and getLayout run before any subclass fields
     * are initialised. The layout is inflated with this card as parent, and the children are then
     * looked up by ID.
     */
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayout(), this);

        iconView = (SquareImageView) findViewById(ViewIds.card_item_icon);
        nameView = (TextView) findViewById(ViewIds.card_item_name);
        categoryView = (TextView) findViewById(ViewIds.card_item_category);
        statusView = (TextView) findViewById(ViewIds.card_item_status);
        ratingView = (TextView) findViewById(ViewIds.card_item_rating);
        menuButtonLayout = (RelativeLayout) findViewById(ViewIds.card_item_menu_button_layout);
        final ImageView menuButton = (ImageView) findViewById(ViewIds.card_item_menu_button);
        cardParent = findViewById(ViewIds.card_parent);

        // Bundle related
        bundleIcons = (LinearLayout) findViewById(ViewIds.bundleIcons);
        icon1 = (SquareImageView) findViewById(ViewIds.card_item_icon_1);
        icon2 = (SquareImageView) findViewById(ViewIds.card_item_icon_2);
        icon3 = (SquareImageView) findViewById(ViewIds.card_item_icon_3);
        icon4 = (SquareImageView) findViewById(ViewIds.card_item_icon_4);

        // Touch hotspots exist only from API 21, hence the version check. The listener moves the
        // ripple origin to the touch point and returns false so the event still reaches click
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOnTouchListener(new View.OnTouchListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    cardParent.getBackground().setHotspot(event.getX(), event.getY());
                    return false;
                }
            });
        }

        // The menu button area is optional in subclass layouts; when present, a tap opens the
        // popup anchored on the menu icon.
        if (menuButtonLayout != null) {
            menuButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(menuButton, context);
                }
            });
        }
    }

    /**
     * The item must be stored before bindCard, which reads appDetails throughout. The click
     * listener is rebuilt on each call so it captures the current item.
     */
    public void setAppParams(final CatalogItem appDetailObject) {
        this.appDetails = appDetailObject;
        bindCard();
        setCardOnClickListener(appDetailObject);
    }

    public CatalogItem getAppDetails() {
        return appDetails;
    }

    /**
     * Bundles get only the placeholder layout, a name and icons. Single apps also get category,
     * menu button, status and rating, and the bindStatus call is what sets pendingAction.
     */
    private void bindCard() {
        if (appDetails.isBundle()) {
            showPlaceholder();
        } else {
            showContent();
            bindCategory();
            if (menuButtonLayout != null) {
                menuButtonLayout.setVisibility(View.VISIBLE);
            }
            bindStatus();
            bindRating();
        }
        bindName();

        loadIcons();
    }

    /**
     * A tap on an app opens its detail screen. A tap on a bundle opens a list screen whose
     * descriptor carries the bundle name and has the bundle's server ID as parent. Items that are
     * neither do nothing.
     */
    private void setCardOnClickListener(final CatalogItem item) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isApp()) {
                    openAppDetails(item);
                } else if (item.isBundle()) {
                    AppDataTypeDescriptor appDataTypeDescriptor = new AppDataTypeDescriptor(item.getName(), 5);
                    appDataTypeDescriptor.setParentId(item.getServerId());
                    Intent intent = AppListActivity.createIntent(getContext(), appDataTypeDescriptor);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Apps load one icon with a placeholder. Other items with bundle icon URLs fill the grid.
     * Items without bundle URLs use the main icon with no placeholder.
     */
    private void loadIcons() {
        if (iconView != null) {
            Drawable cardPlaceholder = getResources().getDrawable(DrawableResources.appcard_placeholder);

            if (appDetails.isApp()) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(getContext(), iconView, appDetails.getIconUrl(), cardPlaceholder, null);
            } else {
                String bundleIconUrls = appDetails.getBundleIconUrls();
                if (!TextUtils.isEmpty(bundleIconUrls)) {
                    String[] bundleIconLinks = bundleIconUrls.split(",");

                    // All four slots are cleared first so slots beyond the number of links show
                    // nothing from an earlier item.
                    icon1.setImageDrawable(null);
                    icon2.setImageDrawable(null);
                    icon3.setImageDrawable(null);
                    icon4.setImageDrawable(null);

                    // The cases fall through on purpose, from the highest index down. For "a,b,c"
                    // the length is 3, so icon3, icon2 and icon1 receive c, b and a, and icon4
                    // stays cleared.
                    switch (bundleIconLinks.length) {
                        case 4:
                            ImageLoader.loadImage(getContext(), icon4, bundleIconLinks[3], cardPlaceholder, null);
                        case 3:
                            ImageLoader.loadImage(getContext(), icon3, bundleIconLinks[2], cardPlaceholder, null);
                        case 2:
                            ImageLoader.loadImage(getContext(), icon2, bundleIconLinks[1], cardPlaceholder, null);
                        case 1:
                            ImageLoader.loadImage(getContext(), icon1, bundleIconLinks[0], cardPlaceholder, null);
                            break;
                    }
                } else {
                    iconView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(getContext(), iconView, appDetails.getIconUrl(), null, null);
                }
            }
        }
    }

    private void bindName() {
        if (nameView != null) {
            nameView.setText(appDetails.getName());
        }
    }

    /**
     * Shows "source: categories", or only the source title when categories are empty.
     */
    private void bindCategory() {
        if (categoryView != null) {
            categoryView.setText(RatingFormatter.prefixWithLabel(appDetails.getSourceTitle(), appDetails.getCategories()));
        }
    }

    /**
     * Maps the install state to status text, colour, visibility and pendingAction. For a free app
     * that is not installed, the status stays hidden and the tag follows the app's kind. States
     * where a download may be running then call bindInstallProgress last, so its installing or
     * paused text replaces what was set here. When a higher version is installed, the menu button
     * is hidden.
     */
    private void bindStatus() {
        if (appDetails.getStatus() == InstallState.INSTALLED) {
            setStatusText(StringIds.app_status_installed, ColorResources.green_600, View.VISIBLE);
            pendingAction = "OPEN_APP_TAG";
        } else if (appDetails.getStatus() == InstallState.FREE_NOT_INSTALLED) {
            setStatusText(StringIds.install, ColorResources.light_blue_600, View.INVISIBLE);
            if (appDetails.isPlay()) {
                pendingAction = "OPEN_PLAYSTORE";
            } else if (appDetails.isWebApp()) {
                pendingAction = "INSTALL_WEB_APP";
            } else if (appDetails.isCorporate()) {
                pendingAction = "INSTALL_CORPORATE_APP";
            }
            bindInstallProgress();
        } else if (appDetails.getStatus() == InstallState.PAID_NOT_INSTALLED) {
            setStatusText(appDetails.getPrice(), ColorResources.light_blue_600, View.VISIBLE);
            pendingAction = "OPEN_PLAYSTORE";
            bindInstallProgress();
        } else if (appDetails.getStatus() == InstallState.UPDATE_PENDING) {
            setStatusText(StringIds.app_status_update_pending, ColorResources.red_600, View.VISIBLE);
            pendingAction = "UPDATE_APP_TAG";
            bindInstallProgress();
        } else if (appDetails.getStatus() == InstallState.HIGHER_VERSION_INSTALLED) {
            pendingAction = "HIGHER_VERSION_INSTALLED";
            setStatusText(StringIds.install, ColorResources.light_blue_100, View.INVISIBLE);
            if (menuButtonLayout != null) {
                menuButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a positive download ID refers to a tracked download. Waiting, waiting for network,
     * ongoing and post-processing all show as installing. A user pause shows as paused with a
     * resume action. Any other state leaves the earlier text and tag in place.
     */
    private void bindInstallProgress() {
        if (appDetails.getDownloadMgrId() > 0) {
            DownloadState downloadManagerStatus = DownloadManagerService.getInstance()
                    .getStatus(appDetails.getDownloadMgrId());

            if (downloadManagerStatus == DownloadState.WAITING ||
                    downloadManagerStatus == DownloadState.WAITING_FOR_NETWORK ||
                    downloadManagerStatus == DownloadState.ONGOING ||
                    downloadManagerStatus == DownloadState.POST_DOWNLOAD_PROCESSING) {
                setStatusText(StringIds.app_status_installing, ColorResources.blue_gray_light, View.VISIBLE);
                pendingAction = "INSTALLING_APP_TAG";
            } else if (downloadManagerStatus == DownloadState.USER_PAUSED) {
                setStatusText(StringIds.app_status_paused, ColorResources.light_orange_100, View.VISIBLE);
                pendingAction = "RESUME_APP_TAG";
            }
        }
    }

    /**
     * String overload, used for the price; the int overload below takes a string resource. Both do
     * nothing when the layout has no status view.
     */
    private void setStatusText(String status, int colorResId, int visibility) {
        if (statusView != null) {
            statusView.setText(status);
            statusView.setTextColor(getResources().getColor(colorResId));
            statusView.setVisibility(visibility);
        }
    }

    private void setStatusText(int statusId, int colorResId, int visibility) {
        if (statusView != null) {
            statusView.setText(statusId);
            statusView.setTextColor(getResources().getColor(colorResId));
            statusView.setVisibility(visibility);
        }
    }

    /**
     * With at least one rating, the subclass style and a star span with the formatted count are
     * shown. Otherwise a fixed style and a not-enough-ratings message are used.
     */
    private void bindRating() {
        if (ratingView != null) {
            if (appDetails.getRatingCount() > 0) {
                ratingView.setTextAppearance(getContext(), getRatingStyleId());
                ratingView.setText(RatingFormatter.buildRatingWithCount(getContext(), ratingView, appDetails.getRating(),
                        appDetails.getRatingCount()));
            } else {
                ratingView.setTextAppearance(getContext(), StyleResIds.card_text_no_rating_available);
                ratingView.setText(StringIds.not_enough_ratings);
            }
        }
    }

    /**
     * Builds a popup with at most one item, whose label follows pendingAction. When the tag
     * matches no branch, such as null or the higher-version tag, the menu shows with no items.
     * Choosing the item runs performPrimaryAction, and the listener returns true so every click
     * counts as handled.
     */
    private void showMenu(View view, Context context) {
        if (appDetails != null) {
            // Creating a popup menu
            PopupMenu popup = new PopupMenu(context, view);

            Menu menu = popup.getMenu();

            if ("OPEN_PLAYSTORE".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.install);
            } else if ("INSTALL_CORPORATE_APP".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.install);
            } else if ("INSTALL_WEB_APP".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.install);
            } else if ("OPEN_APP_TAG".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.open);
            } else if ("UPDATE_APP_TAG".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.update);
            } else if ("UNINSTALL_APP_TAG".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.uninstall);
            } else if ("RESUME_APP_TAG".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.resume);
            } else if ("INSTALLING_APP_TAG".equals(pendingAction)) {
                menu.add(0, ViewIds.card_menu_item, 0, StringIds.app_status_installing);
            }

            // Registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == ViewIds.card_menu_item) {
                        performPrimaryAction();
                    }

                    return true;
                }
            });

            popup.show();
        }
    }

    /**
     * Opens the store redirect dialog through a fragment transaction, passing the package name
     * under the APP_NAME argument key.
     */
    private void showPlayStoreDialog(FragmentActivity fragmentActivity, String params) {
        Logger3.info(LOG_TAG, "Opening PlayStoreNavigationDialog ", params);
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        PlayStoreRedirectDialogFragment playStoreNavigationDialog = new PlayStoreRedirectDialogFragment();
        Bundle args = new Bundle();
        args.putString("APP_NAME", params);
        playStoreNavigationDialog.setArguments(args);
        playStoreNavigationDialog.show(fragmentTransaction, "PlayStoreNavigationDialog");
    }

    /**
     * Runs the action named by pendingAction, using the same tags that showMenu labels. Corporate
     * installs and updates share installApp, which reuses a finished download when there is one.
     */
    final void performPrimaryAction() {
        SettingsStore2 settingsStore = ContainerContext.getInstance().getDeviceHandler();
        if ("OPEN_PLAYSTORE".equals(pendingAction)) {
            // getContext() must be a FragmentActivity here or the cast throws ClassCastException.
            showPlayStoreDialog((FragmentActivity) getContext(), appDetails.getPackageName2());
        } else if ("INSTALL_CORPORATE_APP".equals(pendingAction)) {
            installApp(settingsStore);
        } else if ("INSTALL_WEB_APP".equals(pendingAction)) {
            WebClipShortcutHelper.addWebClip(AppCatalogRepository.getInstance().getAppMetadata(appDetails.getServerId()));
        } else if ("OPEN_APP_TAG".equals(pendingAction)) {
            openApp(settingsStore);
        } else if ("UPDATE_APP_TAG".equals(pendingAction)) {
            installApp(settingsStore);
        } else if ("UNINSTALL_APP_TAG".equals(pendingAction)) {
            uninstallApp();
        } else if ("RESUME_APP_TAG".equals(pendingAction)) {
            // The listener is registered before resume so it is already attached when the download
            // restarts.
            DownloadManagerService appDownloadManager = DownloadManagerService.getInstance();
            appDownloadManager.addListener(appDetails.getDownloadMgrId(),
                    new InstallPromptListener(appDetails.getServerId(), appDetails.getName()));
            appDownloadManager.resume(appDetails.getDownloadMgrId());
        } else if ("INSTALLING_APP_TAG".equals(pendingAction)) {
            openAppDetails(appDetails);
        }
    }

    /**
     * Apps marked for the container need an active container, otherwise a toast is shown; the
     * container ID is read from settings keyed by the package name. Other apps start through their
     * launch intent, with an error toast when none is found.
     */
    private void openApp(SettingsStore2 settingsStore) {
        if (appDetails.isInstallInKnox()) {
            if (settingsStore.isActive()) {
                int containerId = settingsStore.getIntValue(appDetails.getPackageName2());
                if (containerId != 11 && containerId != 12) {
                    Bundle args = new Bundle();
                    args.putInt("ID", containerId);
                    KnoxDialogFragment newFragment = new KnoxDialogFragment();
                    newFragment.setArguments(args);
                }
            } else {
                Toast.makeText(getContext(), getResources().getString(
                        StringIds.knox_container_not_active), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent launchIntent = AppCatalogUtils.getLaunchIntent((Application) getContext().getApplicationContext(), appDetails.getPackageName2());
            if (launchIntent != null) {
                getContext().startActivity(launchIntent);
            } else {
                Toast.makeText(getContext(), StringIds.launch_intent_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Container-bound apps proceed only while the container is active; otherwise the user gets a
     * toast and nothing starts.
     */
    private void installApp(SettingsStore2 settingsStore) {
        if (appDetails.isInstallInKnox()) {
            if (settingsStore.isActive()) {
                startDownloadOrInstall();
            } else {
                Toast.makeText(getContext(), getResources().getString(
                        StringIds.knox_container_not_active), Toast.LENGTH_SHORT).show();
            }
        } else {
            startDownloadOrInstall();
        }
    }

    /**
     * A tracked download already marked complete is installed directly instead of being fetched
     * again. An ID of zero or less, or any other state, starts a new download.
     */
    private void startDownloadOrInstall() {
        if (appDetails == null) return;
        if (appDetails.getDownloadMgrId() > 0 &&
                DownloadManagerService.getInstance().getStatus(appDetails.getDownloadMgrId()) == DownloadState.COMPLETE) {
            installDownloadedApp();
        } else {
            startDownload();
        }
    }

    /**
     * When offline, checkConnection(true) shows its own toast and the method returns with no
     * change. Metadata lookup, downloader retrieval and enqueue share one try block. Any exception
     * is logged, a failure toast appears on the container context, and the status stays as it was.
     * Only after a successful enqueue is the new ID stored and the card switched to installing, so
     * a later menu tap opens the details screen.
     */
    private void startDownload() {
        boolean connected = RatingFormatter.checkConnection(true);

        if (connected) {
            try {
                AppRecord detailsInfo = AppCatalogRepository.getInstance().getAppMetadata(appDetails.getServerId());

                CorporateAppDownloader appDownloader;
                appDownloader = CorporateAppDownloader.requireInstance();

                long downloadId = appDownloader.enqueueDownload(detailsInfo, new InstallPromptListener(detailsInfo.getServerId(), detailsInfo.getName()));
                appDetails.setDownloadMgrId(downloadId);
            } catch (Exception e) {
                Logger3.error(LOG_TAG, e);
                Context context = ContainerContext.getInstance().getContext();
                Toast.makeText(context, context.getResources().getString(StringIds.app_download_failed, appDetails.getName()), Toast.LENGTH_SHORT).show();
                return;
            }
            pendingAction = "INSTALLING_APP_TAG";
            setStatusText(StringIds.app_status_installing, ColorResources.blue_gray_light, View.VISIBLE);
        }
    }

    /**
     * Builds the install intent from the repository's metadata for this item and starts it as a
     * service through the launcher helper.
     */
    private void installDownloadedApp() {
        Intent intent = AppCatalogUtils.getInstallIntent(AppCatalogRepository.getInstance().getAppMetadata(appDetails.getServerId()), true);
        IntentLauncher.startServiceSafely(getContext().getApplicationContext(), intent);
    }

    private void uninstallApp() {
        Intent intent = AppCatalogUtils.createUninstallIntent(appDetails.getPackageName2());
        IntentLauncher.startServiceSafely(getContext().getApplicationContext(), intent);
    }

    /**
     * The parameter shadows the field, so the click listener can pass its captured item.
     */
    private void openAppDetails(CatalogItem appDetails) {
        Intent intent = AppDetailActivity.createIntent(getContext(), appDetails);
        getContext().startActivity(intent);
    }

    /**
     * Called by bindCard: showPlaceholder for bundles, showContent for single apps.
     */
    protected abstract void showContent();

    protected abstract void showPlaceholder();

    /**
     * Read in initViews during construction, so it must return a layout resource without using
     * subclass fields.
     */
    protected abstract int getLayout();

    /**
     * Text appearance applied to the rating view when ratings exist.
     */
    protected abstract int getRatingStyleId();

}
