/*
 * Receives what == 1 from the background load in SettingsContainerRestrictionFragment. On the
 * handler's thread it dismisses the fragment's progress dialog, if one is showing, and refreshes
 * the restrictions grid. Other message codes are ignored.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.os.Message;

import com.zalrenex.maas360.android.control.ui.UIHandler;

public class SettingsContainerRestrictionFragment$SettingsContainerRestrictionHandler extends
        UIHandler {
    private final SettingsContainerRestrictionFragment fragment;

    public SettingsContainerRestrictionFragment$SettingsContainerRestrictionHandler(SettingsContainerRestrictionFragment fragment) {
        // The class name is passed as the handler's name, which
        // SettingsContainerRestrictionFragment.onPause compares against before unregistering.
        super(SettingsContainerRestrictionFragment$SettingsContainerRestrictionHandler.class.getName());
        this.fragment = fragment;
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
            }
            // Tells the grid that the adapter's items changed after loadItems finished on the
            // background thread.
            fragment.adapter.notifyDataSetChanged();
            break;
        }
    }
}
