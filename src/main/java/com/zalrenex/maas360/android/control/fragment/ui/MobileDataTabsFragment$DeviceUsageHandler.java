/*
 * Handles the usage fragment's messages. Every message first dismisses any open progress dialog.
 * Then what 1 fills the usage views from the message bundle, and what 2 shows a non-cancelable
 * error alert whose text names the app. Any other value only closes the dialog.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;

import com.zalrenex.maas360.android.control.ui.UIHandler;

import unnamed.Logger3;
import unnamed.StringResources4;

class MobileDataTabsFragment$DeviceUsageHandler extends UIHandler{
    final MobileDataTabsFragment fragment;

    public MobileDataTabsFragment$DeviceUsageHandler(MobileDataTabsFragment fragment)
    {
        // The class name is passed up as the handler's name.
        super(MobileDataTabsFragment$DeviceUsageHandler.class.getName());
        this.fragment=fragment;
    }
    @Override
    public void processMessage(Message message)
    {
        Logger3.debug(MobileDataTabsFragment.getLogTag(),new String[] { "MobileDataTabsFragment Received message here: " + message.what });
        // This runs before any branch, so the spinner closes on success, on failure and on unknown
        // codes alike.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        // 1: usage data ready, 2: retrieval failed
        if (message.what == 1) {
            Bundle data = message.getData();
            // A what-1 message without a bundle leaves the views as they were.
            if (data != null) {
                fragment.updateUsageViews(data);
            }
        }
        else if (message.what == 2)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            // The error text is a format string whose single argument is the app name.
            builder.setMessage(String.format(fragment.activity
                    .getString(StringResources4.data_usage_retrieval_error), new Object[] { fragment.activity
                    .getString(StringResources4.app_name) }));
            builder.setTitle(fragment.activity.getString(StringResources4.data_usage));
            builder.setPositiveButton(fragment.activity.getString(StringResources4.ok), new MobileDataTabsFragment$DeviceUsageHandler$1(this));
            builder.setCancelable(false);

            builder.create().show();
        }
    }
}
