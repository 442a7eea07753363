/*
 * Keeps the pending intents of scheduled retries, keyed by action name, and schedules new retries
 * through IntentLauncher while counting attempts in a session integer. A new retry for an action
 * replaces any earlier pending intent for that action, and cancelAll cancels and forgets every
 * stored one. Subclasses supply the background loop in run, and ensureThreadRunning starts it on a
 * fresh thread whenever the previous one has ended.
 */
package unnamed;

import android.app.IntentService;
import android.app.PendingIntent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract public class PendingRetryScheduler  implements PendingIntentHandler, Runnable{
	
	private static final String TAG = DeviceUtils.getSimpleClassName(PendingRetryScheduler.class);
    
	/**
	 * Keyed by action name, holding at most one pending intent per action.
	 */
	protected Map<String, PendingIntent> pendingIntents = new ConcurrentHashMap<String, PendingIntent>();
	private Thread retryThread;
	protected ControlApplication application;
	
	public PendingRetryScheduler() {
		this.application = ControlApplication.getInstance();

		// Created here but not started; ensureThreadRunning is what starts threads.
		this.retryThread = new Thread(this);
	}
	
	@Override
	public PendingIntent getPendingIntent(String actionSetting) {
		return pendingIntents.get(actionSetting);
	}

	@Override
	public void putPendingIntent(String actionSetting, PendingIntent pendingIntent) {
		pendingIntents.put(actionSetting, pendingIntent);
	}

	@Override
	public void removePendingIntent(String actionSetting) {
		PendingIntent oldPendingIntent = pendingIntents.get(actionSetting);
		if (oldPendingIntent != null) {
			IntentLauncher.cancelIntent(application.getApplicationContext(), oldPendingIntent);
		}
		pendingIntents.remove(actionSetting);		
	}

	@Override
	public void cancelAll() {
		for (String actionSetting : pendingIntents.keySet()) {
			PendingIntent oldPendingIntent = pendingIntents.get(actionSetting);
			IntentLauncher.cancelIntent(application.getApplicationContext(), oldPendingIntent);
		}
		pendingIntents.clear();
	}
	
	public ControlApplication getControlApplication() {
		return application;
	}

	protected void ensureThreadRunning() {
		if(!retryThread.isAlive()) {
			Logger3.debug(TAG,"Thread has stopped so starting it again");
			// A finished Thread cannot be started again, so a new one is created each time.
			retryThread = new Thread(this);
			retryThread.start();
		}
	}
	
	@Override
	public void run() {
		//Needs to be overriden by sub-classes.
	}

	public boolean isThreadAlive(){
		return retryThread.isAlive();
	}
	
	public boolean scheduleRetry(int retryInterValInSecs, int maxRetries, String intent, String trytimes, Class<? extends IntentService> intentHandler, boolean useBackOff){
		return scheduleRetry(retryInterValInSecs, maxRetries, intent, trytimes, intentHandler, Collections.<String, String> emptyMap(), useBackOff);
	}
	
	/**
	 * These overloads default extras to an empty map and back-off to off.
	 */
	public boolean scheduleRetry(int retryInterValInSecs, int maxRetries, String intent, String trytimes, Class<? extends IntentService> intentHandler){
		return scheduleRetry(retryInterValInSecs, maxRetries, intent, trytimes, intentHandler, Collections.<String, String> emptyMap(), false);
	}
	
	public boolean scheduleRetry(int retryIntervalInSecs, int maxRetries, String intent, String trytimes, Class<? extends IntentService> intentHandler, Map<String, String> extras){
		return scheduleRetry(retryIntervalInSecs, maxRetries, intent, trytimes, intentHandler, extras, false);
	}
	
	/**
	 * Returns true when no retry was scheduled because the attempt limit was reached or scheduling
	 * failed. Returns false when a retry was scheduled or no interval is configured. Exceptions
	 * are logged and return the flag as it stood.
	 */
	public boolean scheduleRetry(int retryIntervalInSecs, final int maxRetries, final String intent, final String trytimes, final Class<? extends IntentService> intentHandler, final Map<String, String> extras, boolean useBackOff) {
		boolean maxRetriesReached = false;
		try {			
			PreferenceStore2 session = ControlApplication.getInstance().getAccountService().getSession();
			// -1111111111 marks a value that is not set
			if(retryIntervalInSecs == -1111111111) {
				Logger3.debug(TAG, "No retry configured in policy ", intent);
				return false;
			} 
			
			int nAttempts = -1111111111;
			// An unset maxRetries means unlimited retries and no attempt counting; an unset stored
			// count starts at 0.
			if(maxRetries != -1111111111) {
				nAttempts = session.getInt(trytimes);
				nAttempts = (nAttempts == -1111111111 ? 0 : nAttempts);
				
				// With back-off, 30 s and 2 earlier attempts gives 30 * 3 = 90 s.
				if (useBackOff) {
					// Stretch the interval by the number of attempts made so far.
					retryIntervalInSecs = retryIntervalInSecs * (nAttempts + 1);
				}
				
				Logger3.info(TAG, "Max retries: "+nAttempts, " " + maxRetries);
				// With maxRetries 3, a stored count of 3 stops here, while a count of 2 schedules
				// a third retry and stores 3.
				if(nAttempts >= maxRetries) {
					//check number of retry attempts does not exceed provided limits
					Logger3.debug(TAG, "Cannot retry since max attempts expired ", intent);
					maxRetriesReached = true;
				}
			}
			if(!maxRetriesReached) {
				long retries = retryIntervalInSecs * 1000;
				// Check if an old PendingIntent existed
				// cancel it and use the new one. 
				removePendingIntent(intent);
				// The delay is in milliseconds, converted from seconds just above.
				PendingIntent pendingIntent = IntentLauncher.scheduleDelayedAction(application, retries, intent, intentHandler, extras);
				
				if (pendingIntent != null) {
					putPendingIntent(intent, pendingIntent);
					Logger3.debug(TAG, "Created a retry attempt for ", intent);
				} else {
					Logger3.error(TAG, "Unable to create retry timer ", intent);
					maxRetriesReached = true;
				}
				// The count goes up even when no pending intent could be created.
				if(nAttempts != -1111111111){
					++nAttempts;
					session.updateInt(trytimes, nAttempts);
					Logger3.debug(TAG, "Incremented retry attempt " + nAttempts);
				}
			}
			return maxRetriesReached;
		} catch (Exception exception){
			Logger3.error(TAG, exception);
			return maxRetriesReached;
		}
	}
}
