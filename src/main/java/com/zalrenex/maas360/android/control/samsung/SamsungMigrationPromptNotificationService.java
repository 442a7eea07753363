package com.zalrenex.maas360.android.control.samsung;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalrenex.maas360.android.control.R;

import unnamed.DrawableLoader;
import unnamed.NotificationBuilder;
import unnamed.NotificationWrapper;
import unnamed.PendingIntentFactory2;
import unnamed.ServiceHelper;

/**
 * Builds the notification that reopens SamsungMigrationPromptActivity.
 */
public class SamsungMigrationPromptNotificationService extends ServiceHelper {

    /**
     * 2592000000 ms is 30 days.
     */
    @Override
    protected long getNotificationDuration() {
        //Set notification expiry period.
        return 2592000000L;
    }

    @Override
    protected Notification buildNotification() {
        String title = getString(R.string.notification_app_upgrade_available_title);
        String message = getString(R.string.app_upgrade_available);
        // The cast requires maas360_circular_logo to be a bitmap drawable; any other type throws
        // ClassCastException.
        Bitmap icon = ((BitmapDrawable) DrawableLoader.getDrawable(getApplicationContext(),
                R.drawable.maas360_circular_logo)).getBitmap();

        NotificationWrapper notificationWrapper = new NotificationWrapper();
        notificationWrapper.setBigText(message);

        Intent activityIntent = new Intent(getApplicationContext(),
                SamsungMigrationPromptActivity.class);
        // Needed to start an activity from a service context.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT refreshes an existing pending intent for request code 0 instead of
        // creating a second one.
        PendingIntent pendingIntent = PendingIntentFactory2.getActivity(getApplicationContext(), 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel dismisses it on tap, and since it is not ongoing it can also be swiped away.
        Notification notification = new NotificationBuilder(getApplicationContext())
                .setTitle(title).
                setTicker(title).
                setText(message).
                setPriority(0).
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
    protected int getNotificationId() {
        // Reusing 39 replaces any notification already posted under it instead of adding another.
        return 39;
    }

}
