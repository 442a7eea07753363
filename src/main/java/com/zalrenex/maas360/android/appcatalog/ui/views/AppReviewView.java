/*
 * Compound view that inflates a review layout into itself and fills four text views with a name,
 * date, star rating and review body. The data comes either from an AppReview or from the current
 * user's AppDetailsSection. Every constructor runs initViews, so the views exist before any setter
 * is called.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AppDetailsSection;
import unnamed.AppReview;
import unnamed.LayoutResources2;
import unnamed.RatingFormatter;
import unnamed.ViewIds3;

public class AppReviewView extends RelativeLayout {

    private TextView userNameView;
    private TextView reviewDateView;
    private TextView reviewTextView;
    private TextView reviewStarsView;

    public AppReviewView(Context context) {
        super(context);
        initViews(context);
    }

    public AppReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppReviewView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppReviewView(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to this
     * RelativeLayout, and the findViewById lookups that follow depend on that having happened.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutResources2.custom_app_review_view, this);
        userNameView = (TextView) findViewById(ViewIds3.user_name);
        reviewDateView = (TextView) findViewById(ViewIds3.review_date);
        reviewTextView = (TextView) findViewById(ViewIds3.review_text);
        reviewStarsView = (TextView) findViewById(ViewIds3.review_stars);
    }

    public void setAppReview(AppReview appReview) {
        userNameView.setText(appReview.getReviewerName());
        reviewDateView.setText(RatingFormatter.formatDateLocalized(appReview.getReviewDate()));
        // RatingFormatter turns the numeric rating into text, which is shown in a plain TextView
        // rather than a rating widget.
        reviewStarsView.setText(RatingFormatter.buildRating(getContext(), reviewStarsView, appReview.getRating()));
        // TextUtils.isEmpty treats null and "" alike, so a missing body hides the view as GONE and
        // it takes no space. A later non-empty body makes it visible again.
        if (!TextUtils.isEmpty(appReview.getReview())) {
            reviewTextView.setVisibility(VISIBLE);
            reviewTextView.setText(appReview.getReview());
        } else {
            reviewTextView.setVisibility(GONE);
        }
    }

    /**
     * Unlike setAppReview, the name line shows the section's getShareUrl() value and the date goes
     * through formatDate instead of formatDateLocalized. Rating and body come from getDetails(),
     * which must be non-null.
     */
    public void setCurrentUserAppReview(AppDetailsSection appDetailsSection) {
        userNameView.setText(appDetailsSection.getShareUrl());
        reviewDateView.setText(RatingFormatter.formatDate(appDetailsSection.getDetails().getReviewDate()));
        reviewStarsView.setText(RatingFormatter.buildRating(getContext(), reviewStarsView, appDetailsSection.getDetails().getRating()));
        if (!TextUtils.isEmpty(appDetailsSection.getDetails().getReview())) {
            reviewTextView.setVisibility(VISIBLE);
            reviewTextView.setText(appDetailsSection.getDetails().getReview());
        } else {
            reviewTextView.setVisibility(GONE);
        }
    }

    /**
     * Limits only the review body; the name, date and rating lines are unaffected.
     */
    public void setMaxLines(int maxLines) {
        reviewTextView.setMaxLines(maxLines);
    }
}
