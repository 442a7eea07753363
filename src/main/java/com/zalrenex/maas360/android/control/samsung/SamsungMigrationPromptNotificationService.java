/*
 * Supplies PersistentNotificationService with an upgrade-available notification that opens
 * SamsungMigrationPromptActivity in a new task when tapped, and sets how long it is shown and its
 * id.
 */
package com.zalrenex.maas360.android.control.samsung;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalrenex.maas360.android.control.R;

import unnamed.PendingIntentFactory2;
import unnamed.PersistentNotificationService;

public class SamsungMigrationPromptNotificationService extends PersistentNotificationService {

    /**
     * 2592000000 ms is 30 days.
     */
    @Override
    public long getDisplayDuration() {
        //Set notification expiry period.
        return 2592000000L;
    }

    /**
     * FLAG_UPDATE_CURRENT makes a matching PendingIntent with request code 0 take this intent's
     * extras. FLAG_ACTIVITY_NEW_TASK is set because the service context is not an activity.
     * Auto-cancel removes the notification on tap, and BigTextStyle shows the whole message when
     * expanded.
     */
    @Override
    public Notification createNotification() {
        String title = getString(R.string.notification_app_upgrade_available_title);
        String message = getString(R.string.app_upgrade_available);
        Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(),
                R.drawable.maas360_circular_logo)).getBitmap();

        NotificationCompat.BigTextStyle notificationWrapper = new NotificationCompat.BigTextStyle();
        notificationWrapper.bigText(message);

        Intent activityIntent = new Intent(getApplicationContext(),
                SamsungMigrationPromptActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntentFactory2.getActivity(getApplicationContext(), 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title).
                setTicker(title).
                setContentText(message).
                setPriority(NotificationCompat.PRIORITY_DEFAULT).
                setContentIntent(pendingIntent).setSmallIcon(R.drawable.maas360_inapp_icon).setLargeIcon(icon).
                setOngoing(false).
                setAutoCancel(true).
                setStyle(notificationWrapper).
                build();

        return notification;
    }

    /*
     * Notification id of the upgrade prompt.
     */
    @Override
    public int getNotificationId() {
        return 39;
    }

}
