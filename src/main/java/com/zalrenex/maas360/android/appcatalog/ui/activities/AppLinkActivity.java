/*
 * Activity that reads the link from its launching intent's data and, when one is present, starts
 * an AppLinkTask with it. Static accessors let other classes read and set the dialog, the link and
 * the main-thread handler held by a given instance.
 */
package com.zalrenex.maas360.android.appcatalog.ui.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import unnamed.AppLinkHandler;
import unnamed.AppLinkTask;
import unnamed.ClipboardGuardActivity;
import unnamed.LayoutResources2;

/**
 * Activity that resolves an app catalog link passed as the intent data.
 */
public class AppLinkActivity extends ClipboardGuardActivity {
    private static final String logTag = AppLinkActivity.class.getSimpleName();
    private ProgressDialog progressDialog = null;
    private String link = null;
    /**
     * The handler is bound to the main looper, so messages it receives are handled on the UI
     * thread.
     */
    private Handler handler = new AppLinkHandler(this, Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources2.activity_app_link);

        Uri data = getIntent().getData();
        // With no intent data, no task is started and the activity only shows its layout.
        String uriString = data != null ? data.toString() : null;


        if(uriString != null){
            (new AppLinkTask(this, uriString)).execute();
        }
    }

    /**
     * The setters return the value they stored, so a caller can assign and use it in one
     * expression.
     */
    public static ProgressDialog setProgressDialog(AppLinkActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static Handler getHandler(AppLinkActivity activity) {
        return activity.handler;
    }

    public static String setLink(AppLinkActivity activity, String newLink) {
        activity.link = newLink;
        return newLink;
    }

    public static ProgressDialog getProgressDialog(AppLinkActivity activity) {
        return activity.progressDialog;
    }

    public static String getLink(AppLinkActivity activity) {
        return activity.link;
    }

    public static String getLogTag() {
        return logTag;
    }
}
