/*
 * Grid-cell variant of AppCardView that supplies the grid layout and the small rating style. It
 * switches the inherited child views between a loaded card and a placeholder. Every inherited view
 * is null-checked, so the code does not fail on a layout that lacks one of them.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppCardView;
import unnamed.LayoutResources2;
import unnamed.StyleResIds;

public class CardGridItem extends AppCardView {

    public CardGridItem(Context context) {
        super(context);
    }

    public CardGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return LayoutResources2.custom_card_grid_item;
    }

    @Override
    protected int getRatingStyleId() {
        return StyleResIds.card_text_app_rating_small;
    }

    /**
     * statusView is not touched here, so it keeps whatever visibility it had, while
     * showPlaceholder hides it.
     */
    @Override
    protected void showContent() {
        if (bundleIcons != null) {
            bundleIcons.setVisibility(GONE);
        }

        if (categoryView != null) {
            categoryView.setVisibility(VISIBLE);
        }

        if (menuButtonLayout != null) {
            menuButtonLayout.setVisibility(VISIBLE);
        }

        if (ratingView != null) {
            ratingView.setVisibility(VISIBLE);
        }

        if (iconView != null) {
            iconView.setVisibility(VISIBLE);
        }

        // Reapplies the name view's existing params unchanged, which requests a new layout pass.
        // The cast throws if its params are not FrameLayout.LayoutParams.
        if (nameView != null) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams)nameView.getLayoutParams();
            nameView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void showPlaceholder() {
        if (iconView != null) {
            // INVISIBLE rather than GONE keeps the icon's space reserved, so the card does not
            // shrink while the placeholder is shown.
            iconView.setVisibility(INVISIBLE);
        }

        if (bundleIcons != null) {
            bundleIcons.setVisibility(VISIBLE);
        }

        if (categoryView != null) {
            categoryView.setVisibility(GONE);
        }

        if (menuButtonLayout != null) {
            menuButtonLayout.setVisibility(GONE);
        }

        if (statusView != null) {
            statusView.setVisibility(GONE);
        }

        if (ratingView != null) {
            ratingView.setVisibility(GONE);
        }

        if (nameView != null) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams)nameView.getLayoutParams();
            nameView.setLayoutParams(layoutParams);
        }
    }
}
