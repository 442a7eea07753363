package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * wrapper to execute the alarm related operations, synchronously or asynchronously
 */
public class AlarmScheduler {
	final static String TAG = AlarmScheduler.class.getSimpleName();
	/**
	 * One shared worker thread, so async requests run one at a time in the order they were
	 * submitted. A cancelAsync queued before a cancelAndSetExactAsync never overtakes it. The
	 * synchronous methods are not ordered against this queue.
	 */
	private static final ExecutorService executor;
	
	static {
		 executor = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * 
	 * performs cancel and immediately sets a new alarm.
	 * @param type
	 * @param triggerAtMillis
	 * @param operation
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void cancelAndSetExact(final String tag, Context context,final int type, final long triggerAtMillis, final PendingIntent operation){
		Logger3.debug(TAG, "Alarm requested by:", tag, " for method: cancelAndSetExact");
		
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		// Cancel first so any earlier alarm on this intent is dropped before the new trigger is
		// set.
		alarmManager.cancel(operation);
		// From API 19, set() may be delayed and batched by the system, so setExact keeps the
		// requested time. Below 19, set() is already exact.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			/**
			 * if we are on a kitkat or a higher version, alarm for accurate time
			 * otherwise this method will fall back to set call of alarm manager
			 */
			alarmManager.setExact(type, triggerAtMillis, operation);
		}else {
			Logger3.debug(TAG, "os version less than 19, falling back to set");
			alarmManager.set(type, triggerAtMillis, operation);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void cancelAndSetExactAsync(final String tag, Context context,final int type, final long triggerAtMillis, final PendingIntent operation){
		Logger3.debug(TAG, "Alarm requested by:", tag, " for method: cancelAndSetExactAsync");
		
		// The application context is used so the manager held by the queued task does not keep the
		// caller's activity or service alive.
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		
		// The method returns before the alarm is changed. Only cancel and set run on the worker
		// thread.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				alarmManager.cancel(operation);
				
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					/**
					 * if we are on a kitkat or a higher version, alarm for accurate time
					 * otherwise this method will fall back to set call of alarm manager
					 */
					alarmManager.setExact(type, triggerAtMillis, operation);
				}else {
					Logger3.debug(TAG, "os version less than 19, falling back to set");
					alarmManager.set(type, triggerAtMillis, operation);
				}
			}
		});
		
	}
	
	public static void cancel(final String tag, Context context,final PendingIntent operation){
		Logger3.debug(TAG, "Alarm requested by:", tag, " for method: cancel");
		
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation); 
	}
	public static void cancelAsync(final String tag, Context context,final PendingIntent operation){
		 Logger3.debug(TAG, "Alarm requested by:", tag, " for method cancelAsync");
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				alarmManager.cancel(operation);
			}
		});
		
		
	}
	
	
	/**
	 * 
	 * performs cancel and immediately sets a new repeating alarm.
	 * The cancel and resetting of alarm is done from a separate thread
	 * @param type
	 * @param triggerAtMillis
	 * @param intervalMillis
	 * @param operation
	 */
	public static void cancelAndSetRepeatingAsync(final String tag, Context context,final int type, final long triggerAtMillis,final long intervalMillis, final PendingIntent operation){
		Logger3.debug(TAG, "Alarm requested by:", tag, " for method: cancelAndSetRepeatingAsync");
		
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				alarmManager.cancel(operation);				
				// From API 19 repeating alarms are inexact. triggerAtMillis is read on the clock
				// chosen by type, and intervalMillis is in milliseconds.
				alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
				
			}
		});
		
	}
	
	public static void set(final String tag, Context context,final int type, final long triggerAtMillis, final PendingIntent operation){
		Logger3.debug(TAG, "Alarm requested by:", tag, " for method set");
		
		final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);
		// Plain set: on API 19 and above the system may defer delivery past triggerAtMillis.
		alarmManager.cancel(operation);
		alarmManager.set(type, triggerAtMillis, operation);	
	}

	/* The names IntentLauncher and EmailRetryScheduler schedule with, each handing on to one of the operations above. */

	public static void setAlarm(final String tag, Context context, final int type, final long triggerAtMillis,
			final PendingIntent operation) {
		set(tag, context, type, triggerAtMillis, operation);
	}

	public static void cancelAlarm(final String tag, Context context, final PendingIntent operation) {
		cancel(tag, context, operation);
	}

	public static void setRepeating(final String tag, Context context, final int type, final long triggerAtMillis,
			final long intervalMillis, final PendingIntent operation) {
		cancelAndSetRepeatingAsync(tag, context, type, triggerAtMillis, intervalMillis, operation);
	}

	public static void schedule(final String tag, Context context, final int type, final long triggerAtMillis,
			final PendingIntent operation) {
		cancelAndSetExactAsync(tag, context, type, triggerAtMillis, operation);
	}

	/** Synchronous, so that it also holds when the process ends right after (as on a crash). */
	public static void reschedule(final String tag, Context context, final int type, final long triggerAtMillis,
			final PendingIntent operation) {
		cancelAndSetExact(tag, context, type, triggerAtMillis, operation);
	}
}
