/*
 * Shows two tabs in a TabHost and fills the content area of the selected tab with a child fragment
 * through a FragmentTransaction. The index in currentTab ties the methods together: onCreateView
 * restores it from the saved bundle, builds the tabs and shows that tab; onTabChanged updates it
 * on each switch; the refresh menu item uses it to choose which child fragment to reload;
 * onSaveInstanceState writes it back. The tab ids "OOC" and "Enforced Policies" also serve as
 * fragment tags, so they must match in every method that uses them.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * This Fragment displays tabs on top and page contents below
 */
public class SettingsTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	public static final String TAG = SettingsTabsFragment.class.getSimpleName();
	
    /**
     * Values other than 0 or 1 match no branch in selectCurrentTab or onOptionsItemSelected, so
     * nothing would be shown or reloaded.
     */
    private int currentTab = 0;  //Values are 0 = OOC tab, 1 - EnforcedSettings Tab
    
    private TabHost tabHost;
    /**
     * Kept from onCreate so that onPrepareOptionsMenu can reach the menu inflater.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Required to store which tab is selected during screen orientation changes.
        if(savedInstanceState != null)
            currentTab = savedInstanceState.getInt("curTab", 0);

        View view = inflater.inflate(LayoutIds.fragment_tabs, null);
        tabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // setupTabs must run before selectCurrentTab, because setCurrentTab can only select a tab
        // that has already been added.
        if (!isDetached()) {
            setupTabs();
            selectCurrentTab();
        }
        // Without this, the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    private void selectCurrentTab() {
        tabHost.setCurrentTab(currentTab);
        tabHost.getTabWidget().focusCurrentTab(currentTab);

        // The content is placed here directly rather than left to onTabChanged, so the restored
        // tab gets its fragment even if no tab change is reported.
        if(currentTab == 0) {
            showTabContent("OOC", ViewIds3.comp_tab_1);
        } else if(currentTab == 1) {
            showTabContent("Enforced Policies", ViewIds3.comp_tab_2);
        }
    }

    private void setupTabs() {
        tabHost.setup();
        tabHost.addTab(createTabSpec("OOC",
        		getString(R.string.ooc_reasons), ViewIds3.comp_tab_1));

        tabHost.addTab(createTabSpec("Enforced Policies",
        		getString(R.string.enforced_policies), ViewIds3.comp_tab_2));
        // The listener is registered only after both tabs are added.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Builds a tab whose indicator shows the given title.
     */
    private TabHost.TabSpec createTabSpec(String tabId, String title, int contentId) {
    	TabHost.TabSpec specs = tabHost.newTabSpec(tabId);

    	ViewGroup tabIndicatorView = (ViewGroup)LayoutInflater.from(getActivity()).
    			inflate(LayoutIds.tab_indicator_layout, null);

    	// The indicator layout's first child must be a TextView, or this cast fails.
    	TextView indicatorTextView = (TextView)tabIndicatorView.getChildAt(0);
        indicatorTextView.setText(title);
        specs.setIndicator(tabIndicatorView);
        specs.setContent(contentId);
        return specs;
    }

	@Override
	public void onTabChanged(String tabId) {
		if ("OOC".equals(tabId)) {
            currentTab = 0;
            showTabContent(tabId, ViewIds3.comp_tab_1);
        } else if("Enforced Policies".equals(tabId)) {
        	currentTab = 1;
        	showTabContent(tabId, ViewIds3.comp_tab_2);
        }
	}
	
	/**
	 * Shows content of a tab
	 */
	private void showTabContent(String tabId, int contentId) {
        // Failures while committing the transaction are logged, and the tab is left without
        // content.
        try {
            if ("OOC".equals(tabId)) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                 OutOfComplianceFragment outOfComplianceFragment =
                        new OutOfComplianceFragment();

                 // Each call builds a fresh fragment. The tag lets onOptionsItemSelected find it
                 // later.
                 fragmentTransaction.replace(contentId,
                		 	outOfComplianceFragment, tabId);
                 fragmentTransaction.commit();
            } else if("Enforced Policies".equals(tabId)) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                 ComplianceSettingsFragment complianceSettingsFragment =
                        new ComplianceSettingsFragment();
                 fragmentTransaction.replace(contentId, complianceSettingsFragment, tabId);
                 fragmentTransaction.commit();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while updating tabs");
        }
	}
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu runs each time the menu is prepared, so this check keeps the
        // refresh item from being added twice.
        if (menu.findItem(ViewIds3.action_refresh) == null) {
            this.activity.getMenuInflater().inflate(MenuIds.refresh_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds3.action_refresh) {
            // The lookup depends on showTabContent having committed a fragment under the same tag.
            if(currentTab == 0) {
                ((OutOfComplianceFragment)getFragmentManager().
                        findFragmentByTag("OOC"))
                        .reload();
            } else if(currentTab == 1) {
                ((ComplianceSettingsFragment)getFragmentManager().
                        findFragmentByTag("Enforced Policies"))
                        .reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreateView.
        outState.putInt("curTab", currentTab);
    }
}
