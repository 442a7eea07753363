// Stand-in for the SlidingMenu library's menu view (com.slidingmenu.lib), which no registry serves.
// A plain panel laid over the activity's content from the left edge, leaving the behind offset
// uncovered; show, hide and toggle switch it on and off. No drag gestures or animation.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private View menu;
    private int behindOffset;
    private float behindScrollScale;
    private int menuMarginThreshold;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /** Lays the menu over the activity's content; setContentView drops it, so call it again after. */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && getParent() != content) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            content.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(View view) {
        removeAllViews();
        menu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        addView(view, params);
        menu.setClickable(true);
    }

    public View getMenu() {
        return menu;
    }

    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = pixels;
            menu.requestLayout();
        }
    }

    public int getBehindOffset() {
        return behindOffset;
    }

    /**
     * The scale is only stored here and read back by the getter. The library scrolls the behind
     * view by this fraction of the content's scroll, where 0 keeps it still and 1 moves it along;
     * this stub draws no scroll at all.
     */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public float getBehindScrollScale() {
        return behindScrollScale;
    }

    public void setMenuMarginThresholdRes(int resId) {
        menuMarginThreshold = getResources().getDimensionPixelSize(resId);
    }

    public int getMenuMarginThreshold() {
        return menuMarginThreshold;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (slidingEnabled && menu != null) {
            setVisibility(VISIBLE);
            bringToFront();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            hide();
        } else {
            show();
        }
    }
}
