/*
 * Builds the catalog home screen: a table of shortcut chips, up to three featured banners and
 * three small card rows for new/updated, popular and workplace apps. Each heading opens a full
 * AppListActivity for its list type. Every resume starts a HomeDataTask on the thread pool with
 * this activity. The onApps callbacks post through the handler created in onCreate, so views
 * change on the main thread. While resumed, the activity is registered with ProgressRouter under
 * type 10. It reloads on data-change and list-cleared events, and it cancels an unfinished load
 * task when destroyed.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.views.BannerView;
import com.zalrenex.maas360.android.appcatalog.ui.views.CardGridItem;
import com.zalrenex.maas360.android.appcatalog.ui.views.DynamicTableLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabaseManager;
import unnamed.AppListCallback;
import unnamed.AppListListener;
import unnamed.AppCatalogBaseActivity;
import unnamed.CatalogItem;
import unnamed.ChipView;
import unnamed.ColorResources;
import unnamed.DrawableResources;
import unnamed.HomeDataTask;
import unnamed.IntegerResources;
import unnamed.LayoutResources2;
import unnamed.Logger3;
import unnamed.ProgressRouter;
import unnamed.RatingFormatter;
import unnamed.RippleDrawables;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Home screen of the App Catalog.
 */

public class HomeAppCatalogActivity extends AppCatalogBaseActivity implements
    AppListListener, AppListCallback {
  private static final String TAG = HomeAppCatalogActivity.class
      .getSimpleName();
  private RelativeLayout popularHeading;
  private RelativeLayout newUpdatedHeading;
  private RelativeLayout workplaceHeading;
  private HomeDataTask loadTask;
  private Handler handler;
  /**
   * Holds this activity so that listeners and card views created later can use it as a Context.
   */
  Context context;
  private DynamicTableLayout newUpdatedTable;
  private DynamicTableLayout popularTable;
  private DynamicTableLayout workplaceTable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setTitleText(RatingFormatter.getCatalogTitle(this));

    showMenuButton();
    initSearch();
    popularHeading = (RelativeLayout) findViewById(ViewIds.popular_apps_heading_layout);
    newUpdatedHeading = (RelativeLayout) findViewById(ViewIds.new_updated_heading_layout);
    workplaceHeading = (RelativeLayout) findViewById(ViewIds.workplace_apps_heading_layout);

    final Resources res = getResources();
    popularHeading.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each heading passes its own list type to AppListActivity: 8 for popular, 7 for
        // new/updated and 4 for workplace.
        Intent i = AppListActivity.createIntent(context,
            res.getString(StringIds.title_popular), 8);
        startActivity(i);

      }
    });

    newUpdatedHeading.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = AppListActivity.createIntent(context,
            res.getString(StringIds.title_new_updated),
            7);
        startActivity(i);

      }
    });

    workplaceHeading.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = AppListActivity.createIntent(context,
            res.getString(StringIds.title_workplace),
            4);
        startActivity(i);

      }
    });

    newUpdatedTable = (DynamicTableLayout) findViewById(ViewIds.new_updated_apps);
    popularTable = (DynamicTableLayout) findViewById(ViewIds.popular_apps);
    workplaceTable = (DynamicTableLayout) findViewById(ViewIds.workplace_apps);
    appDataType = new AppDataTypeDescriptor(
        RatingFormatter.getCatalogTitle(this), 10);

    // Get current Handler object associated with main Looper
    handler = new Handler();
  }

  /**
   * Builds two to four chips in this order: Bundles (only if bundles exist), Apps (always; opens
   * the tab screen), Featured (conditional) and My Apps (always). They are laid out in two columns
   * with 8-unit spacing. loadData calls this again after clearing the table, so the chips are
   * never doubled.
   */
  private void initSearch() {
    List<View> chipViews = new ArrayList<>();
    final Resources res = getResources();

    if (AppDatabaseManager.getInstance().getAppInstallDao().hasBundles()) {
      ChipView bundles = new ChipView(this, StringIds.title_bundles,
          DrawableResources.ac_bundles_white_24dp,
          RippleDrawables.createButtonDrawable(ColorResources.light_blue_600));
      bundles.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = AppListActivity.createIntent(HomeAppCatalogActivity.this,
              res.getString(StringIds.title_bundles), 12);
          startActivity(i);
        }
      });
      chipViews.add(bundles);
    }

    ChipView allapps = new ChipView(this, StringIds.title_apps,
        DrawableResources.ac_apps_white_24dp,
        RippleDrawables.createButtonDrawable(ColorResources.green_600));
    allapps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(HomeAppCatalogActivity.this, AppTabsActivity.class);
        startActivity(i);
      }
    });
    chipViews.add(allapps);

    // The Featured chip is also shown when the app database is empty, not only when featured apps
    // exist.
    if (AppDatabaseManager.getInstance().getAppDao().isDatabaseEmpty()
        || AppDatabaseManager.getInstance().getAppInstallDao().hasFeaturedApps()) {
      ChipView featuredApps = new ChipView(this, StringIds.title_featured,
          DrawableResources.ac_featured_white_24dp,
          RippleDrawables.createButtonDrawable(ColorResources.red_600));
      featuredApps.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = AppListActivity.createIntent(HomeAppCatalogActivity.this,
              res.getString(StringIds.title_featured), 9);
          startActivity(i);
        }
      });
      chipViews.add(featuredApps);
    }

    ChipView myApps = new ChipView(this, StringIds.title_my_apps,
        DrawableResources.ac_my_apps_white_24dp,
        RippleDrawables.createButtonDrawable(ColorResources.deep_purple_600));
    myApps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = AppListActivity.createIntent(HomeAppCatalogActivity.this,
            res.getString(StringIds.title_my_apps), 13);
        startActivity(i);
      }
    });
    chipViews.add(myApps);

    DynamicTableLayout chipsTable = (DynamicTableLayout) findViewById(ViewIds.home_chips);
    chipsTable.setColumns(2);
    chipsTable.setSpacing(8, 8);
    chipsTable.populate(chipViews);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts a new HomeDataTask on each resume, so every section refreshes whenever the screen
    // comes back to the front.
    setupNavigationDrawer();
    // Type 10 matches the descriptor set up in onCreate, so this screen receives the router's
    // events for its own list type.
    ProgressRouter.getInstance().setListener(10, this);
    AppListActivity.onListCleared();
  }

  @Override
  protected void onPause() {
    super.onPause();
    ProgressRouter.getInstance().clearListener();
  }

  final void setupNavigationDrawer() {
    loadTask = new HomeDataTask(this);
    // Running on the thread pool executor lets the load run alongside other AsyncTasks instead of
    // waiting behind them on the default serial executor.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected int getContentLayout() {
    return LayoutResources2.activity_home;
  }

  @Override
  protected int getSelectedNavItem() {
    return 0;
  }

  @Override
  protected int getListType() {
    return 1;
  }

  @Override
  protected String getCategory() {
    return null;
  }

  @Override
  public void onAppsAdded(final List<CatalogItem> apps) {
    // Callbacks may arrive off the main thread, so view work is deferred through post2; the list
    // delivered here fills the featured banners.
    post2(new Runnable() {
      @Override
      public void run() {
        showFeaturedBanners(apps);
      }
    });

  }

  /**
   * Fills banners in order up to min(3, size). For example, two apps show banners 1 and 2 and hide
   * banner 3. An item whose featured name is shown gets that title and title mode on; otherwise
   * title mode is turned off.
   */
  public void showFeaturedBanners(List<CatalogItem> apps) {
    BannerView[] bvs = { (BannerView) findViewById(ViewIds.featured_banner_1),
        (BannerView) findViewById(ViewIds.featured_banner_2),
        (BannerView) findViewById(ViewIds.featured_banner_3) };

    if (apps.size() > 0) {
      int i = 0;
      while (i < 3 && i < apps.size()) {
        bvs[i].setAppDisplayParam(apps.get(i));
        if (apps.get(i).isFeaturedNameShown()) {
          bvs[i].setTitle(apps.get(i).getFeaturedName());
          bvs[i].setTitleMode(true);
        } else {
          bvs[i].setTitleMode(false);
        }
        bvs[i].setImage(apps.get(i).getFeaturedImageUrl());
        bvs[i].setVisibility(View.VISIBLE);
        i++;
      }

      // Starts at the first unused index, so only banners left without an app are hidden.
      for (int j = i; j < 3; j++) {
        bvs[j].setVisibility(View.GONE);
      }

    } else {
      // An empty list hides all three banners.
      bvs[0].setVisibility(View.GONE);
      bvs[1].setVisibility(View.GONE);
      bvs[2].setVisibility(View.GONE);
    }
  }

  @Override
  public void onAppsUpdated(final List<CatalogItem> apps) {
    // The list delivered here fills the new/updated row.
    post2(new Runnable() {
      @Override
      public void run() {
        showNewUpdatedApps(apps);
      }
    });

  }

  /**
   * Rebuilds the row from scratch: old cards are removed, and at most span cards are made, span
   * being the small-grid resource integer. Column count equals span, so the cards form one row;
   * with span 3 and five apps, only the first three appear. An empty list hides the heading and
   * leaves the table empty.
   */
  public void showNewUpdatedApps(List<CatalogItem> apps) {
    newUpdatedTable.removeAllViews();
    List<View> cards = new ArrayList<View>();

    if (apps.size() > 0) {
      newUpdatedHeading.setVisibility(View.VISIBLE);
      int span = getResources().getInteger(IntegerResources.span_grid_card_small);
      for (int i = 0; i < span && i < apps.size(); i++) {
        CardGridItem app = new CardGridItem(context);
        app.setAppParams(apps.get(i));
        cards.add(app);
      }
      newUpdatedTable.setSpacing(8, 0);
      newUpdatedTable.setColumns(span);

      newUpdatedTable.populate(cards);

    } else {
      newUpdatedHeading.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAppsRemoved(final List<CatalogItem> apps) {
    // The list delivered here fills the workplace row.
    post2(new Runnable() {
      @Override
      public void run() {
        showWorkplaceApps(apps);
      }
    });

  }

  /**
   * Works the same way as showNewUpdatedApps, with the workplace table and heading.
   */
  public void showWorkplaceApps(List<CatalogItem> apps) {
    workplaceTable.removeAllViews();
    List<View> cards = new ArrayList<View>();

    if (apps.size() > 0) {
      workplaceHeading.setVisibility(View.VISIBLE);
      int span = getResources().getInteger(IntegerResources.span_grid_card_small);
      for (int i = 0; i < span && i < apps.size(); i++) {

        CardGridItem app = new CardGridItem(context);
        app.setAppParams(apps.get(i));
        cards.add(app);

      }
      workplaceTable.setSpacing(8, 0);
      workplaceTable.setColumns(span);
      workplaceTable.populate(cards);

    } else {
      workplaceHeading.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAppsRefreshed(final List<CatalogItem> apps) {
    // The list delivered here fills the popular row.
    post2(new Runnable() {
      @Override
      public void run() {
        showPopularApps(apps);
      }
    });

  }

  /**
   * Works the same way as the other card rows, with the popular table and heading; here the old
   * cards are removed after the list is allocated.
   */
  public void showPopularApps(List<CatalogItem> apps) {
    List<View> cards = new ArrayList<View>();
    popularTable.removeAllViews();

    if (apps.size() > 0) {
      popularHeading.setVisibility(View.VISIBLE);
      int i = 0;
      int span = getResources().getInteger(IntegerResources.span_grid_card_small);

      for (; i < span && i < apps.size(); i++) {
        CardGridItem app = new CardGridItem(context);
        app.setAppParams(apps.get(i));
        cards.add(app);
      }

      popularTable.setSpacing(8, 0);
      popularTable.setColumns(span);
      popularTable.populate(cards);
    } else {
      popularHeading.setVisibility(View.GONE);
    }
  }



  @Override
  public void onListCleared() {
    post2(new Runnable() {
      @Override
      public void run() {
        loadData();
      }
    });
  }

  public void loadData() {
    DynamicTableLayout chipsTable = (DynamicTableLayout) findViewById(ViewIds.home_chips);
    // The old chips are cleared first because initSearch appends a new set to this table.
    chipsTable.removeAllViews();
    initSearch();
    setupDrawerWithoutClose();
  }

  @Override
  public void onDataChanged(String message) {
    // The reload is posted to the main looper, so the new HomeDataTask is started from the UI
    // thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        setupNavigationDrawer();
      }
    });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels any unfinished data load so it does not keep running after the activity is gone.
    showSearchBar();
  }

  /**
   * A task that is not yet finished is cancelled with interruption and then dropped. Any exception
   * is logged, and the reference is cleared anyway.
   */
  private void showSearchBar() {
    try {
      if (loadTask != null) {
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
          loadTask.cancel(true);
          Logger3.debug(TAG, "Interrupted existing data load task");
        }
        loadTask = null;
      }

    } catch (Exception e) {
      Logger3.debug(TAG, e, "Error cancelling task ");
      loadTask = null;
    }
  }

  /**
   * Runs the task on the handler created in onCreate, which is bound to the looper of the thread
   * that ran onCreate, the main thread.
   */
  public void post2(Runnable task) {
    handler.post(task);
  }
}
