/*
 * Serves as the home screen. On creation it prepares the container before the base setup and lays
 * out the launcher screen. It then may start up to three other screens in turn: the what's-new
 * list when entries exist, the Samsung migration completion screen when SamsungMigration asks for
 * it, and the Samsung upgrade prompt. Every onStart runs the force upgrade check.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrenex.maas360.android.control.fragment.model.WhatsNewEntry;

import java.util.ArrayList;

import unnamed.ControlBaseActivity;
import unnamed.AppControlType;
import unnamed.ForceUpgradeManager;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.SamsungMigration;
import unnamed.ViewIds3;
import unnamed.WhatsNewManager;

public class MaaSLauncherActivity extends ControlBaseActivity
{
    private static final String TAG = MaaSLauncherActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The home screen shows the container itself, so it carries no container menu.
        prepareContainer();
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.launcher_activity_layout);
        findViewById(ViewIds3.root_linear_layout).setVisibility(View.INVISIBLE);
        // A null or empty list starts nothing.
        ArrayList<WhatsNewEntry> whatsNewEntries = WhatsNewManager.getWhatsNewEntries(true);
        if (whatsNewEntries != null && whatsNewEntries.size() > 0)
        {
            startActivity(WhatsNewActivity.createIntent(this, whatsNewEntries));
        }
        
        if (SamsungMigration.getShowCompletedUi())
        {
            startActivity(SamsungMigration.createCompleteIntent(this));
        }
        promptSamsungUpgrade();
    }
    
    /**
     * Runs on every start, not just on creation, so returning to this screen from one launched in
     * onCreate repeats the check.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ForceUpgradeManager.checkForceUpgrade();
    }

    /**
     * Empty: no startup check runs for this activity.
     */
    public void performStartupCheck()
    {
    }
    
    /**
     * Prompts only when the package is a Samsung package and shouldPromptUpgrade agrees. The
     * migration screen is started by its action, and the current time is then recorded with
     * setLastPromptTime.
     */
    private void promptSamsungUpgrade()
    {
        if (AppControlType.isSamsungPackage(getPackageName()))
        {
            if (SamsungMigration.shouldPromptUpgrade())
            {
                Logger3.info(TAG, new String[]{"Prompting for Samsung upgrade"});
                Intent intent = new Intent();
                intent.setAction("com.zalrenex.samsungmigration.SHOW_MIGRATION_UI");
                startActivity(intent);
                SamsungMigration.setLastPromptTime(System.currentTimeMillis());
            }
        }
    }
}
