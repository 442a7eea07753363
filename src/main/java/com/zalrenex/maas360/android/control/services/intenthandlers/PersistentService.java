/*
 * A started service that keeps itself in the foreground with an ongoing notification, which opens
 * SplashActivity when tapped. onStartCommand sets the public static running flag, builds the
 * notification, calls startForeground and returns START_STICKY, so the system recreates the
 * service after killing it. onDestroy clears the flag and removes the notification. onBind returns
 * null, so the service is only started, never bound.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import unnamed.DrawableResources2;
import unnamed.Logger3;
import unnamed.PendingIntentFactory2;
import unnamed.StringResources4;

public class PersistentService extends Service {
	
	private static final String TAG = PersistentService.class.getSimpleName();
	/**
	 * Set to true in onStartCommand and back to false in onDestroy. Being static, it lasts only as
	 * long as the process.
	 */
	public static boolean running = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger3.debug(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger3.debug(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		running = true;
		
		// The pending intent targets SplashActivity, with the application instance as the Intent's
		// context, request code 0 and no flags.
		PendingIntent contentIntent = PendingIntentFactory2.getActivity(this, 0, new Intent(ControlApplication.getInstance(),
                SplashActivity.class), 0);
		
		// The title and content info both show the app name. The same "touch to launch" text,
		// formatted with the app name, is used for both the collapsed text and the expanded big
		// text.
		Notification notification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(getApplicationContext())
			    .setContentTitle(getString(StringResources4.app_name))
			    .setContentIntent(contentIntent)
			    .setSmallIcon(DrawableResources2.maas_notify_small)
			    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(DrawableResources2.maas_notify)).getBitmap())
			    .setContentInfo(getString(StringResources4.app_name))
			    .setPriority(Notification.PRIORITY_HIGH)
			    .setContentText(String.format(getString(StringResources4.touch_to_launch), getString(StringResources4.app_name))))
			    .bigText(String.format(getString(StringResources4.touch_to_launch), getString(StringResources4.app_name))).build();
		
		// Assigning flags replaces any flags the builder set. The ongoing flag keeps the
		// notification from being swiped away, and only-alert-once stops the sound from repeating
		// when the notification is posted again.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
		
		notification.defaults |= Notification.DEFAULT_SOUND;


		// Every start command posts the notification under the same id, so repeated starts replace
		// it rather than adding a new one.
		startForeground(666, notification);
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		running = false;
		// Passing true also removes the notification posted by startForeground.
		stopForeground(true);
		super.onDestroy();
	}
}
