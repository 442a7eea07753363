/*
 * Shows a notification supplied by a subclass in the foreground for a limited time, run as a
 * started service. Callers never talk to the service directly: requestShow and requestStop start
 * it with an intent extra carrying a command code, and onStartCommand dispatches on that code.
 * Showing puts the service in the foreground and posts a delayed removal on the handler made in
 * onCreate. Removal, whether by timer or by request, leaves the foreground, drops the notification
 * and stops the service.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Utility class which could be used to persist notification in notification area
 * 
 */
public abstract class PersistentNotificationService extends Service {
	final static String TAG = PersistentNotificationService.class.getSimpleName();
	
	private final static String COMMAND_ID_EXTRA = 
			PersistentNotificationService.class.getSimpleName()+".COMMAND_ID";
	
	private final static int SHOW_NOTIFICATION_CMD = 1;
	private final static int REMOVE_NOTIFICATION_CMD = 2;
	
	
	private Handler handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null){
			// A missing extra reads as 0, which matches no command and falls to the default branch
			// that stops the service.
			int cmd = intent.getIntExtra(COMMAND_ID_EXTRA, 0);
			switch (cmd) {
			case SHOW_NOTIFICATION_CMD:
			    Logger3.info(TAG, "Show persistent notification using service object:" + System.identityHashCode(this));
				showNotification();
				break;
			case REMOVE_NOTIFICATION_CMD:
			    Logger3.info(TAG, "Stop persistent notification using service object:" + System.identityHashCode(this));
				removeNotification();
				break;
			default:
			    Logger3.warn(TAG, "Cannot identify this command id:" + cmd + " destroying self");
				this.stopSelf();
				break;
			}
		}
	    // With START_NOT_STICKY, the system does not restart the service on its own after killing
	    // it.
	    return START_NOT_STICKY;
	  }
	
	final void removeNotification(){
		// Passing true also takes the notification off the screen.
		this.stopForeground(true);
		this.stopSelf();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Logger3.debug(TAG, "Creating service object:" + System.identityHashCode(this));
		handler = new Handler();
		
	}
	
	@Override
	public void onDestroy() {
		Logger3.debug(TAG, "Destroying service object:" + System.identityHashCode(this));
		// Drops a pending timed removal so it cannot run after the service is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void showNotification(){
		startForeground(getNotificationId(), createNotification());
		// Clearing earlier callbacks restarts the timer. With a 10000 ms duration, showing at t=0
		// and again at t=3000 removes the notification at t=13000.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			
			public void run() {
				Logger3.info(TAG, "Notification time expired, will be removing notification");
				PersistentNotificationService.this.removeNotification();
			}
		}, getDisplayDuration());
	}
	
	public abstract Notification createNotification();
	
	public abstract long getDisplayDuration();
	
	public abstract int getNotificationId();
	
	public static void requestShow(Context context, Class serviceClass){
        Logger3.info(TAG, "Request to start persistent notification ", serviceClass.getSimpleName());
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(COMMAND_ID_EXTRA, SHOW_NOTIFICATION_CMD);
		context.startService(intent);
	}
	
	public static void requestStop(Context context, Class serviceClass){
        Logger3.info(TAG, "Request to stop persistent notification ", serviceClass.getSimpleName());
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(COMMAND_ID_EXTRA, REMOVE_NOTIFICATION_CMD);
		context.startService(intent);
		
	}
	
	

}
