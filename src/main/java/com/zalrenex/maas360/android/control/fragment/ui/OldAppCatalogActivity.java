/*
 * Hosts the older app catalog screen. onCreate puts an icon and title on the action bar, using
 * branded values when they are stored, adds a holder layout, and on a fresh start places either
 * the tabs fragment or an app description fragment in the holder frame. A NAVIGATE_DIRECT intent
 * whose bundle sets NAVIGATE_TO_APP_DETAIL opens the description for that bundle's app. Any other
 * start shows the tabs. Back from a description swaps in a new tabs fragment, and the refresh item
 * schedules an immediate catalog fetch on AppCatalogSecureDBIntentHandler.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;

import java.util.Collections;

import unnamed.ContainerItem;
import unnamed.ControlBaseActivity;
import unnamed.DrawableResources;
import unnamed.ForceUpgradeManager;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.MenuIds;
import unnamed.StringResources;
import unnamed.ViewIds;
import unnamed.ViewIds3;

public class OldAppCatalogActivity extends ControlBaseActivity { 
	
	private static final String TAG = OldAppCatalogActivity.class.getSimpleName();
	/**
	 * Holds the EXTRA_FRAGMENT_BUNDLE of a direct-navigation intent; it stays null for any other
	 * action, which sends showInitialFragment to the tabs list.
	 */
	private Bundle fragmentBundle = null;

    @Override   
    public boolean isBackNavigationBlocked() {
        return true;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContainerId("container_apps");
		BitmapDrawable actionBarIcon = (BitmapDrawable) getResources().getDrawable(
                DrawableResources.ic_container_fragment_app_catalog);

		String actionBarName = getResources().getString(StringResources.container_title_application_catalog);
		
		// A stored branded shortcut name replaces the default catalog title; a null result keeps
		// the resource string.
		String customizedActionBarName = ContainerItem.getLauncherBackgroundType("brandedAndroidAppShortcutName");
		actionBarName = (customizedActionBarName == null ? actionBarName : customizedActionBarName);
		
		Bitmap customizedIcon = ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
		
		// The default drawable is replaced only when a branded bitmap is stored.
		if(customizedIcon != null) {
		    actionBarIcon = new BitmapDrawable(customizedIcon);
		}
	
		getActionBar().setIcon(actionBarIcon);
		getActionBar().setTitle(actionBarName);
	    addLayout(LayoutIds.maas_holder_layout);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    findViewById(ViewIds3.root_linear_layout).setVisibility(View.INVISIBLE);
	    
        // Only on a fresh creation: after recreation the fragment manager restores the fragment
        // already in the holder frame, and committing a new one would replace it.
        if (savedInstanceState == null) {
            showInitialFragment(getIntent());
        }
    }
	
    @Override
    protected void onStart() {
        super.onStart();
        ForceUpgradeManager.checkForceUpgrade();
    }
	
	private void showInitialFragment(Intent intent) {
	    if ("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT".equals(intent.getAction())) {
	        Logger3.info(TAG, "Navigating directly to Specific Section");
	        fragmentBundle = intent.getBundleExtra("EXTRA_FRAGMENT_BUNDLE");
	    }
	    setContainerId("container_apps");
	    // A missing NAVIGATE_TO_APP_DETAIL key reads as false, so only an explicit true opens the
	    // detail view.
	    if (fragmentBundle != null
	    		&& fragmentBundle.getBoolean("NAVIGATE_TO_APP_DETAIL", false)) {
	        
	        showAppDescription(fragmentBundle.getString("intent_app_id"), fragmentBundle);
	    } else {
	        FragmentTransaction transaction = getFragmentManager().beginTransaction();
	        OldAppTabsFragment appsFragment = new OldAppTabsFragment();
	        transaction.replace(ViewIds3.maas_holder_frame, appsFragment);
            transaction.commit();
	    }
	}
	
	/**
	 * With AUTO_INSTALL true, the caller's bundle itself becomes the fragment arguments, with the
	 * prompt flag set to false, and selectedAppId is not used. Otherwise a new bundle carries only
	 * the id, with both flags false. Example: {intent_app_id: a, AUTO_INSTALL: true} is passed on
	 * with extra_prompt_for_installation=false added.
	 */
	private void showAppDescription(String selectedAppId, Bundle extraInfo) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        OldAppDescFragment fragment = null;
        
        if (extraInfo != null && extraInfo.getBoolean("AUTO_INSTALL", false)) {
            fragment = new OldAppDescFragment();
            extraInfo.putBoolean("extra_prompt_for_installation", false);
            fragment.setArguments(extraInfo);
        } else {
            Bundle extras = new Bundle();
            fragment = new OldAppDescFragment();
            extras.putString("intent_app_id", selectedAppId);
            extras.putBoolean("AUTO_INSTALL", false);
            extras.putBoolean("extra_prompt_for_installation", false);
            fragment.setArguments(extras);
        }
        fragmentTransaction.replace(ViewIds3.maas_holder_frame, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            processed = true;
        } else {
            // Refresh starts the background fetch and still passes the item to the base class, so
            // the return value comes from super.
            if (item.getItemId() == ViewIds3.action_refresh) {
                canFinish();
            }
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }
	
	@Override
    public void onBackPressed() {
        // From a description, back rebuilds the tab list in the same frame instead of leaving the
        // activity. From any other fragment the default back handling runs.
        if (getFragmentManager().findFragmentById(ViewIds3.maas_holder_frame) instanceof OldAppDescFragment) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            OldAppTabsFragment appsFragment = new OldAppTabsFragment();
            transaction.replace(ViewIds3.maas_holder_frame, appsFragment);
            transaction.commit();
    	} else {
    		super.onBackPressed();
    	}
    } 
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Shows a processing toast, then schedules GET_APPS_BY_WEBSERVICE_ACTION with zero delay on
	 * AppCatalogSecureDBIntentHandler. The only extra is an apps.marker entry.
	 */
	public void canFinish() {
        Logger3.debug(TAG,"Scheduling an app webservice call from App Catalog ");
        Toast.makeText(getApplicationContext(), StringResources.processing, Toast.LENGTH_LONG).show();
        IntentLauncher.scheduleDelayedAction(getApplicationContext(), 0L,
 				"GET_APPS_BY_WEBSERVICE_ACTION", AppCatalogSecureDBIntentHandler.class,
 				Collections.singletonMap("apps.marker", ""));
	}
}
