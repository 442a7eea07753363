/*
 * Settings screen that shows a toolbar with a back arrow and hosts the settings fragment in its
 * content holder. It registers a broadcast receiver for the stop action in onCreate and removes it
 * in onDestroy, so the receiver listens for as long as the activity exists, including while it is
 * paused.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import unnamed.AppCatalogSettingsFragment;
import unnamed.AppCatalogStopReceiver;
import unnamed.ClipboardGuardActivity;
import unnamed.DrawableResources;
import unnamed.LayoutResources2;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Activity hosting the app catalog settings.
 */
public class AppCatalogSettingsActivity extends ClipboardGuardActivity {

    private AppCatalogStopReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources2.activity_app_catalog_settings);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringIds.title_settings);
        toolbar.setNavigationIcon(DrawableResources.ac_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fm = getFragmentManager();
        String settingsFragmentTag = "appCatalogSettings";
        // Reusing the fragment found by tag keeps the instance the fragment manager restored after
        // a recreation instead of adding a second one; replace then puts that fragment, or a new
        // one, into the holder.
        Fragment fragment = fm.findFragmentByTag(settingsFragmentTag);
        if(fragment == null) {
            fragment = new AppCatalogSettingsFragment();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.settings_content_holder, fragment, settingsFragmentTag);
        transaction.commit();

        IntentFilter close = new IntentFilter();
        close.addAction("INTENT_ACTION_STOP_APPCATALOG");

        receiver = new AppCatalogStopReceiver(AppCatalogSettingsActivity.this);
        registerReceiver(receiver, close);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; skipping it would leak the receiver
        // past the activity's life.
        unregisterReceiver(receiver);
    }
}
