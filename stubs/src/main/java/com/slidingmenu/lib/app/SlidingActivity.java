// Stand-in for the SlidingMenu library's activity base (com.slidingmenu.lib.app), which no
// registry serves: an Activity that holds a SlidingMenu with a behind view over its content.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResId) {
        setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    /**
     * This can be called at any time, or never. The library's activity helper throws
     * IllegalStateException after onCreate when no behind view was set.
     */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
        getSlidingMenu().attachToActivity(this);
    }

    public void setSlidingEnabled(boolean enabled) {
        getSlidingMenu().setSlidingEnabled(enabled);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showMenu() {
        getSlidingMenu().show();
    }

    public void showContent() {
        getSlidingMenu().hide();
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
