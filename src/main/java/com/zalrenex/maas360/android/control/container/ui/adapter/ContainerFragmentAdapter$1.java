/*
 * Receives the result of a background icon download for one app and reacts to it on the handler's
 * thread. On code 1 it posts a Runnable to the image view that loads the icon file into it. On
 * code 2 it logs a warning with the app's server id. The view's tag is captured at construction so
 * the posted Runnable can tell whether the view was reused before the result came back.
 */
package com.zalrenex.maas360.android.control.container.ui.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ImageView;

import java.io.File;

import unnamed.AppInfo;
import unnamed.ContainerGridAdapter;
import unnamed.Logger3;

public class ContainerFragmentAdapter$1 extends ResultReceiver {
    final ContainerGridAdapter loader;
    final ImageView imageView;
    final File iconFile;
    final AppInfo app;
    final Object requestTag;

    public ContainerFragmentAdapter$1(ContainerGridAdapter loader, Handler handler, ImageView imageView, File iconFile, AppInfo app) {
        super(handler);
        this.loader = loader;
        this.imageView = imageView;
        this.iconFile = iconFile;
        this.app = app;
        // The tag is read now, before any result arrives, and later compared by reference.
        this.requestTag = imageView.getTag();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 posts the icon load, code 2 logs an error, and any other code does nothing here.
        if (resultCode == 1) {
            imageView.post(new ContainerFragmentAdapter$1$1(this));
        } else if (resultCode == 2) {
            Logger3.warn(ContainerGridAdapter.getTag(), "Error in downloading icon for app ", app.getServerId());
        }
        super.onReceiveResult(resultCode, resultData);
    }
}
