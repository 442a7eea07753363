// Stand-in for the SlidingMenu library's map activity base (com.slidingmenu.lib.app), which no
// registry serves: a Maps v1 MapActivity that holds a SlidingMenu with a behind view over its
// content. A screen calls disableSliding before onCreate to go without the menu.
package com.slidingmenu.lib.app;

import android.view.View;

import com.google.android.maps.MapActivity;
import com.slidingmenu.lib.SlidingMenu;

public abstract class SlidingMapActivity extends MapActivity {

    private SlidingMenu slidingMenu;
    private boolean slidingFeatureEnabled = true;
    private boolean slidingActionBarEnabled;

    public void disableSliding() {
        slidingFeatureEnabled = false;
    }

    public boolean isSlidingFeatureEnabled() {
        return slidingFeatureEnabled;
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setSlidingEnabled(slidingFeatureEnabled);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResId) {
        setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
        getSlidingMenu().attachToActivity(this);
    }

    /** Whether the menu slides with the action bar; the stand-in always lays it below the bar. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        slidingActionBarEnabled = enabled;
    }

    public boolean isSlidingActionBarEnabled() {
        return slidingActionBarEnabled;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (slidingMenu != null && slidingMenu.getMenu() != null) {
            slidingMenu.attachToActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.hide();
        } else {
            super.onBackPressed();
        }
    }
}
