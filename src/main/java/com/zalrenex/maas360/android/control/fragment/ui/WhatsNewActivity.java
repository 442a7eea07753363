/*
 * Shows a paged tour of WhatsNewEntry items with a row of position dots and a single skip/finish
 * button. createIntent packs the entries and a flag saying whether the container notification item
 * is configured. onCreate falls back to the default entries when none arrive, then builds the
 * pager, creates one dot per page, and marks page 0. When a page is selected, updateIndicators
 * relabels the button and highlights the matching dot. Pressing the button closes the tour and, if
 * the flag is set, opens the launcher with a notification extra.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.control.fragment.model.WhatsNewEntry;

import java.util.ArrayList;

import unnamed.BaseAppActivity;
import unnamed.ContainerDao;
import unnamed.ContainerItem;
import unnamed.DrawableResources2;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;
import unnamed.WhatsNewManager;
import unnamed.WhatsNewPageListener;
import unnamed.WhatsNewPagerAdapter;

public class WhatsNewActivity extends BaseAppActivity implements View.OnClickListener {

    private static final String EXTRA_WHATS_NEW_ENTRIES = "EXTRA_WHATS_NEW_ENTRIES";

    private static final String EXTRA_SHOW_INSTALL_APPS = "EXTRA_SHOW_INSTALL_APPS";

    private static final String logTag = WhatsNewActivity.class.getSimpleName();

    private ArrayList<WhatsNewEntry> entries = new ArrayList<WhatsNewEntry>();

    private boolean showInstallApps;

    private ViewPager pager;

    private Button skipButton;

    private ViewGroup positionDots;

    public static Intent createIntent(Context context, ArrayList<WhatsNewEntry> entries) {
        Intent i = new Intent(context, WhatsNewActivity.class);

        // With null entries neither extra is added, so onCreate loads the defaults and treats the
        // install-apps flag as false.
        if (entries != null) {
            i.putParcelableArrayListExtra(EXTRA_WHATS_NEW_ENTRIES, entries);

            ContainerDao containerDao =
                    ContainerDao.getInstance(context.getApplicationContext());
            ContainerItem containerItem =
                    containerDao.get("container_notification",
                            "container_header");
            // True only when the container item exists and reports itself configured.
            i.putExtra(EXTRA_SHOW_INSTALL_APPS,
                    containerItem != null && containerItem.isConfigured());
        }

        return i;
    }

    public static ArrayList<WhatsNewEntry> getEntries(WhatsNewActivity activity) {
        return activity.entries;
    }

    /**
     * Updates only the button label and dots for the given position; it does not move the pager.
     */
    public static void goToPage(WhatsNewActivity activity, int position) {
        activity.updateIndicators(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onPreCreate must run before super.onCreate.
        onPreCreate();
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.whatsnew_layout);

        entries = getIntent().getParcelableArrayListExtra(EXTRA_WHATS_NEW_ENTRIES);
        // Both a missing extra and an empty list lead to the default entries, so the pager always
        // gets the list from one source or the other.
        if (entries == null || entries.size() == 0) {
            Logger3.warn(logTag, "Tried starting What's New with no data, will load default entries");
            entries = WhatsNewManager.getWhatsNewEntries(false);
        }


        showInstallApps = getIntent().getBooleanExtra(EXTRA_SHOW_INSTALL_APPS, false);

        pager = (ViewPager) findViewById(ViewIds3.whatsnew_pager);
        pager.setOnPageChangeListener(new WhatsNewPageListener(this));

        WhatsNewPagerAdapter adapter =
                new WhatsNewPagerAdapter(WhatsNewActivity.this, getPagerFragmentManager());

        pager.setAdapter(adapter);

        skipButton = (Button) findViewById(ViewIds3.whatsnew_skip_button);
        skipButton.setOnClickListener(this);

        addPositionDots();
        updateIndicators(0);
    }

    private void addPositionDots() {
        positionDots = (ViewGroup) findViewById(ViewIds3.whatsnew_position_dots);
        // Adds one dot per adapter page, each a square 10 dp on a side with half that as a left
        // and a right margin. At density 2.0, that is 20 px dots with 10 px margins.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View dot = new View(this);
            int dimension = (int) (getResources().getDisplayMetrics().density * 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
            params.leftMargin = dimension / 2;
            params.rightMargin = dimension / 2;
            dot.setLayoutParams(params);
            positionDots.addView(dot);
        }
    }

    private void updateIndicators(int selection) {
        Logger3.info(logTag, new String[] {"User scrolled to What's new item " + selection});
        int itemCount = pager.getAdapter().getCount();

        // On the last page the button reads finish; otherwise it offers the install-apps variant
        // when showInstallApps is set, or the plain skip text. With 3 pages, selection 2 gives
        // finish.
        skipButton.setText(selection == itemCount - 1 ? StringResources4.finish
                : showInstallApps ? StringResources4.skip_tour_and_install_apps
                : StringResources4.skip_tour);

        for (int i = 0; i < itemCount; i++) {
            View dot = positionDots.getChildAt(i);
            // A dot may be missing if the layout's child count differs from the adapter count, so
            // null children are skipped.
            if (dot != null) {
                dot.setBackgroundResource(i == selection ? DrawableResources2.whatsnew_dot_selected
                        : DrawableResources2.whatsnew_dot_unselected);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds3.whatsnew_skip_button) {
            // The action depends only on showInstallApps, not on the current page, so "finish" on
            // the last page behaves the same as skip.
            if (showInstallApps) {
                Intent launcherIntent = EnrollmentHelper.getLauncherIntent();
                launcherIntent.putExtra("SHOW_NOTIFICATION", true);
                finish();
                startActivity(launcherIntent);
            } else {
                finish();
            }
        }
    }
}
