package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Histogram of an app's ratings: one row per star value, five stars on top, each with a bar as
 * long as its share of the most given rating and the count beside it. The ratings array holds the
 * count of one-star ratings at index 0 up to five stars at index 4.
 */
public class RatingBars extends LinearLayout {

    private static final int ROWS = 5;

    /**
     * 0 shows the bars only; 1 (wide screens) also shows each row's count.
     */
    private int displayMode = 0;
    private final ProgressBar[] bars = new ProgressBar[ROWS];
    private final TextView[] counts = new TextView[ROWS];

    public RatingBars(Context context) {
        super(context);
        init(context);
    }

    public RatingBars(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);

            TextView label = new TextView(context);
            label.setText((ROWS - row) + "\u2605");
            line.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            bars[row] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bars[row].setMax(100);
            line.addView(bars[row], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            counts[row] = new TextView(context);
            counts[row].setVisibility(View.GONE);
            line.addView(counts[row], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        for (TextView count : counts) {
            count.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null array hides the histogram.
     */
    public void setAndDisplayRatings(long[] ratings) {
        if (ratings == null) {
            setVisibility(View.GONE);
            return;
        }
        long max = 0;
        for (long rating : ratings) {
            max = Math.max(max, rating);
        }
        for (int row = 0; row < ROWS; row++) {
            int index = ROWS - 1 - row;
            long value = index < ratings.length ? ratings[index] : 0;
            bars[row].setProgress(max > 0 ? (int) (value * 100 / max) : 0);
            counts[row].setText(String.valueOf(value));
        }
        setDisplayMode(displayMode);
    }
}
