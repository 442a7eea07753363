/*
 * Pager over the screenshot URLs passed in the launching intent, opened at the requested position.
 * It listens for INTENT_ACTION_STOP_APPCATALOG through a ScreenshotsCloseReceiver while it exists.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import unnamed.AppPagerAdapter;
import unnamed.ClipboardGuardActivity;
import unnamed.LayoutResources2;
import unnamed.ScreenshotsCloseReceiver;
import unnamed.ViewIds;

/**
 * Activity to display screenshots of an app.
 */
public class AppScreenshotsActivity extends ClipboardGuardActivity {

    private ScreenshotsCloseReceiver receiver;

    public AppScreenshotsActivity() {
        receiver = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources2.activity_screenshots);

        Intent icicle = getIntent();
        // Get the screenshot URLs
        Bundle extras = icicle.getExtras();
        // The extras must contain screenshot_urls; curr_pos falls back to 0, the first image.
        ArrayList<String> imageUrls = extras.getStringArrayList("screenshot_urls");
        int currPos = extras.getInt("curr_pos", 0);

        ViewPager screenshotsPager = (ViewPager)findViewById(ViewIds.screenshotsViewPager);
        AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager(), imageUrls);
        screenshotsPager.setAdapter(adapter);
        // Setting the item after the adapter is attached makes the pager open on that page.
        screenshotsPager.setCurrentItem(currPos);

        IntentFilter close = new IntentFilter();
        close.addAction("INTENT_ACTION_STOP_APPCATALOG");

        // The receiver is registered in onCreate and unregistered in onDestroy, so its lifetime
        // matches this instance.
        receiver = new ScreenshotsCloseReceiver(AppScreenshotsActivity.this);
        registerReceiver(receiver, close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
