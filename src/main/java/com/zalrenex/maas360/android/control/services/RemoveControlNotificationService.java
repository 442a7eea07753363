/*
 * Shows a foreground notification while device control is being removed or unlinked, and takes it
 * down on request or after a timeout. Callers use requestStart and requestStop, which put a
 * command id in an intent extra; onStartCommand dispatches on it. Starting clears existing
 * notifications, builds one whose title depends on MDM mode and whose text depends on whether the
 * portal asked for it, and promotes the service to foreground. A Handler made in onCreate carries
 * the timeout, and its pending callbacks are cleared on each start and on destroy.
 */
package com.zalrenex.maas360.android.control.services;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import unnamed.DrawableResources2;
import unnamed.EnrollmentHelper;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.NotificationHelper;
import unnamed.PendingIntentFactory;
import unnamed.StringResources4;

public class RemoveControlNotificationService extends Service {

    static final String TAG = RemoveControlNotificationService.class
            .getSimpleName();

    private static final String COMMAND_ID_EXTRA = TAG + ".COMMAND_ID";
    private static final String IS_PORTAL_EXTRA = TAG + ".IS_PORTAL";

    /**
     * Command ids start at 1, so the 0 that a missing extra yields matches neither of them.
     */
    private static final int START_REMOVE_NOTIFICATION = 1;
    private static final int STOP_REMOVE_NOTIFICATION = 2;
    /**
     * Fixed notification id, so a repeated start replaces the shown notification instead of adding
     * a second one.
     */
    private static final int MID = 200;

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the service and any shown notification as they are.
        if (intent != null) {
            final int commandId = intent.getIntExtra(COMMAND_ID_EXTRA, 0);
            switch (commandId) {
            case START_REMOVE_NOTIFICATION:
                Logger3.info(TAG,
                        "Show persistent notification using service object:"
                                + System.identityHashCode(this));
                showRemoveNotification(intent.getBooleanExtra(IS_PORTAL_EXTRA,
                        false));
                break;
            case STOP_REMOVE_NOTIFICATION:
                Logger3.info(TAG,
                        "Stop persistent notification using service object:"
                                + System.identityHashCode(this));
                dismissNotification();
                break;
            // Reached for a missing or unknown command id, including the default 0.
            default:
                Logger3.warn(TAG, "Cannot identify this command id:" + commandId, " destroying self");
                stopSelf();
                break;
            }
        }
        // If the process is killed, the system does not recreate the service, so the notification
        // is not brought back.
        return START_NOT_STICKY;
    }

    /**
     * Shared by the stop command and the timeout; stopForeground(true) removes the notification
     * before the service stops itself.
     */
    final void dismissNotification() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger3.debug(TAG, "Creating service object:"
                + System.identityHashCode(this));
        // onCreate runs on the main thread, so this Handler, and the timeout posted to it, use the
        // main looper.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        Logger3.debug(TAG, "Destroying service object:"
                + System.identityHashCode(this));
        // Drops the pending timeout so it cannot call dismissNotification on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showRemoveNotification(boolean isRequestedByPortal) {
        final ControlApplication controlApplication = ControlApplication
                .getInstance();
        NotificationHelper
                .cancelAll((NotificationManager) controlApplication
                        .getSystemService(NOTIFICATION_SERVICE));
        Logger3.info(TAG, "Canceling all existing notifications");
        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping reopens SplashActivity, reusing an instance already on top rather than stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntentFactory.create(
                getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getTitle())
                .setContentText(getMessage(isRequestedByPortal))
                .setSmallIcon(DrawableResources2.maas_notify_small)
                .setOngoing(false).setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX).build();

        // Plain assignment replaces every flag the builder set, leaving only the ongoing flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Adds the default sound to whatever defaults the builder chose.
        notification.defaults |= Notification.DEFAULT_SOUND;
        Logger3.info(TAG, "Showing remove control notification");
        startForeground(MID, notification);
        // Give a max time out of 5 minutes, to make sure we do remove
        // the notification.
        handler.removeCallbacksAndMessages(null);
        // Callbacks were cleared just before, so a second start restarts the countdown instead of
        // running two timers; 1000 * 60 * 5 is 300000 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Logger3.info(TAG,
                        "Notification time expired, will be removing notification");
                dismissNotification();
            }
        }, 1000 * 60 * 5);
    }

    public static void requestStart(Context context, boolean isRequestedByPortal) {
        Logger3.info(TAG, "Request to start service with isPortal:"
                + isRequestedByPortal);
        Intent intent = new Intent(context,
                RemoveControlNotificationService.class);
        intent.putExtra(COMMAND_ID_EXTRA, START_REMOVE_NOTIFICATION);
        intent.putExtra(IS_PORTAL_EXTRA, isRequestedByPortal);
        IntentLauncher.startServiceSafely(context, intent);
    }

    /**
     * If the service is not running, this starts it only for it to dismiss and stop at once.
     */
    public static void requestStop(Context context) {
        Intent intent = new Intent(context,
                RemoveControlNotificationService.class);
        intent.putExtra(COMMAND_ID_EXTRA, STOP_REMOVE_NOTIFICATION);
        IntentLauncher.startServiceSafely(context, intent);
    }

    /**
     * MDM mode picks the control-removal title; any other mode gets the unlink title.
     */
    private String getTitle() {
        if (EnrollmentHelper.isMdmMode()) {
            return getString(StringResources4.remove_mdm_control_in_progress);
        } else {
            return getString(StringResources4.unlink_device_in_progress);
        }
    }

    /**
     * Portal requests name the IT admin as the source; others just ask the user to wait.
     */
    private String getMessage(boolean isRequestedByPortal) {
        if (isRequestedByPortal) {
            return getString(StringResources4.requested_by_it_admin);
        } else {
            return getString(StringResources4.please_wait);
        }
    }
}
