/*
 * Base screen for app-catalog pages. It inflates a shared layout holding a toolbar, a navigation
 * drawer and a search bar, and drops each subclass's content layout into a stub. Pull-to-refresh
 * is wired to a shared request manager. Subclasses supply the content layout, category, list type
 * and selected drawer row, and these choose which request is re-attached on create, fetched on
 * resume and forced on swipe. Search swaps the title for a SearchView: an empty query shows recent
 * searches, two or more characters query the local app table, and a submitted query opens a
 * results list. The drawer is built only in advance mode and is locked closed otherwise. A
 * receiver registered in onCreate and unregistered in onDestroy finishes the screen when the
 * catalog is stopped.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.model.SearchContext;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

/**
 * Subclasses implement getContentLayout, getCategory, getListType and getSelectedNavItem.
 * getContentLayout is called from onCreate, so it must not depend on views or fields set later in
 * that method.
 */
public abstract class AppCatalogBaseActivity extends ClipboardGuardActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG2 = AppCatalogBaseActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. updateNavSelection writes it, with values 0 to 5
     * naming drawer rows; -1 means nothing has been selected yet.
     */
    protected static int selectedNavItem = -1;
    public DrawerLayout drawerLayout;
    public View navView;
    public SearchView searchView;
    public ImageView settingsButton;
    /**
     * Saved across recreation and read by onBackPressed, so that Back closes the search bar before
     * it leaves the screen.
     */
    public boolean searchActive;
    public AppDataTypeDescriptor appDataType;
    public ImageView menuButton;
    /**
     * Rebuilt by loadData on each create and new intent. It is handed to every request so results
     * and spinner state reach this screen's refresh layout.
     */
    public RefreshHandler refreshHandler;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the task returned by the most recent loadAppData call; each call replaces it.
     */
    public WebserviceTask dataLoader = null;
    TextView titleView;
    Toolbar toolbar;
    /**
     * Time of the last text change that was acted on, used to drop changes arriving less than 100
     * ms later.
     */
    long lastQueryTime;
    private FinishActivityReceiver finishReceiver = null;
    private HomeDrawerItem homeItem;
    private AppTabsDrawerItem appsItem;
    private FeaturedDrawerItem featuredItem;
    private BundlesDrawerItem bundlesItem;
    private SettingsDrawerItem settingsItem;
    private MyAppsDrawerItem myAppsItem;
    /**
     * Last query of two or more characters. It is saved in the instance state and typed back into
     * the search view after recreation.
     */
    String lastSearchedString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer, toolbar and stub all live in this base layout, so it must be set before any
        // of the lookups below.
        setContentView(LayoutResources2.activity_base);

        setupDrawer(false);

        // The stub is replaced by the subclass layout. Views inside that layout, such as the swipe
        // refresh layout found by onListCleared, exist only after inflate.
        ViewStub stub = (ViewStub) findViewById(ViewIds.stub);
        stub.setLayoutResource(getContentLayout());
        stub.inflate();

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        menuButton = (ImageView) findViewById(ViewIds.menu_button);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(ViewIds.appcatalogTitle);

        // Must run before the restore block, which uses searchView and settingsButton assigned
        // here.
        initSearch();

        // The refresh layout has to be found before loadData, because RefreshHandler is built
        // around it.
        onListCleared();
        loadData();
        AppCatalogUtils.setupNotificationChannels(getApplicationContext());

        // restore search bar state
        if (savedInstanceState != null) {
            searchActive = savedInstanceState.getBoolean("searchBarState", false);
            lastSearchedString = savedInstanceState.getString("lastSearchedString", "");
            // Repeats the search icon's click handling, except that no suggestions adapter or
            // query hint is set. The saved text is restored without submitting it.
            if (searchActive) {
                titleView.setVisibility(View.GONE);
                ((ImageView) findViewById(ViewIds.search_img_button)).setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                showSearchBar();
                settingsButton.setColorFilter(0xFF000000);
                searchView.setQuery(lastSearchedString, false);
            }
        }

        // Regardless of advance mode, finish this activity when the app catalog is stopped
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_ACTION_STOP_APPCATALOG");
        finishReceiver = new FinishActivityReceiver(this);
        // Registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, intentFilter);
    }

    protected abstract int getContentLayout();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onListCleared();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("searchBarState", searchActive);
        savedInstanceState.putString("lastSearchedString", lastSearchedString);
    }

    /**
     * The subclass layout may have no swipe refresh layout, so every use of swipeRefreshLayout
     * checks for null.
     */
    private void onListCleared() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipe_refresh_layout);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    public void enableRefresh() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(true);
    }

    public void disableRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Never starts a request; onResume does that. If a request for this category and list type is
     * still running, for example after rotation, the new handler replaces the old one and the
     * spinner is shown until it ends.
     */
    private void loadData() {
        refreshHandler = new RefreshHandler(swipeRefreshLayout);

        // if app-list request is in progress, set the current list-view as listener for the ongoing request
        AppServiceApi api = RequestManager.getInstance();
        if (api.isPending(getCategory(), getListType())) {
            api.setHandler(getCategory(), getListType(), refreshHandler);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    public void setupDrawerWithoutClose() {
        setupDrawer(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * keepOpen is true only from setupDrawerWithoutClose, which leaves the drawer's open state
     * alone. Outside advance mode the drawer rows are never built, so their fields stay null.
     */
    private void setupDrawer(boolean keepOpen) {
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        navView = drawerLayout.findViewById(ViewIds.nav_view);
        if (!keepOpen) {
            drawerLayout.closeDrawers();
        }
        if (!AppCatalogUtils.isAdvanceModeEnabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            setupNavigationDrawer();
        }
    }

    /**
     * Called on Back, on stop, after a submit and from the toolbar arrow while searching.
     */
    public void closeSearch() {
        searchView.onActionViewCollapsed();
        searchView.setIconified(true);
    }

    private void initSearch() {

        searchView = (SearchView) findViewById(ViewIds.searchBar);
        settingsButton = (ImageView) findViewById(ViewIds.settings_img_button);
        CursorAdapter cursorAdapterQueries = new SearchResultsAdapter(AppCatalogBaseActivity.this, null);
        ImageView searchImageButton = (ImageView) findViewById(ViewIds.search_img_button);
        CursorAdapter cursorAdapterSuggestions = new SearchSuggestionAdapter(AppCatalogBaseActivity.this, null, searchView);

        // Looks up the SearchView's inner text field and close button by resource name. The text
        // field is null-checked; the close button is used directly.
        int searchTextViewId = getResources().getIdentifier("search_src_text", "id", getPackageName());
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(searchTextViewId);

        int closeButtonId = getResources().getIdentifier("search_close_btn", "id", this.getPackageName());
        ImageView closeBtnImage = (ImageView) searchView.findViewById(closeButtonId);
        closeBtnImage.setImageResource(DrawableResources.ac_close_black_24dp);

        if (searchEditText != null) {
            searchEditText.setThreshold(0);
            searchEditText.setDropDownWidth(searchView.getWidth());
            searchEditText.setTextColor(android.graphics.Color.BLACK);
        }

        // The catch covers only the registration of the listeners below. If registration throws,
        // it logs the error and clears both adapters' cursors.
        try {

            searchImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar turns white while searching, so the settings icon is tinted
                    // black to stay visible. The suggestions list starts with the recent-search
                    // cursor.
                    titleView.setVisibility(View.GONE);
                    searchImageButton.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    cursorAdapterSuggestions.changeCursor(AppDatabaseManager.getInstance().getSettingsDao().getRecentSearches());
                    searchView.setSuggestionsAdapter(cursorAdapterSuggestions);
                    searchView.setIconified(false);
                    searchView.setQueryHint(getResources().getString(StringIds.search_apps));
                    showSearchBar();
                    settingsButton.setColorFilter(0xFF000000);
                    searchActive = true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Restores the title and releases both cursors. The drawer menu icon returns
                    // only in advance mode with a supported data type; every other case gets a
                    // back arrow. Returning true tells SearchView the listener has handled the
                    // close itself.
                    titleView.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    searchImageButton.setVisibility(View.VISIBLE);
                    cursorAdapterQueries.changeCursor(null);
                    cursorAdapterSuggestions.changeCursor(null);
                    if (AppCatalogUtils.isAdvanceModeEnabled()) {
                        if (AppDataTypeDescriptor.isSupportedType(appDataType)) {
                            showMenuButton();
                        } else {
                            showBackArrow();
                        }
                    } else {
                        showBackArrow();
                    }
                    toolbar.setBackgroundColor(getResources().getColor(ColorResources.ac_color_primary));
                    menuButton.setColorFilter(0xFFFFFFFF);
                    settingsButton.setColorFilter(0xFFFFFFFF);
                    searchActive = false;
                    return true;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty submissions are ignored but still return true, so the event is
                    // consumed.
                    if (!TextUtils.isEmpty(query)) {
                        query = query.trim();
                        // The trimmed query's matches are put on the adapter and read back from it
                        // as SearchContext entries. They are passed with type code 15 to the
                        // results screen, together with the raw query in SEARCH_BUNDLE.
                        cursorAdapterQueries.changeCursor(AppDatabaseManager.getInstance().getCursorDao().searchApps(query));
                        searchView.setSuggestionsAdapter(cursorAdapterQueries);
                        Cursor query1 = searchView.getSuggestionsAdapter().getCursor();
                        SearchContext[] searchContexts = cursorToContexts(query1);
                        AppDataTypeDescriptor dataType = new AppDataTypeDescriptor(getString(StringIds.search_results), 15, searchContexts);
                        Intent intent = AppListActivity.createIntent(AppCatalogBaseActivity.this, dataType);

                        // passing key word in bundle
                        Bundle searchBundle = new Bundle();
                        searchBundle.putString("SEARCH_QUERY", query);
                        intent.putExtra("SEARCH_BUNDLE", searchBundle);
                        AppDatabaseManager.getInstance().getSettingsDao().addRecentSearch(query);

                        // The contexts are already copied out, so the cursor is released before
                        // the search is collapsed and the results screen starts.
                        cursorAdapterQueries.changeCursor(null);
                        closeSearch();
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // ignore changes within 100 ms of the previous one unless the text was cleared
                    if (System.currentTimeMillis() - lastQueryTime >= 100 || TextUtils.isEmpty(newText)) {
                        newText = newText.trim();
                        lastQueryTime = System.currentTimeMillis();

                        // An empty query shows recent searches. The cursor is set to null first,
                        // which closes the previous one.
                        if (TextUtils.isEmpty(newText)) {
                            cursorAdapterSuggestions.changeCursor(null);
                            cursorAdapterSuggestions.changeCursor(AppDatabaseManager.getInstance().getSettingsDao().getRecentSearches());
                            searchView.setSuggestionsAdapter(cursorAdapterSuggestions);
                        } else if (!TextUtils.isEmpty(newText) && newText.length() >= 2) {
                            lastSearchedString = newText;
                            cursorAdapterQueries.changeCursor(AppDatabaseManager.getInstance().getCursorDao().searchApps(newText));
                            searchView.setSuggestionsAdapter(cursorAdapterQueries);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (IllegalStateException e) {
            Logger3.error(TAG2, e, "Cursor error in search queries");
            cursorAdapterQueries.changeCursor(null);
            cursorAdapterSuggestions.changeCursor(null);
        }
    }

    /**
     * Returns null for a null or empty cursor; otherwise one entry per row, in cursor order.
     * isBundle is true only when the column holds 1. The cursor is left past its last row.
     */
    private SearchContext[] cursorToContexts(Cursor cursor) {
        SearchContext[] searchContexts = null;
        if (cursor != null && cursor.getCount() > 0) {
            searchContexts = new SearchContext[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(cursor.getColumnIndex("appServerId"));
                int val = cursor.getInt(cursor.getColumnIndex("isBundle"));
                boolean isBundle = val == 1;
                searchContexts[i] = new SearchContext(id, isBundle);
                cursor.moveToNext();
            }
        }
        return searchContexts;
    }

    protected abstract int getSelectedNavItem();

    protected abstract String getCategory();

    @Override
    protected void onResume() {
        super.onResume();
        updateNavSelection(getSelectedNavItem());
        loadAppData(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeSearch();
    }

    @Override
    public void onRefresh() {
        if (RatingFormatter.checkConnection(true)) {
            loadAppData(true);
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void loadAppData(boolean forceRefresh) {
        // The category and list type come from the subclass. The same refreshHandler that loadData
        // may have attached is reused.
        dataLoader = RequestManager.getInstance().request(getListType(), getCategory(), forceRefresh, refreshHandler);
    }

    protected abstract int getListType();

    /**
     * The drawer image uses the bitmap from ContainerItem.lookupBitmap and falls back to the
     * bundled drawable when that returns null. The launcher image opens the launcher intent and
     * finishes this screen.
     */
    private void setupNavigationDrawer() {

        ImageView navBG = (ImageView) findViewById(ViewIds.nav_drawer_image);
        Bitmap navBgBitmap = ContainerItem.lookupBitmap("androidAppCatalogDrawer");
        if (navBgBitmap == null) {
            navBgBitmap = BitmapFactory.decodeResource(getResources(), DrawableResources.ac_drawer_bg);
        }
        navBG.setImageBitmap(navBgBitmap);

        ImageView launcher = (ImageView) findViewById(ViewIds.maas_launcher_image);
        launcher.setImageBitmap(BitmapFactory.decodeResource(getResources(), DrawableResources.navigator_launcher));
        launcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = EnrollmentHelper.getLauncherIntent();
                startActivity(intent);
                finish();
            }
        });

        TextView userEmail = (TextView) findViewById(ViewIds.nav_drawer_user_email);
        String userEmailStr = ContainerContext.getInstance().getAuthHandler().getUserEmail();
        userEmail.setText(userEmailStr);

        // The welcome row is created only for a non-null, non-empty message. Its dot is shown only
        // while AppCatalogUtils.isShowWelcomeMessage is true.
        String welcomeText = ContainerItem.getLauncherBackgroundType("welcomeMsgForAndroidAppCatalog");
        if (welcomeText != null && !welcomeText.isEmpty()) {
            WelcomeDrawerItem w = new WelcomeDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_whats_new, welcomeText);
            if (AppCatalogUtils.isShowWelcomeMessage()) {
                findViewById(ViewIds.notify_circle_announcement).setVisibility(View.VISIBLE);
            }
            w.setVisibility2(View.VISIBLE);
        }

        DatabaseManager databaseManager = AppDatabaseManager.getInstance();
        homeItem = new HomeDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_home);
        appsItem = new AppTabsDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_apps);
        myAppsItem = new MyAppsDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_my_apps);
        settingsItem = new SettingsDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_settings);

        featuredItem = new FeaturedDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_featured);
        // Featured is shown if there are either featured apps or featured bundles; Bundles is
        // shown only when any bundle exists.
        boolean hasFeaturedApps = databaseManager.getAppDao().hasFeaturedApps() || databaseManager.getAppInstallDao().hasFeaturedBundles();
        if (hasFeaturedApps) {
            featuredItem.setVisibility2(View.VISIBLE);
        } else {
            featuredItem.setVisibility2(View.GONE);
        }

        bundlesItem = new BundlesDrawerItem(this, drawerLayout, ViewIds.nav_drawer_item_bundles);
        if (databaseManager.getAppInstallDao().hasBundles()) {
            bundlesItem.setVisibility2(View.VISIBLE);
        } else {
            bundlesItem.setVisibility2(View.GONE);
        }
    }

    /**
     * Does nothing outside advance mode, where the drawer rows are never built.
     */
    protected void updateNavSelection(int item) {
        if (!AppCatalogUtils.isAdvanceModeEnabled()) {
            return;
        }

        // In advance mode a null homeItem means setupNavigationDrawer has not run for this
        // instance, so it is built now, before the rows are used below.
        if (homeItem == null) {
            Logger3.info(TAG2, "in advance mode navmenu is not set up.. Setting again");
            setupNavigationDrawer();
        }

        Resources r = getResources();
        // Every row is reset to white and then only the selected row is set to gray. A value
        // outside 0 to 5, such as -1, leaves all rows white.
        selectedNavItem = item;
        int color = r.getColor(ColorResources.gray);
        int color2 = r.getColor(ColorResources.white);
        homeItem.setBackgroundColor(color2);
        featuredItem.setBackgroundColor(color2);
        appsItem.setBackgroundColor(color2);
        bundlesItem.setBackgroundColor(color2);
        myAppsItem.setBackgroundColor(color2);
        settingsItem.setBackgroundColor(color2);

        switch (item) {
            case 0:
                homeItem.setBackgroundColor(color);
                break;
            case 1:
                featuredItem.setBackgroundColor(color);
                break;
            case 2:
                appsItem.setBackgroundColor(color);
                break;
            case 3:
                bundlesItem.setBackgroundColor(color);
                break;
            case 4:
                myAppsItem.setBackgroundColor(color);
                break;
            case 5:
                settingsItem.setBackgroundColor(color);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then an active search, and only then leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(navView)) {
            drawerLayout.closeDrawers();
        } else if (searchActive) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    public void setTitleText(String titleStr) {
        titleView.setText(titleStr);
    }

    /**
     * The arrow calls finishScreen, which subclasses can override to change what leaving means.
     */
    protected void showBackArrow() {
        menuButton.setImageResource(DrawableResources.ac_arrow_back_white_24dp);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    protected void finishScreen() {
        finish();
    }

    /**
     * While searching, the toolbar is white and the arrow is tinted black. The arrow closes the
     * search instead of finishing the screen; the search close listener restores the normal look.
     */
    private void showSearchBar() {
        toolbar.setBackgroundColor(0xFFFFFFFF);
        menuButton.setImageResource(DrawableResources.ac_arrow_back_white_24dp);
        menuButton.setColorFilter(0xFF000000);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    /**
     * Shows the drawer's menu icon, which opens the drawer from the left. The notification dot
     * appears while AppCatalogUtils.isShowWelcomeMessage is true.
     */
    public void showMenuButton() {
        menuButton.setImageResource(DrawableResources.ac_menu_white_24dp);
        if (AppCatalogUtils.isShowWelcomeMessage()) {
            findViewById(ViewIds.notify_circle).setVisibility(View.VISIBLE);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * For subclasses that create their refresh layout after onCreate. The new layout is also
     * handed to the existing handler, so a request in progress updates it.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipe) {
        this.swipeRefreshLayout = swipe;
        if (refreshHandler != null) {
            refreshHandler.setRefreshLayout(swipe);
        }
    }
}
