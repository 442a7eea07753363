/*
 * Tracks whether a secured container is locked, and checks passcodes to unlock it. Static state
 * holds the last access uptime, which is kept in memory and copied to the prefs store at most
 * every 20 s. checkSession and renewSessionTimer compare that time against the lock timeout, the
 * passcode expiry and pattern-change rules, then call updateLockState, which broadcasts lock
 * transitions and has a HandlerThread schedule a validation-check intent. The instance side hashes
 * submitted passcodes, counts failures toward a 60-second lockout and, for AD-locked containers,
 * sends credentials through a ticket whose FINISHED event reaches onAuthResult. SESSION_LOCK
 * guards the first load and the clearing of lastAccessTime.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.container.services.ClearTempFileService;
import com.zalrenex.maas360.android.control.container.ui.ContainerAuthenticationActivity;
import com.zalrenex.maas360.android.control.container.ui.RegisterContainerAuthenticationActivity;
import com.zalrenex.maas360.android.control.lib.container.ValidationCheckReceiver;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;
import com.zalrenex.openssl.MaaSSHA256;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContainerAuthManager{
	/**
	 * Guards the double-checked load of lastAccessTime from the db and its reset in clearSession,
	 * so only one thread loads or clears it.
	 */
	final static Object SESSION_LOCK =  new Object();
	
	/**
	 * Last state passed to updateLockState; broadcasts are sent only when a new state differs from
	 * this value.
	 */
	private static volatile boolean unlocked = false;
	
	/** Uptime when the last container access occurred */
	static volatile long lastAccessTime = Long.MIN_VALUE; 
	/** Uptime when last access time was written to db */
	static volatile long lastDbWriteTime = 0;
	
	/** Uptime when the passcode lockout after failed attempts started */
	private static long lockoutStartTime = 0;
	/**
	 * Ticket of the online auth request in flight; subscribeForTicketEvents matches it by
	 * identity, and onAuthResult sets it back to null.
	 */
	private Ticket pendingTicket;
	/**
	 * Used when the policy lock timeout is zero or negative; 5 gives 5 * 60 * 1000 = 300000 ms.
	 */
	public static int defaultTimeoutMinutes = 5;

	final static String TAG = ContainerAuthManager.class.getSimpleName();
	/**
	 * Set by showOnlineAuthInvalid; nothing in this class resets it.
	 */
	public static boolean onlineAuthInvalid = false;
	private ContainerAuthListener listener;
	/**
	 * Static, so across all instances only one online request runs at a time; onAuthResult clears
	 * it.
	 */
	private static boolean onlineAuthInProgress = false;
	
	private final static HandlerThread handlerThread = new HandlerThread("ContainerAuthThread");
	private static final Handler validationHandler;
	
	public ContainerAuthManager(ContainerAuthListener listener){
		this.listener = listener;
	}
	
	// The thread has to be started before a handler can be created on its looper.
	static{
		handlerThread.start();
		// Each message with what 0 carries an absolute uptime as a Long. The handler hands it to
		// IntentLauncher, which fires ValidationCheckReceiver at that time. Running on its own
		// looper keeps this off the caller's thread.
		validationHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				final Long scheduledTime = (Long) msg.obj;
				final Context context = ContainerContext.getInstance().getContext();
				final Intent dispatchingIntent = new Intent(
						"com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_VALIDATION_CHECK", null, context,
						ValidationCheckReceiver.class);

				Logger3.debug(TAG, "Setting container validation check for time " + scheduledTime);
				IntentLauncher.scheduleIntent(context.getApplicationContext(), 
						scheduledTime.longValue(), 
						dispatchingIntent, 
						2);			
			}
		};
	}
	
	/**
	 * Broadcasts only on a real transition, but every unlocked call reschedules the validation
	 * check, so each renewal moves the check later. On a lock transition, pending check messages
	 * are dropped so no check fires for a session that is already closed.
	 */
	private static void updateLockState(boolean isUnlocked, boolean isRemovingMDM){
		Context context = ContainerContext.getInstance().getContext();
		if(isUnlocked && !unlocked){
			// Unlock the container
			Logger3.debug(TAG, "Container unlocked, sending broadcast");
			Intent intent = new Intent("com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_UNLOCKED");
			intent.putExtra("isRemovingMDM", isRemovingMDM);
			context.sendBroadcast(intent);
		}else if(!isUnlocked && unlocked){
			// Lock the container
			// Clear any previously scheduled checks
			validationHandler.removeMessages(0);
			
			Logger3.debug(TAG, "Container locked, sending broadcast");
			Intent intent = new Intent("com.zalrenex.maas360.android.control.lib.container.ACTION_CONTAINER_LOCKED");
			intent.putExtra("isRemovingMDM", isRemovingMDM);
			context.sendBroadcast(intent);
		}		
		if(isUnlocked){
			scheduleValidationCheck();
		}
		// Assigned last, so the transition tests above compare against the previous state.
		unlocked = isUnlocked;
	}
	
	/**
	 * The check time is lastAccessTime + timeout + 5000. For example, 1,000,000 + 300,000 + 5,000
	 * gives 1,305,000. The old message is removed before posting, so only the newest one is
	 * pending, and renewals within the 2 s delay collapse into a single schedule.
	 */
	private static void scheduleValidationCheck(){
		AuthStore authStore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
		// Scheduled only when authStore.isEnforced() is true or a passcode is stored, the same
		// condition checkSession uses.
		if(authStore.isEnforced() || isPasscodeSet()){
			final long validationCheckTime = lastAccessTime + getSessionTimeoutMillis(authStore) + 5000L;			
			// Clear any previously scheduled checks
			validationHandler.removeMessages(0);
			Message msg = Message.obtain(validationHandler, 0, Long.valueOf(validationCheckTime));
			validationHandler.sendMessageDelayed(msg, 2000L);
		}
	}
	
	/**
	 * Converts the policy lock timeout from minutes to ms. For example, 15 gives 900000, and 0 or
	 * -1 falls back to defaultTimeoutMinutes.
	 */
	private static long getSessionTimeoutMillis(AuthStore authStore){
		long containerTimeout = authStore.getLockTimeout();
		if(containerTimeout <= 0)
			containerTimeout = defaultTimeoutMinutes;
		return containerTimeout * 60L * 1000L;
	}
	
	/**
	 * A null or empty key is counted as a failed attempt without any hashing. When
	 * isUsingADContainerLock is 1, the AD-aware path handles the whole attempt.
	 */
	public void submitPasscode(AuthMode2 mode, final String key) {
		final ContainerContext controlContext = ContainerContext.getInstance();
		boolean authSuccess = false;
		
		if (!TextUtils.isEmpty(key)) {
			int containerLock = ContainerContext.getInstance().getAuthHandler()
					.getInt("isUsingADContainerLock");
			if (containerLock == 1) {
				submitPasscodeWithPolicy(mode, key);
				return;
			} else {
				authSuccess = isPasscodeValid(key);
			}
		}

		if (authSuccess) {
			renewSessionTimer(false);
			controlContext.getAuthHandler().remove(ContainerPrefKeys.failedAttempts);
			controlContext.getMailHandler().setContainer(key);
			listener.onLocalAuthSuccess();
		} else {
			// A stored count of -1111111111 is treated as zero, so the first failure writes 1.
			int numberOfFailedAttempt = 0;
			int storedFailedAttempts = controlContext.getAuthHandler().getInt(ContainerPrefKeys.failedAttempts);
			if (storedFailedAttempts != -1111111111) {
				numberOfFailedAttempt = storedFailedAttempts;
			}
			numberOfFailedAttempt++;
			// Write number of failed attempts to db
			controlContext.getAuthHandler().putInt(ContainerPrefKeys.failedAttempts, numberOfFailedAttempt);
			// With authStore.getMaxFailures() non-zero, every third failure (3, 6, 9) starts a
			// 60-second lockout. lockoutStartTime is static and never saved, so a new process starts with no
			// lockout.
			if (controlContext.getStatusHandler().getEncryptionSettings().getMaxFailures() != 0 && numberOfFailedAttempt % 3 == 0) {
				lockoutStartTime = SystemClock.elapsedRealtime();
			}
			listener.onLocalAuthFailed();
		}
	}

	/**
	* Validates the passcode when the container lock uses AD credentials,
	* falling back to online authentication when required.
	**/ 
	private void submitPasscodeWithPolicy(AuthMode2 mode, final String passcode) {
		// Here the count is the number of failures stored before this attempt; it is only
		// incremented further down, on the purely local failure path.
		ContainerContext controlContext = ContainerContext.getInstance();
		int numberOfFailedAttempt = controlContext.getAuthHandler().getInt(
				ContainerPrefKeys.failedAttempts);
		
		if (numberOfFailedAttempt == -1111111111) {
			numberOfFailedAttempt = 0;
		}
		
		long lastOnlineAuthSuccess = ContainerContext.getInstance().getAuthHandler()
				.getLong(ContainerPrefKeys.lastAdOnlineAuthSuccessTime);
		// Wall-clock ms since the last successful online auth; it is compared both to the grace
		// period and to sessionTimeoutMillis.
		long timeDiff = System.currentTimeMillis() - lastOnlineAuthSuccess;
		AuthStore authStore = controlContext.getStatusHandler().getEncryptionSettings();
		// A stored success time of 0 makes timeDiff the whole current epoch time, which forces
		// online auth. getGracePeriod() is multiplied out as days: 1 gives 86400000 ms. This runs
		// before the local check, so even a correct passcode goes online here.
		if (timeDiff > (authStore.getGracePeriod() * 24 * 60 * 60 * 1000)) {
			// Online auth is forced
			listener.onOnlineAuthStarted();
			Logger3.info(TAG, "Online auth required to unlock container. Starting.");
			startOnlineAuth(ContainerContext.getInstance().getAuthHandler()
					.getString("Username"), ContainerContext.getInstance()
					.getAuthHandler().getString("Domain"), passcode);
			return;
		}
		
		
		// When the local hash check succeeds, it also moves a legacy hash to version 1 (see
		// isPasscodeValid).
		boolean localAuthSuccess = isPasscodeValid(passcode);
		/*
		 *  Local Auth is successful and background checks are required
		 */
		if (localAuthSuccess && (mode == AuthMode2.NORMAL)
				&& (timeDiff > ContainerPrefKeys.sessionTimeoutMillis)) {
			Logger3.info(TAG, "Local auth success. Starting background auth");
			final String username = ContainerContext.getInstance().getAuthHandler()
					.getString("Username");
			final String domain = ContainerContext.getInstance().getAuthHandler()
					.getString("Domain");
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					backgroundAuthRunning  = true;
					startOnlineAuth(username, domain, passcode);
					return null;
				}
			}.execute();
			
		
		}
		
		if (localAuthSuccess) {
			renewSessionTimer(false);
			controlContext.getAuthHandler().remove(ContainerPrefKeys.failedAttempts);
			controlContext.getMailHandler().setContainer(passcode);
			listener.onLocalAuthSuccess();
		} else {
			// Initialise online auth if this is the second wrong login attempt.
			if (numberOfFailedAttempt >= (ContainerPrefKeys.attemptLimit - 1)) {
				Logger3.info(TAG, "2nd local auth failed. trying online auth");
				listener.onOnlineAuthStarted();				
				startOnlineAuth(ContainerContext.getInstance().getAuthHandler()
						.getString("Username"), ContainerContext
						.getInstance().getAuthHandler()
						.getString("Domain"), passcode);
				return;
			}

			numberOfFailedAttempt++;
			Logger3.info(TAG, "Number of failed login attempt = " + numberOfFailedAttempt);
			// Write number of failed attempts to db
			controlContext.getAuthHandler().putInt(ContainerPrefKeys.failedAttempts,
					numberOfFailedAttempt);
			// Same every-third-failure lockout rule as in submitPasscode, applied to the count
			// just stored.
			if (authStore.getMaxFailures() != 0 && numberOfFailedAttempt % 3 == 0) {
				ContainerAuthManager.lockoutStartTime = SystemClock.elapsedRealtime();
			}
			listener.onLocalAuthFailed();

		}
	}

	/**
	 * Hashes with the stored key version. On a match where the version is 0 or less, the passcode
	 * is hashed again as version 1 and stored, so a legacy hash is upgraded the first time the
	 * user logs in with it.
	 */
	private boolean isPasscodeValid(String key){
		ContainerContext controlContext = ContainerContext.getInstance();
		String keyhash = controlContext.getAuthHandler().getString(ContainerPrefKeys.authKey);
		int containerAuthKeyVersion = controlContext.getAuthHandler().getInt("containerAuthKeyVersion");
		boolean success = hashPasscode(key, containerAuthKeyVersion).equals(keyhash);
		if(success && containerAuthKeyVersion <= 0){
			storePasscodeHash(key, controlContext);
		}
		return success;
	}
	
	/**
	 * Runs after the server accepts the credentials. Saving the success time restarts the grace
	 * period checked in submitPasscodeWithPolicy. Storing the hash again when it doesn't match
	 * lets later offline checks accept the password returned by the server.
	 */
	private void onUnlockSuccess(String authKey){
		ContainerContext controlContext = ContainerContext.getInstance();
		renewSessionTimer(false);
		controlContext.getAuthHandler().remove(ContainerPrefKeys.failedAttempts);
		controlContext.getAuthHandler().putLong(ContainerPrefKeys.lastAdOnlineAuthSuccessTime, System.currentTimeMillis());
		controlContext.getMailHandler().setContainer(authKey);

		// If the stored hash does not match this key, store it again.
		if(!isPasscodeValid(authKey)){
			storePasscodeHash(authKey, controlContext);
		}
		if(!backgroundAuthRunning){
			listener.onUnlocked();
		}
	}

	/**
	 * Always writes version 1, so the key and its version stay consistent for isPasscodeValid.
	 */
	private void storePasscodeHash(String authKey, ContainerContext controlContext){
		String keyhash = hashPasscode(authKey, 1);
		controlContext.getAuthHandler().putString(ContainerPrefKeys.authKey, keyhash);
		ContainerContext.getInstance().getAuthHandler().putInt("containerAuthKeyVersion", 1);
	}

	/**
	 * Set only by the AsyncTask in submitPasscodeWithPolicy and cleared at the end of
	 * onAuthResult, after the result handlers have read it.
	 */
	boolean backgroundAuthRunning = false;
	/**
	 * Handles an invalid-credentials reply from the server. During a background check it zeroes
	 * the success time, so the next submit must go online, and then locks the container. Otherwise
	 * it counts the failure and applies the same lockout rule as local attempts. The listener
	 * receives onRetryFailed in both cases.
	 */
	private void onLocalAuthFailed(){
		ContainerContext controlContext = ContainerContext.getInstance();
		if (backgroundAuthRunning) {
			controlContext.getAuthHandler().putLong(ContainerPrefKeys.lastAdOnlineAuthSuccessTime, 0L);
			showOnlineAuthInvalid();
		}else{
			int numberOfFailedAttempt = controlContext.getAuthHandler().getInt(ContainerPrefKeys.failedAttempts);
			if (numberOfFailedAttempt == -1111111111){
				numberOfFailedAttempt = 0;
			}
			numberOfFailedAttempt++;
			// Write number of failed attempts to db
			controlContext.getAuthHandler().putInt(ContainerPrefKeys.failedAttempts, numberOfFailedAttempt);
			AuthStore authStore = controlContext.getStatusHandler().getEncryptionSettings();
			if (authStore.getMaxFailures() != 0 && numberOfFailedAttempt % 3 == 0) {
				lockoutStartTime = SystemClock.elapsedRealtime();
			}
		}
		listener.onRetryFailed();
	}
	
	private void onOnlineAuthFailed() {
		if(!backgroundAuthRunning){
			listener.onOnlineAuthFailed();
		}
	}
	/**
	 * Locks the session with a 1 ms cleanup delay, then opens the auth screen in a new task with
	 * the ONLINE_AUTH_INVALID extra.
	 */
	private void showOnlineAuthInvalid(){
		clearSession(1L);
		onlineAuthInvalid = true;
		Context context = ContainerContext.getInstance().getContext();
		Intent intent = new Intent(context, ContainerAuthenticationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("ONLINE_AUTH_INVALID", "ONLINE_AUTH_INVALID");
		context.startActivity(intent);
	}
	
	/**
	 * Passes true, so a valid session is also extended by this check.
	 */
	public static boolean isSessionValid(){
		return checkSession(true);
	}
	
	/**
	 * Always moves to the locked state, broadcasting only if the container was unlocked. The inner
	 * re-check lets one thread reset the times, schedule cleanup and delete the stored access
	 * time. When lastAccessTime is still Long.MIN_VALUE (never loaded), the db value is left in
	 * place.
	 */
	public static void clearSession(long delay) {
		Logger3.info(TAG, "Clearing container session");
		updateLockState(false, false);
		if(lastAccessTime > 0){
			synchronized (SESSION_LOCK) {
				if(lastAccessTime > 0){
					lastAccessTime = 0;
					lastDbWriteTime = 0;
					scheduleTempFileCleanup(delay);
					Logger3.info(TAG, "Clearing container session from db as well");
					ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.lastAccessedTime);
				}
			}
		}
	}

	/**
	 * Asks IntentLauncher to start ClearTempFileService once after the given delay.
	 */
	public static void scheduleTempFileCleanup(long delay) {
		Context context = ContainerContext.getInstance().getContext();
		// Clear the cached Temp Files
		IntentLauncher.scheduleOneShot(context, delay,
				"com.zalrenex.maas360.android.control.container.services.ClearTempFileService",
				ClearTempFileService.class);
	}

	/**
	 * Removes the stored hash, the registration time and the stored access time. The in-memory
	 * lastAccessTime, the key version and the lock state are left unchanged.
	 */
	public static void clearPin() {
		Logger3.info(TAG, "Clearing container pin");
		ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.authKey);
		ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.authPinRegisteredTimeNew);
		ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.lastAccessedTime);
	}

	/**
	 * The lockout lasts 60 s from lockoutStartTime. For example, a start of 100000 and now 130000
	 * leave 30000 ms; from 160000 on, 0 is returned. It uses uptime, so wall-clock changes don't
	 * affect it.
	 */
	public static long getLockoutRemainingMillis(){
		long elapsedRealTime;
		long lockoutRemainingMillis = 0;
		if(lockoutStartTime != 0){
			elapsedRealTime = SystemClock.elapsedRealtime();
			if(lockoutStartTime > (elapsedRealTime - 60000L)){
				lockoutRemainingMillis = 60000L - (elapsedRealTime - lockoutStartTime);
			}
		}
		return lockoutRemainingMillis;
	}
	
	/**
	 * Opens the registration screen when no hash is stored, otherwise the unlock screen.
	 */
	public static void launchAuthActivity(){
		Context context = ContainerContext.getInstance().getContext();
		Intent intent = createAuthIntent(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);		
		context.startActivity(intent);
	}	
	
	public static void launchAuthScreen(){
		Context context = ContainerContext.getInstance().getContext();
		String authKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.authKey);
		Intent intent;
		// With no stored key, the registration screen opens. Otherwise a screen opens only when
		// getInt(encodedPasscodeMeta) returns a value above 0, and nothing happens when it does not.
		if(DeviceUtils.isNullOrEmpty(authKey)){
			intent = new Intent(context, RegisterContainerAuthenticationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}else{
			String encodedPasscodeMeta = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding);
			AuthStore authStore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
			boolean isPasscodePatternChanged = (authStore.getInt(encodedPasscodeMeta) > 0);
			if(isPasscodePatternChanged){
				intent = new Intent(context, ContainerAuthenticationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}
		}		
	}
	
	public static boolean isPasscodeSet(){
		String authKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.authKey);
		return !DeviceUtils.isNullOrEmpty(authKey);
	}	
	
	/**
	 * Clears only the in-memory lockout start; the stored failure count is kept, so the next third
	 * failure starts a new lockout.
	 */
	public static void resetLockout(){
		lockoutStartTime = 0;
	}
	/**
	 * Runs on the context's task executor. A stored uptime larger than the current uptime means
	 * the clock restarted. For example, stored 5,000,000 and now 120,000 clears the session and
	 * resets the mail handler. checkSession(false) then sets the lock state without extending the
	 * session.
	 */
	public static void scheduleSessionInit(){
		ContainerContext.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				if(lastAccessTime == Long.MIN_VALUE){
					synchronized (SESSION_LOCK) {
						if(lastAccessTime == Long.MIN_VALUE){
							lastAccessTime = ContainerContext.getInstance().getAuthHandler().getLong(ContainerPrefKeys.lastAccessedTime);
							Logger3.info(TAG, "Initializing container session with last container access time:" + lastAccessTime);
						}
					}				
				}
				
				if(lastAccessTime > SystemClock.elapsedRealtime()){
					Logger3.info(TAG, "Last container access time is higher than realtime elapsed system clock; device reboot detected. Clearing session.");
					clearSession(1L);
					ContainerContext.getInstance().getMailHandler().reset();
				}
				ContainerAuthManager.checkSession(false);
			}
		});	
	}
	
	/**
	 * Chooses registration or unlock based only on whether a passcode hash is stored.
	 */
	public static Intent createAuthIntent(Context context){
		Intent intent = null;
		String authKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.authKey);
		if(DeviceUtils.isNullOrEmpty(authKey)){
			intent = new Intent(context, RegisterContainerAuthenticationActivity.class);
		}else{
			intent = new Intent(context, ContainerAuthenticationActivity.class);
		}
		return intent;		
	}
	
	/**
	 * Returns true when authStore.isEnforced() is false and no passcode is stored. An expired
	 * passcode or a pattern change locks the container without clearing the stored session time. With
	 * renewSession true, a still-valid session is also extended.
	 */
	public static boolean checkSession(boolean renewSession){
		boolean doesSessionExist = false;
		AuthStore authStore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
		if((authStore.isEnforced() || isPasscodeSet())){
			if(authStore.isEnforced()){
				// The cast requires the object from getEncryptionSettings to also be an
				// AuthPolicyView.
				boolean isPasscodeExpired = isPasscodeExpired((AuthPolicyView) authStore);
				boolean isPasscodePatternChanged = false;
				String encodedPasscodeMeta = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding);
				// With isEnforced() true, no metadata and no passcode, the session is cleared after a
				// 100 ms delay and false is returned.
				if(!TextUtils.isEmpty(encodedPasscodeMeta)){
					isPasscodePatternChanged = (authStore.getInt(encodedPasscodeMeta) > 0);
				}else if(isPasscodeSet()){
					// Auth policy has set but meta data not found in prefs
		            //Old AuthKey is Four digit
					isPasscodePatternChanged = (authStore.getPasscodeType(encodedPasscodeMeta) != PasscodeType.NUM_FOUR_DIGIT);
				}else{
					//Need to clear session
					clearSession(100);
					return doesSessionExist;
				}
	
				if(isPasscodeExpired || isPasscodePatternChanged){
	                //Auth Key is changed or expired
					if(isPasscodeExpired){
						Logger3.info(TAG, "Passcode Expired");
					}
					if(isPasscodePatternChanged){
						Logger3.info(TAG, "Passcode policy needs to be changed");
					}
					updateLockState(false, false);
					return doesSessionExist;
				}
			}
			// Loads the stored time lazily for callers that run before scheduleSessionInit.
			if(lastAccessTime == Long.MIN_VALUE){
				synchronized (SESSION_LOCK) {
					if(lastAccessTime == Long.MIN_VALUE){
						lastAccessTime = ContainerContext.getInstance().getAuthHandler().getLong(ContainerPrefKeys.lastAccessedTime);
						Logger3.info(TAG, "Initializing container session with last container access time:" + lastAccessTime);
					}
				}				
			}
			
			final long now = SystemClock.elapsedRealtime();
			// For example, with lastAccessTime 1,000,000 and a 300,000 timeout, the session is
			// valid until now reaches 1,300,000. A value of 0, set by clearSession, always fails
			// the test and leads to clearSession(1000).
			if(lastAccessTime > 0 && (now - lastAccessTime) <= getSessionTimeoutMillis(authStore)){	
				updateLockState(true, false);
				if(renewSession){
					renewSessionTimer(false);
				}
			}else{
				Logger3.info(TAG, "Session invalid, last access time:"+ lastAccessTime + " Current time:" + now + ", last db write time:" + lastDbWriteTime);
				clearSession(1000L);
			}	
			// Reads the flag that updateLockState just set, so the result matches the broadcast
			// state.
			doesSessionExist = unlocked;
		}else{
			// No auth policy and no passcode: the container is open
			doesSessionExist = true;
		}
		return doesSessionExist;
	}

	/**
	 * Returns null for null input. For version > 0 it uses PBKDF2WithHmacSHA1 with 256 bits, 4096
	 * iterations and CryptoHelper's serial as the second input. Otherwise it uses the older
	 * hashToString form. Stored hashes depend on all of these values and on Base64 flag 0, so
	 * changing any of them stops existing passcodes from matching.
	 */
	public static String hashPasscode(String input, int version){
		if(input == null)
			return null;
		
		if(version > 0){
			// Base64.DEFAULT wraps lines and adds a trailing newline. The stored string keeps that
			// form, and isPasscodeValid compares it with equals.
			return Base64.encodeToString(
					CryptoHelper.deriveKeyWithIterations(
							input, CryptoHelper.getInstance().getSerial(ContainerContext.getInstance().getContext()),
							"PBKDF2WithHmacSHA1", 
							256, 
							4096), Base64.DEFAULT);

		}else{
			return MaaSSHA256.hashToString(input);
		}
	}

	/**
	 * Updates the in-memory time immediately but writes it to the db at most every 20 s. For
	 * example, with the last write at 100,000, a call at 115,000 skips the write and one at
	 * 121,000 queues it. The task writes lastAccessTime as it is when the task runs, under both
	 * keys.
	 */
	public static void renewSessionTimer(boolean removingMDM){
		final long now = SystemClock.elapsedRealtime();
		lastAccessTime = now;
		updateLockState(true, removingMDM);
		Logger3.debug(TAG, "Renewing timer - updating last access time foot print: " + lastAccessTime);		
		//update last access time to db as well			
		if((lastDbWriteTime == 0) || (now - lastDbWriteTime > 20000L)){
			final long innerLastDbWriteTime = now;
			Logger3.debug(TAG, "Found last accessed stale db time as :" + lastDbWriteTime + " , current time is:" + now + " , will be writing last container access time to db");
			ContainerContext.getInstance().submitTask(new Runnable() {
				@Override
				public void run() {
					ContainerContext.getInstance().getAuthHandler().putLong(ContainerPrefKeys.lastAccessedTime, lastAccessTime);
					ContainerContext.getInstance().getAuthHandler().putLong(ContainerPrefKeys.pbeLastAccessedTime, lastAccessTime);
					lastDbWriteTime = innerLastDbWriteTime;
					Logger3.debug(TAG, "Completed writing last accessed time:" + lastAccessTime + " to db, and updated last db write time varaible to:" + lastDbWriteTime);
				}
			});
		}
	}
	
	/**
	 * The registration time is stored as decimal epoch ms. A max age of Integer.MIN_VALUE, or no
	 * stored time, means the passcode never expires. Otherwise it expires once now is strictly
	 * after registration plus that many calendar days; for example, registered on day 0 with a max
	 * age of 30, it expires after day 30.
	 */
	public static boolean isPasscodeExpired(AuthPolicyView authPolicyView) {
		String key = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.authPinRegisteredTimeNew);
		int expirationDays = authPolicyView.getMaxAge();
		Date expDate = null;
		Date now = null;
		boolean isKeyExpired = false;

		if (!TextUtils.isEmpty(key) && expirationDays != Integer.MIN_VALUE) {
			long registeredTime = Long.parseLong(key);

			expDate = new Date(registeredTime);

			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setTime(expDate);
			cal.add(Calendar.DAY_OF_MONTH, expirationDays);
			expDate = cal.getTime();

			now = new Date();

			if (now.after(expDate)) {
				isKeyExpired = true;
			}
		}
		return isKeyExpired;
	}
	
	/**
	 * While a request is in flight, a new call is ignored, including its credentials. The instance
	 * subscribes to the ticket event bus so the result comes back through
	 * subscribeForTicketEvents.
	 */
	void startOnlineAuth(String username, String domain, String password){
		if(onlineAuthInProgress){
			Logger3.info(TAG, "Online auth already in progress.");
		}else{			
			onlineAuthInProgress = true;
			pendingTicket = ContainerContext.getInstance().getAuthHandler().createTicket(username, domain, password);
			// Subscribe to the auth request
			ContainerContext.getInstance().getReportHandler().getTicketEventBus().subscribe(pendingTicket, this);
		}		
	}
	
	@SubscribeForTicketEvents
	public void subscribeForTicketEvents(Ticket ticket, TicketStatus ticketEvent) {
		if (pendingTicket == ticket && ticketEvent == TicketStatus.FINISHED) {
			TicketResult<MixedAuth> result = ContainerContext.getInstance().getReportHandler().getTicketResultDatastore()
					.getResult(pendingTicket);
			onAuthResult(result);
		}
	}
	
	
	/**
	 * Clears the in-progress state before dispatching, so a handler may start a new request.
	 * Success unlocks with the password from the response, invalid credentials count as a failed
	 * attempt, and any other error or a missing result reports an online failure.
	 * backgroundAuthRunning is reset only after those handlers have read it.
	 */
	protected void onAuthResult(TicketResult<MixedAuth> result) {
		try{Thread.sleep(500);}catch(Exception e){}
		onlineAuthInProgress = false;
		pendingTicket = null;
		if (result != null && result.getResource() != null) {
			MixedAuth resource = result.getResource();
			if (resource.isRequestSuccessful()) {
				/**
				 * Authentication against AD policy
				 */
				Logger3.info(TAG, "AD Auth Success");
				onUnlockSuccess(resource.getPassword());
			} else {
				if (resource.getErrorCode() == AbstractWebserviceResource.SERVER_ERROR_CODE_INAVLID_CREDENTIALS) {
					Logger3.info(TAG, "AD Auth Returned Invalid Credentials");
					Logger3.debug(TAG, "Error code:" + resource.getErrorCode());
					onLocalAuthFailed();
				} else {
					Logger3.info(TAG, "Auth request failed");
					Logger3.info(TAG, "Error code:" + resource.getErrorCode());
					onOnlineAuthFailed();
				}
			}

		} else {
			Logger3.info(TAG, "Auth request finished but result or resource missing");
			onOnlineAuthFailed();
		}
		backgroundAuthRunning = false;
	}
}
