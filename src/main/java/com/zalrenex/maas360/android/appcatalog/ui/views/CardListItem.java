/*
 * List-row variant of AppCardView that supplies the list layout and the regular rating style. It
 * switches the inherited views between a full card and a placeholder. Besides visibility, it moves
 * the name view: top-aligned in the full card and vertically centered in the placeholder, where
 * category, status, rating and menu are hidden.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AppCardView;
import unnamed.LayoutResources2;
import unnamed.StyleResIds;

public class CardListItem extends AppCardView {

    public CardListItem(Context context) {
        super(context);
    }

    public CardListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return LayoutResources2.custom_card_list_item;
    }

    @Override
    protected int getRatingStyleId() {
        return StyleResIds.card_text_app_rating;
    }

    @Override
    protected void showContent() {
        if (bundleIcons != null) {
            bundleIcons.setVisibility(GONE);
        }

        if (iconView != null) {
            iconView.setVisibility(VISIBLE);
        }

        if (categoryView != null) {
            categoryView.setVisibility(VISIBLE);
        }

        if (menuButtonLayout != null) {
            menuButtonLayout.setVisibility(VISIBLE);
        }

        // Unlike the grid variant, the list card shows the status view in full mode.
        if (statusView != null) {
            statusView.setVisibility(VISIBLE);
        }

        if (ratingView != null) {
            ratingView.setVisibility(VISIBLE);
        }

        if (nameView != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)nameView.getLayoutParams();
            // addRule with 0 removes a rule, so after either method exactly one of
            // ALIGN_PARENT_TOP and CENTER_VERTICAL is active. Without the removal both would stay
            // set.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            // Setting the params back requests a layout so the changed rules take effect.
            nameView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void showPlaceholder() {
        if (iconView != null) {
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
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)nameView.getLayoutParams();
            // The reverse of showContent: with the lower rows hidden, the name is centered
            // vertically in the row.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            nameView.setLayoutParams(layoutParams);
        }
    }
}
