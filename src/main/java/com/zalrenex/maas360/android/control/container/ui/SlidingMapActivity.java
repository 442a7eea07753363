/*
 * Sets up a map screen that hides its contents from capture and, when the sliding feature is
 * enabled, attaches the container menu as the panel behind the content. The menu's behind offset
 * is sized from a resource percentage of the screen width.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;

import unnamed.AuthSessionHelper;
import unnamed.ContainerAuthManager;
import unnamed.DimenRes;
import unnamed.EnrollmentHelper;
import unnamed.IntegerResources;
import unnamed.LayoutResources3;
import unnamed.Logger3;
import unnamed.ViewIds2;

public class SlidingMapActivity extends com.slidingmenu.lib.app.SlidingMapActivity {

    private static final String loggerName = SlidingMapActivity.class.getSimpleName();
    private ContainerFragment containerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is reset before the superclass onCreate runs.
        ContainerAuthManager.onlineAuthInvalid = false;
        super.onCreate(savedInstanceState);

        // Marks the window secure before any content is shown.
        EnrollmentHelper.enableSecureWindow(this);

        if (isSlidingFeatureEnabled()) {
            setBehindContentView(LayoutResources3.container_frame);

            // customize the SlidingMenu
            containerFragment = (ContainerFragment) AuthSessionHelper.getFragmentManager()
                    .findFragmentById(ViewIds2.container_frame_fragment);
            if (containerFragment != null) {
                // The container menu fragment is set to finish on selection only when it is found.
                containerFragment.enableFinishOnSelect();
            }

            setSlidingActionBarEnabled(true);

            getSlidingMenu().setBehindScrollScale(0.25f);
            getSlidingMenu()
                    .setMenuMarginThresholdRes(DimenRes.sliding_menu_margin_threshold);

            // The integer resource is a whole percentage, e.g. 30 becomes 0.30; dividing by 100f
            // keeps the result fractional.
            float behindOffsetPercentage =
                    getResources().getInteger(
                            IntegerResources.sliding_menu_behind_offset_percentage) / 100f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float screenWidth = metrics.widthPixels;
            // On a screen 1080 px wide with 0.30, the menu leaves 324 px of content visible.
            int behindOffset = Math.round(screenWidth * behindOffsetPercentage);

            getSlidingMenu().setBehindOffset(behindOffset);
        } else {
            Logger3.debug(loggerName, "Disabling menu slidability");
        }
    }

    /**
     * Always returns false.
     */
    public boolean isRouteDisplayed() {
        return false;
    }
}
