/*
 * Shows a scrollable set of app-list tabs whose contents depend on database state: a categories
 * tab when categories are enabled, an apps tab that is always added, and a tab for each app status
 * found. setupTabs runs on create and on every new intent, rebuilding the descriptors and the
 * pager adapter and then selecting the apps tab. The currentTab field ties together tab selection,
 * the progress-router listener registered in onResume and cleared in onPause, and
 * refreshVisibleTabs, which onDataChanged posts to the main thread.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDao;
import unnamed.AppDatabaseManager;
import unnamed.AppListFragment;
import unnamed.AppListListener;
import unnamed.AppCatalogBaseActivity;
import unnamed.AppDataTypePagerAdapter;
import unnamed.ColorResources;
import unnamed.LayoutResources2;
import unnamed.Logger3;
import unnamed.ProgressRouter;
import unnamed.RatingFormatter;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Activity to handle app tabs.
 */

public class AppTabsActivity extends AppCatalogBaseActivity implements
    AppListListener {

  private static final String TAG = AppTabsActivity.class.getSimpleName();
  private AppDataTypePagerAdapter pagerAdapter;
  /**
   * Ordered the same way as the pager pages, so a tab position indexes directly into this list.
   */
  List<AppDataTypeDescriptor> tabDescriptors;
  /**
   * Pager position of the selected tab, used as an index into tabDescriptors when the activity
   * resumes.
   */
  int currentTab;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupTabs();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // The new intent is stored before rebuilding, so anything the rebuild reads through getIntent
    // sees the latest one.
    setIntent(intent);
    setupTabs();
    super.onNewIntent(intent);
  }

  private void setupTabs() {
    final ViewPager pager = (ViewPager) findViewById(ViewIds.app_list_view_pager);
    tabDescriptors = buildTabDescriptors();
    pagerAdapter = new AppDataTypePagerAdapter(getSupportFragmentManager(), tabDescriptors);
    final TabLayout tabs = (TabLayout) findViewById(ViewIds.toolbar_tabs);
    tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
    tabs.setSelectedTabIndicatorColor(getResources().getColor(ColorResources.white));
    Resources res = getResources();
    setTitleText(res.getString(StringIds.title_apps));
    showMenuButton();
    appDataType = new AppDataTypeDescriptor(res.getString(StringIds.title_apps), 0);

    pager.setAdapter(pagerAdapter);
    if (pagerAdapter.getCount() > 0) {
      tabs.setupWithViewPager(pager);
      // The categories tab (type 14) is only ever placed first, which pushes the apps tab to
      // position 1. For example, descriptors [14, 0, 2] select position 1, while [0, 1] select
      // position 0.
      int appsTab = tabDescriptors.get(0).getType() == 14 ? 1 : 0;
      pager.setCurrentItem(appsTab);
      currentTab = appsTab;
    }

    tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        pager.setCurrentItem(currentTab);
        // Progress updates are routed only for the type of the tab being shown, so the listener
        // moves whenever the selection changes.
        ProgressRouter.getInstance()
            .setListener(tabDescriptors.get(tab.getPosition()).getType(),
                AppTabsActivity.this);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting only re-syncs the index; the router listener is left as it is.
        currentTab = tab.getPosition();
      }
    });

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is cleared in onPause, so it has to be registered again here for the current
    // tab before the visible pages reload.
    ProgressRouter.getInstance()
        .setListener(tabDescriptors.get(currentTab).getType(),
            AppTabsActivity.this);
    refreshVisibleTabs();
  }



  @Override
  protected void onPause() {
    super.onPause();
    ProgressRouter.getInstance().clearListener();

  }

  @Override
  protected int getContentLayout() {
    return LayoutResources2.activity_app_tab_list;
  }

  @Override
  protected int getSelectedNavItem() {
    return 2;
  }

  @Override
  protected int getListType() {
    return 1;
  }

  @Override
  protected String getCategory() {
    return null;
  }

  /**
   * Tabs are appended in a fixed order. App status 0 maps to type 2, status 1 to type 1 and status
   * 2 to type 3. With categories off and only statuses 0 and 2 present, the resulting types are
   * [0, 2, 3].
   */
  private List<AppDataTypeDescriptor> buildTabDescriptors() {
    List<AppDataTypeDescriptor> tabDescriptors = new ArrayList<>();
    final Resources res = getResources();

    if (AppDatabaseManager.getInstance().getConsentStore().isCategoriesEnabled()) {
      AppDataTypeDescriptor adt = new AppDataTypeDescriptor(
          res.getString(StringIds.title_categories), 14);
      adt.setFeatured(true);
      tabDescriptors.add(adt);
    } else {
      Logger3.debug(TAG, "Categories Tab not added to UI");
    }

    AppDao appDao = AppDatabaseManager.getInstance().getAppDao();

    tabDescriptors.add(new AppDataTypeDescriptor(
        res.getString(StringIds.title_apps), 0));
    if (appDao.hasAppStatus(0)) {
      tabDescriptors.add(new AppDataTypeDescriptor(
          RatingFormatter.getPrivateAppsTitle(), 2));
    } else {
      Logger3.debug(TAG, "CORPORATE Tab not added to UI");
    }

    if (appDao.hasAppStatus(1)) {
      tabDescriptors.add(new AppDataTypeDescriptor(
          res.getString(StringIds.title_play), 1));
    } else {
      Logger3.debug(TAG, "PLAY Tab not added to UI");
    }

    if (appDao.hasAppStatus(2)) {
      tabDescriptors.add(new AppDataTypeDescriptor(
          res.getString(StringIds.title_web_apps), 3));
    } else {
      Logger3.debug(TAG, "WebApp Tab not added to UI");
    }

    return tabDescriptors;
  }

  // Reloads the current tab and its neighbours, if their fragments exist.
  final void refreshVisibleTabs() {
    // The adapter is null after onDestroy, which turns a late refresh into a no-op.
    if (pagerAdapter != null) {
      AppListFragment fr = pagerAdapter.getCachedFragment(currentTab);
      if (fr != null) {
        fr.loadApps();
      }

      // The adjacent pages may already hold fragments, so they are reloaded as well to keep them
      // current when the user swipes to them.
      fr = pagerAdapter.getCachedFragment(currentTab - 1);
      if (fr != null) {
        fr.loadApps();
      }
      fr = pagerAdapter.getCachedFragment(currentTab + 1);
      if (fr != null) {
        fr.loadApps();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cached fragments are cleared before the references are dropped, which stops later refreshes
    // from reaching them.
    pagerAdapter.clearFragments();
    pagerAdapter = null;
    tabDescriptors = null;
  }

  @Override
  public void onDataChanged(String message) {
    // Posting to the main looper makes the fragments reload on the UI thread, whatever thread
    // delivers the change.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        refreshVisibleTabs();
      }
    });
  }

  @Override
  protected void showBackArrow() {
    super.showBackArrow();
    // When the back arrow is shown, the menu button closes this activity instead of performing its
    // usual action.
    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
