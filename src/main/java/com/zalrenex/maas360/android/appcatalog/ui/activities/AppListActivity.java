/*
 * Screen that shows one app list, chosen by an AppDataTypeDescriptor in the launching intent, with
 * a list fragment, an optional search query, a settings or menu button, and back handling. A
 * static stack shared by every instance records the visited descriptors so that back can relaunch
 * the previous list; it is cleared when leaving a list of supported type. Between onResume and
 * onPause the activity is registered with ProgressRouter, so onDataChanged reloads the fragment.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;

import java.util.Stack;

import unnamed.AppCatalogBaseActivity;
import unnamed.AppCatalogUtils;
import unnamed.AppListFragment;
import unnamed.AppListListener;
import unnamed.LayoutResources2;
import unnamed.ProgressRouter;
import unnamed.ViewIds;

/**
 * Activity showing the list of apps described by an AppDataTypeDescriptor.
 */
public class AppListActivity extends AppCatalogBaseActivity implements AppListListener {

    private String fragmentTag = "attachedFragment";

    /**
     * Static, so it outlives individual activity instances; loadData keeps two adjacent entries
     * from having the same type.
     */
    private static Stack<AppDataTypeDescriptor> backStack = new Stack<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * Get the name for the descriptor
     *
     * @param desp The descriptor object
     * @return The name
     */
    private String getDescriptorName(AppDataTypeDescriptor desp) {
        return desp.getName();
    }

    /**
     * Reads the optional search query and the descriptor bundle, which must be present and shaped
     * as createIntent builds it. It then sets the title, records the descriptor and sets up the
     * header buttons.
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Check for any data passed and initialize the data structures
        Bundle b = intent.getBundleExtra("SEARCH_BUNDLE");
        String searchQuery = null;
        if (b != null) {
            searchQuery = b.getString("SEARCH_QUERY");
        }
        // Get the data to be contained in the list
        Bundle descpBundle = intent.getBundleExtra("DESCRIPTOR_BUNDLE_EXTRA");
        appDataType = descpBundle.getParcelable("list_desp");
        setTitleText(getDescriptorName(appDataType));


        loadData();

        // Outside advanced mode, a settings button and a back arrow appear; in advanced mode,
        // supported types get the menu button and all other types get a back arrow.
        if (!AppCatalogUtils.isAdvanceModeEnabled()) {
            settingsButton.setVisibility(View.VISIBLE);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the settings screen
                    Intent settingsIntent = new Intent(AppListActivity.this, AppCatalogSettingsActivity.class);
                    startActivity(settingsIntent);
                }
            });
            showBackArrow();
        } else {
            if (AppDataTypeDescriptor.isSupportedType(appDataType)) {
                showMenuButton();
            } else {
                // Show back arrow
                showBackArrow();
            }
        }

        // Attach the list fragment
        if (savedInstanceState == null) {
            // The fragment is added only when there is no saved state, which covers the first
            // creation and onNewIntent; after recreation, the FragmentManager restores the
            // existing fragment.
            AppListFragment fragment = AppListFragment.newInstance(appDataType);
            if (searchQuery != null) {
                fragment.getArguments().putString("SEARCH_QUERY", searchQuery);
            }
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_holder, fragment, fragmentTag).commit();
        }
    }

    /**
     * Pushes the descriptor unless the top entry has the same type. For example, with type 9 on
     * top, opening type 9 again adds nothing, while type 5 is pushed.
     */
    private void loadData() {
        if (backStack.isEmpty() || backStack.peek().getType() != appDataType.getType()) {
            backStack.push(appDataType);
        }
    }

    final void initSearch() {
        AppListFragment listFragment = (AppListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (listFragment != null) {
            listFragment.loadApps();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored first because init reads getIntent for its extras.
        setIntent(intent);
        init(null);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProgressRouter.getInstance().setListener(appDataType.getType(), this);
        initSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProgressRouter.getInstance().clearListener();
    }

    @Override
    protected int getContentLayout() {
        return LayoutResources2.activity_app_list;
    }

    @Override
    protected int getSelectedNavItem() {
        // Maps list types to navigation item positions: 12 to 3, 13 to 4, 9 to 1, and any other
        // type to -1.
        if (appDataType.getType() == 12) {
            return 3;
        } else if (appDataType.getType() == 13) {
            return 4;
        } else if (appDataType.getType() == 9) {
            return 1;
        } else {
            return -1;
        }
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
    public void onDataChanged(String dataType) {
        // Posting to the main looper runs the reload on the UI thread, whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initSearch();
            }
        });
    }

    @Override
    protected void showBackArrow() {
        super.showBackArrow();
        // The menu button then acts like back and runs the same navigation logic.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNavigationDrawer();
            }
        });
    }

    public static Intent createIntent(Context context, String name, int listType) {

        AppDataTypeDescriptor desp = new AppDataTypeDescriptor(name, listType);

        return createIntent(context, desp);
    }

    public static Intent createIntent(final Context context, final AppDataTypeDescriptor desp) {
        Intent intent = new Intent(context, AppListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("list_desp", desp);
        intent.putExtra("DESCRIPTOR_BUNDLE_EXTRA", bundle);
        return intent;
    }

    public static void onListCleared() {
        backStack.clear();
    }

    @Override
    public void onBackPressed() {
        if (!setupNavigationDrawer()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when it handled back itself, so onBackPressed skips the default. When it
     * finishes the activity it returns false, and the default back also runs.
     */
    final boolean setupNavigationDrawer() {
        boolean consumed = false;
        if (searchActive) {
            closeSearch();
            consumed = true;
        } else {
            // Leaving a supported list clears the whole history; the activity finishes unless the
            // drawer is open.
            if (AppDataTypeDescriptor.isSupportedType(appDataType)) {
                onListCleared();
                if (!drawerLayout.isDrawerOpen(navView)) {
                    finish();
                }
            } else {
                // Pops the current entry and the one before it, then relaunches that previous
                // list, whose init pushes it again: a stack of [A, B] becomes empty, then [A] once
                // A's list loads.
                if (backStack.size() >= 2) {
                    backStack.pop();
                    AppDataTypeDescriptor desp = backStack.pop();
                    startActivity(createIntent(this, desp));
                    consumed = true;
                } else {
                    finish();
                }
            }
        }
        return consumed;
    }
}
