/*
 * Shows a foreground notification asking the user to finish a pending device-admin activation, and
 * stops itself after a fixed timeout. Each start command rebuilds and posts the notification and
 * queues a delayed message to the handler. That message calls stopSelf, and onDestroy then drops
 * any queued messages and removes the notification.
 */
package com.zalrenex.maas360.android.control.services;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalrenex.maas360.android.control.ui.SplashActivity;

import unnamed.DrawableResources2;
import unnamed.Logger3;
import unnamed.PendingIntentFactory2;
import unnamed.StringResources4;

public class DeviceAdminService extends Service {

	static final String TAG = DeviceAdminService.class.getSimpleName();

	/**
	 * Message code 1 is the only one handled; any other code is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				Logger3.info(TAG, "Timeout expired, stopping device admin notification service");
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, so the
		// notification does not come back by itself.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Dropping queued messages keeps a leftover timeout from reaching stopSelf after the
		// service is gone.
		handler.removeCallbacksAndMessages(null);
		clearForegroundNotification();
		super.onDestroy();
	}

	private void showForegroundNotification() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntentFactory2.create(this, 0,
				intent, 0);

		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(
						getString(StringResources4.pending_device_admin_activation))
				.setContentText(
						String.format(
								getString(StringResources4.device_admin_activation_sub_text),
								getString(StringResources4.app_name)))
				.setSmallIcon(DrawableResources2.maas_notify_small)
				.setContentIntent(pendingIntent).setOngoing(false).build();
		
		startForeground(30, notification);
		Logger3.info(TAG, "Started foreground service");
		Message message = Message.obtain(handler, 1);
		// 120000 ms is two minutes. Earlier timeouts are not removed here, so after repeated start
		// commands the oldest pending one stops the service.
		handler.sendMessageDelayed(message, 120000);
	}

	private void clearForegroundNotification() {
		stopForeground(true);
		Logger3.info(TAG, "Device admin notification cleared");
	}
}
