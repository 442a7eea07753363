package com.zalrenex.maas360.android.control.services.impl;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ui.SplashActivity;

import unnamed.DrawableResources2;
import unnamed.Logger3;
import unnamed.PendingIntentFactory;
import unnamed.StringResources4;

/**
 * Keeps the agent in the foreground with a notification while the work profile is being set up.
 * DPCNativeReceiver stops it once the managed profile has been added.
 */
public class DPCNativeConfigurationService extends Service {

    static final String TAG = DPCNativeConfigurationService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent splash = new Intent(this, SplashActivity.class);
        splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntentFactory.create(this, 0, splash, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(StringResources4.configure_dpc))
                .setContentText(getString(StringResources4.app_name))
                .setSmallIcon(DrawableResources2.maas_notify_small)
                .setContentIntent(pendingIntent).setOngoing(true).build();
        startForeground(31, notification);
        Logger3.info(TAG, "Started foreground service for work profile configuration");
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        Logger3.info(TAG, "Work profile configuration notification cleared");
        super.onDestroy();
    }
}
