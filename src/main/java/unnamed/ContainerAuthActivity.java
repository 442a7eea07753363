/*
 * Runs the container unlock screen: it builds an AuthFragment whose input mode follows the stored
 * passcode type or a changed policy, reads launch flags from the intent, shows failed-attempt,
 * lockout, expiry and policy messages, and submits the typed passcode to ContainerAuthManager.
 * Lifecycle methods chain the work: onCreate restores saved input, onResume runs initFromIntent
 * and then updateAuthUi, and onStart/onStop register the policy receiver. authFragment must be set
 * through setupAuthFragment before onResume runs, because resumeAuthFlow and initFromIntent use it
 * without a null check. Results return through the listener callbacks, which launch the target,
 * route to passcode re-registration, or refresh the UI after a failure.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.container.ui.RegisterContainerAuthenticationActivity;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

/**
 * Container Authentication
 */
public abstract class ContainerAuthActivity extends Activity implements AuthPanelListener, ContainerAuthListener {
    
    final static String TAG = ContainerAuthActivity.class.getSimpleName();
    
    /**
     * Static, so every instance of this activity shares it; onCreate and onCreateDialog each
     * replace it, and dismissProgressDialog dismisses whichever was assigned last.
     */
    private static ProgressDialog progressDialog;
    /**
     * Static, like showingAlert: showErrorDialog sets both, and they are saved and restored across
     * recreation so onResume can show the same error again.
     */
    private static String alertMessage;
    static boolean showingAlert;
    private String progressMessage;
    
    public String userText;
    public String domainText;
    /**
     * Restored from saved state and handed to the new fragment by setupAuthFragment, so typed
     * input survives recreation.
     */
    private String pwText;
    private boolean showingPw;
    
    public String getAuthUserText() {
        return authFragment.getPanelText();
    }

    public String getAuthDomainText() {
        // Returns the fragment's panel hint, which onSaveInstanceState stores under the domain
        // key.
        return authFragment.getPanelHint();
    }

    public String getAuthPassword() {
        return authFragment.getPassword();
    }
    
    /**
     * True only between onResume and onPause; onNewIntent rebuilds the fragment only while this is
     * set, and loadEmailCount does nothing otherwise.
     */
    private boolean resumed;
    private LaunchMode launchMode;
    /**
     * Both are filled from the intent by initFromIntent and consumed by onLocalAuthSuccess to
     * start the target after a successful unlock.
     */
    private Intent targetIntent;

    // passcode type required by the changed policy
    private int passcodeType;

    
    /**
     * Set in initFromIntent only by whether the matching intent extra is present; any of the three
     * sends verifyPassword a non-normal AuthMode2.
     */
    private boolean changePin = false; 
    private boolean disablePin = false; 
    private boolean removingMdm = false;
    
    
    /**
     * expired is rewritten by checkPinExpired and policyChanged by updatePasscodePolicyState;
     * either one blocks the automatic success in resumeAuthFlow and sends a successful unlock to
     * passcode re-registration.
     */
    private boolean expired = false;
    private boolean policyChanged = false;
    /**
     * Both survive recreation through the saved state; updateAuthUi gives their messages priority
     * over the attempt counts, and verifyPassword clears onlineAuthOtherError before each
     * submission.
     */
    boolean onlineAuthOtherError = false;
    boolean showingOldPasswordMsg = false;
   
    // set when the activity is launched from settings
    String launchedFromSetting = null;
    
    /**
     * True while a lockout countdown is on screen; verifyPassword ignores submissions in that
     * state, and updateAuthUi resets the lockout and clears this once the panel is no longer
     * active.
     */
    boolean locking = false;
    public AuthFragment authFragment = null;
    /**
     * Created once in onStart and registered only between onStart and onStop.
     */
    private PasscodePolicyReceiver lockReceiver = null;
    
    protected boolean isChangePin() {
		return changePin;
	}

	/**
	 * Back behaves normally only when the settings extra was present; otherwise the home screen is
	 * started instead of finishing, so this activity stays in its task.
	 */
	@Override
    public void onBackPressed() {
        if(getLaunchedFromSetting() != null){
            super.onBackPressed();
        }
        else {
            // Henceforth, back will not be enabled for container auth activity
            Logger3.debug(TAG, "Back disabled in Container Auth Activity. Go going to Launcher Home");
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }
    
    /**
     * Restore saved state
     * 
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(LayoutResources3.activity_auth_new);
        
        if (savedState != null) {
            progressMessage = savedState.getString("progress_dialog_message");
            alertMessage = savedState.getString("alert_message");
            showingAlert = savedState.getBoolean("showing_alert_message");
            
            // restore user activity input
            userText = savedState.getString("user_text");
            domainText = savedState.getString("domain_text");
            pwText = savedState.getString("pw_text");
            showingPw = savedState.getBoolean("showing_pw", false);
            
            // restore other state values
            onlineAuthOtherError = savedState.getBoolean("isOnlineAuthOtherError", false);
            showingOldPasswordMsg = savedState.getBoolean("isShowingOldPasswordMsg", false);
        }

        // A fresh dialog is made on each create and has no cancel listener; the one actually shown
        // comes from onCreateDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(null); // no cancel listener
    }
    
    /**
     * Check and add passcode, domain, username  etc... fields to Authentication fragment based on passcode and defaults
     */
	public void setupAuthFragment(String passcodeKey) {
		// Must run first, because the mode choice below reads policyChanged and passcodeType,
		// which this call recomputes.
		updatePasscodePolicyState();
		authFragment = new AuthFragment();

		// Modified to state mode defaults based on AuthStore, keep saved state
		AuthStore authStore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();

		// A changed policy wins over the stored passcode: type 1 gives PIN mode, 2 gives masked
		// mode with the store's minimum length, and any other value, for example 3, gives alpha
		// mode.
		if (policyChanged) {
			Logger3.info(TAG, "Passcode policy changed");
			if (passcodeType == 1) {
				authFragment.setModePin();
			} else if(passcodeType == 2){
				authFragment.setModeMasked(authStore.getMinLength());
			} else {
				authFragment.setModeAlpha(authStore.getMinLength());
			}
		} else if (authStore.isEnabled(passcodeKey)) {
			authFragment.setModeOther();
		} else {
			PasscodeType currentType = authStore.getPasscodeType(passcodeKey);
			if (currentType == PasscodeType.NUM_FOUR_DIGIT) {
				authFragment.setModePin();
			} else if (currentType == PasscodeType.NUM_ANY_LENGTH) {
				authFragment.setModeMasked(authStore.getMinLength());
			} else {
				authFragment.setModeAlpha(authStore.getMinLength());
			}
		}

		// Only non-empty restored text is pushed back, so a fresh create leaves the field empty.
		if (!TextUtils.isEmpty(pwText)) {
			authFragment.setPendingText(pwText);
		}

		authFragment.setPendingRegistration(showingPw);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(ViewIds2.activity_auth_fragment, authFragment, "authFrag");
		ft.commit();
		// Runs the committed replace now, so the fragment is attached before initFromIntent and
		// resumeAuthFlow call into it.
		getFragmentManager().executePendingTransactions();

	}    
    
    /**
     * Registered on the launcher content URI by resumeAuthFlow and unregistered in onPause.
     */
    private ContentObserver emailObserver = new EmailChangeObserver(this, null);
    
    private void unregisterEmailObserver(){
        getContentResolver().unregisterContentObserver(emailObserver);
    }
    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
            // The new intent replaces the stored one, so initFromIntent below and the later
            // onResume read its extras instead of the old ones.
            setIntent(intent);
        // When not resumed nothing is rebuilt here; onResume will call initFromIntent through
        // resumeAuthFlow.
        if (resumed) {
            // Check and add passcode, domain, username  etc... fields to Authentication fragment based on passcode and defaults
            String passcodeKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding);
            setupAuthFragment(passcodeKey);
            
            initFromIntent();
        }
    }
    
    /**
     * Copies launch flags from the intent, then sets the fragment's enabled, password-mode and
     * cancelable flags. Example: no change or disable extra, a passcode set and the AD lock flag
     * not 1 give an enabled panel in password mode; lock mode 1 without change or disable also
     * forces password mode and loads the email badge count.
     */
    protected void initFromIntent() {
        DeviceState deviceState = ContainerContext.getInstance().getStatusHandler();
        MaasStore maasStore = deviceState.getLicense();
        String accountName = deviceState.getAccountInfo().getAccountName();
        if (getIntent().getExtras() != null) {
            targetIntent = (Intent) getIntent().getExtras().get("targetIntent");
            launchedFromSetting = getIntent().getStringExtra("LAUNCHED_FROM_SETTING");
            // Presence alone matters: any non-null string, even an empty one, turns the mode on.
            String changePinModeOn = getIntent().getStringExtra("CHANGE_PIN");
            if (changePinModeOn != null) {
            	changePin = true;
            } else {
            	changePin = false;
            }
            
            String disablePinModeOn = getIntent().getStringExtra("DISABLE_PIN");
            if (disablePinModeOn != null) {
            	disablePin = true;
            } else {
            	disablePin = false;
            }
            
            removingMdm = getIntent().getBooleanExtra("isRemovingMDM", false);
        } else {
            targetIntent = null;
            launchedFromSetting = null;
            changePin = false;
            disablePin = false;
        }
        
        // Defaults to ACTIVITY; a name that matches no LaunchMode constant makes valueOf throw
        // IllegalArgumentException.
        launchMode = LaunchMode.ACTIVITY;
        String launchName = getIntent().getStringExtra("targetLaunchMode");
        if (launchName != null) {
            launchMode = LaunchMode.valueOf(launchName);
        }

        int activeAuthMode = deviceState.getRestrictionSettings().getLockMode();
        int isUsingADContainerLock = ContainerContext.getInstance().getAuthHandler().getInt("isUsingADContainerLock");
        
        boolean pinAllowed = false;
        // The panel is enabled only for a plain unlock of an existing passcode without the AD
        // container lock; in every other case it is disabled.
        if (!changePin && !disablePin && ContainerAuthManager.isPasscodeSet() && isUsingADContainerLock != 1 ) {
            setFragmentEnabled(true);
            pinAllowed = true;
        }
        else {
            setFragmentEnabled(false);
        }
        boolean passwordMode = pinAllowed;
        if (activeAuthMode == 1 && !changePin && !disablePin) {
            passwordMode = true;
            loadEmailCount();
        }
        else {
            // Change, disable or any lock mode other than 1 keeps the soft keyboard hidden here.
            authFragment.hideKeyboard();
        }
                
        setFragmentPasswordMode(passwordMode);
        // Cancelable when the license is active with a non-empty account name, or when an
        // acceptable-usage URL is stored.
        setFragmentCancelable((maasStore.isActive() && !TextUtils.isEmpty(accountName)) ||
        		!TextUtils.isEmpty(ContainerContext.getInstance().getAuthHandler().getString("AcceptableUsageUrl"))
           );
    }
    
    public String getLaunchedFromSetting() {
        return launchedFromSetting;
    }

    
    /**
     * Reads the email item's badge text as an integer for the panel; a missing item, or text that
     * parseInt rejects (null, empty, "12a"), leaves the count at 0, while "7" shows 7.
     */
    void loadEmailCount(){
        if(resumed) {
            ContainerDao containerDao = ContainerDao.getInstance(this);
            ContainerItem emailItem = containerDao.get("container_email", "container_mdm");
            int count = 0;
            if(emailItem != null){
                String text = emailItem.getBadgeText();
                try {
                    count = Integer.parseInt(text);
                    Logger3.debug(TAG, "Email count loaded:", text);
                }
                catch(NumberFormatException e) {
                    Logger3.debug(TAG, e, "could not parse the badge text for email count");
                }
            }
            authFragment.setPanelInt(count);
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The flow runs before the alert check, so a restored error dialog is opened on top of the
        // refreshed screen.
        resumeAuthFlow();
        if (showingAlert) {
            showErrorDialog(alertMessage);
        }
    }
    
    private void registerEmailObserver(){
        getContentResolver().registerContentObserver(LauncherContract.CONTENT_URI, false,  emailObserver);
    }

    
    @Override
    protected void onPause() {
        resumed = false;
        // Cleared before super.onPause, so loadEmailCount stops updating the panel and the
        // observer no longer fires while paused.
        unregisterEmailObserver();
        super.onPause();
    }
    
    /**
     * Refreshes intent state and the observer, then either shows the slider panel or, when the
     * panel is inactive, sets the keyboard, redraws the messages and may finish immediately when
     * the session is still valid.
     */
    private void resumeAuthFlow() {
        initFromIntent();
        registerEmailObserver();
        
        if (authFragment.isPanelActive()) {
            showCaptchaSlider();
        }
        else {

                // Only adjust the keyboard when no error dialog is showing:
                // hidden while locked out, visible otherwise.
                if ((authFragment.isAlphaMode() || authFragment.isOtherMode()) && (!showingAlert)) {
                    // With a lockout pending the keyboard stays hidden; otherwise it is forced
                    // visible for alpha and other modes.
                    if (ContainerAuthManager.getLockoutRemainingMillis() > 0) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    else {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }

                // Runs before the session check because it refreshes expired and policyChanged
                // through checkPinExpired and updatePasscodePolicyState.
                updateAuthUi();
                
                // Intent to remove MDM, returns authentication success automatically
                boolean isRemovingMDM = false;
                // Read straight from the current intent rather than from removingMdm.
                if((getIntent() != null)
                   && getIntent().getBooleanExtra("isRemovingMDM", false)){
                    isRemovingMDM = true;
                }
                // Every condition must hold to skip entry; removing MDM, a required lock, expiry,
                // a policy change, disable or change mode, or a missing passcode all keep the
                // screen up.
                if(!isRemovingMDM 
                        && !isLockRequired()
                        && !expired
                        && !policyChanged
                        && !disablePin
                        && !isChangePin()
                        && ContainerAuthManager.isPasscodeSet()
                        && ContainerAuthManager.checkSession(false)
                        && isSessionValid()) {
                    Logger3.info(TAG, "Force closing PIN screen since session is valid.");
                    onLocalAuthSuccess();
                }
                
                

        }
    }

    /**
     * Shows the panel and, for a real failure count, both attempt messages. Example: max failures
     * 10 and 4 failed gives messages built from 4 and 6; a count of 0 or the stored reset value
     * -1111111111 shows no messages.
     */
    final void showCaptchaSlider() {

        authFragment.showPanel();

        
        // read and display failed attempts
        int failAttempts = ContainerContext.getInstance().getAuthHandler().getInt(ContainerPrefKeys.failedAttempts);
        if((failAttempts == 0) || (failAttempts == -1111111111)){
            Logger3.error(TAG, "Failure attempts " + failAttempts + " Not showing Slider");
        }
        else {
            int maxAttemps =  ContainerContext.getInstance().getStatusHandler().getEncryptionSettings().getMaxFailures();
            int leftAttempts = maxAttemps - failAttempts;
            String message1 = getString(StringResources.slider_captcha_text1, failAttempts);
            String message2 = getString(StringResources.slider_captcha_text2, leftAttempts);
            authFragment.showMessages(message1, message2);
        }
    }
    

    /**
     * Only an active panel is reset; otherwise this does nothing.
     */
    public void resetAuthFragment(){
        if (authFragment.isPanelActive()) {
            authFragment.resetPanel();
        }
    }
    
    private boolean isSessionValid() {
        return ContainerContext.getInstance().getMailHandler().isDisabled();
    }
    
    /**
     * Show error message for failed attempts behaviour
     */
    
    final void updateAuthUi() {
        String errorMsg = "";

        //get PIN/Password Type from AuthStore
        final AuthStore authstore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
        PasscodeType currentType = authstore.getPasscodeType(ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding));
  
        
        int attemps = ContainerContext.getInstance().getAuthHandler().getInt(ContainerPrefKeys.failedAttempts);
        // The stored reset value is treated as zero failures.
        if (attemps == -1111111111) { // not failed, then reset to 0
            attemps = 0;
        }

        
        // Online errors take priority; errorMsg stays empty, so no attempt warning is added at the
        // end.
        if (onlineAuthOtherError) {
            if (showingOldPasswordMsg) {
                authFragment.showError(getResources().getString(StringResources.online_ad_auth_old_password));
            }
            else {
                authFragment.showError(getResources().getString(StringResources.need_internet_connectivity));
            }
        }
        else if (attemps > 0) {
            
            final int maxattemps = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings().getMaxFailures();
            // Example with max 5: 3 failures leave 2 and show the count message, 4 leave 1 and
            // show the last-attempt warning, and 5 reach the wipe branch below.
            int remainAttemps = maxattemps - attemps;
            
            // if only one more attempt, display to warn users
            if (remainAttemps == 1) {
                // NUM_FOUR_DIGIT and NUM_ANY_LENGTH count as PIN types; every other type uses the
                // passcode wording.
                if (currentType == PasscodeType.NUM_FOUR_DIGIT  ||  currentType == PasscodeType.NUM_ANY_LENGTH ) {
                     errorMsg = getString(StringResources.forgot_pwd_one_attempt);
                } else {
                    errorMsg = getString(StringResources.forgot_passcode_one_attempt);
                } 
            }
            
            // if more than 1 remaining, then show number of attempts
            else if (remainAttemps > 1) {
                if (currentType == PasscodeType.NUM_FOUR_DIGIT  ||  currentType == PasscodeType.NUM_ANY_LENGTH ) {
                    errorMsg = getString(StringResources.forgot_pwd_attempts, remainAttemps, remainAttemps);
                } else {
                    errorMsg = getString(StringResources.forgot_passcode_attempts, remainAttemps, remainAttemps);
                } 
            }
            
            // if all retries have been used up, wipe data and finish
            else if (attemps >= maxattemps) {
                 boolean wipe = ContainerContext.getInstance().getLockHandler().hasWipeReason(SelectiveWipeReasons.WRONG_PIN);
                 if (!wipe) {
                    Logger3.info(TAG, "selective wipe is already enforced.");
                    errorMsg = getString(StringResources.selective_wipe_applied);
                    authFragment.showError(errorMsg);
                    authFragment.focusPanel();
                    return;
                 }
                 Logger3.info(TAG, "wiping data because max attempts have exceeded");
                 Toast.makeText(this, getString(StringResources.selective_wipe_applied), Toast.LENGTH_LONG).show();
                 
                 Intent selectiveWipeIntent = new Intent("com.zalrenex.maas360.WRONG_PIN_WIPE_INTENT");
                 IntentLauncher.startServiceSafely(ContainerContext.getInstance().getContext(), selectiveWipeIntent);
                 
                 // reset failed attempts counter
                 ContainerContext.getInstance().getAuthHandler().putInt(ContainerPrefKeys.failedAttempts, -1111111111);
                 
                 // finish only schedules the close, so the lockout and prompt steps below still
                 // run on this instance.
                 finish();
            }
            
        }
        else {
            authFragment.showError("");
        }
        
        
        // During a lockout the countdown prompt replaces every later prompt; a new thread redraws
        // it each second, and the early return skips the expiry and policy checks.
        long timeout = ContainerAuthManager.getLockoutRemainingMillis();
        if (timeout > 0) {
            showLockedCountdown(timeout);
            locking = true;
            
            // start countdown thread
            Thread countdown = new Thread(new LockCountdownRunnable(this));
            countdown.start();

            if (!TextUtils.isEmpty(errorMsg)) {
                authFragment.showError(errorMsg);
            }

            authFragment.showPanel();
            Logger3.info(TAG, "Locking container");
            return;
        }
        // Once the panel is inactive, focus returns to it and any lockout this screen was tracking
        // is cleared.
        if (!authFragment.isPanelActive()) {
                    
            authFragment.focusPanel();

            if (locking) {
                ContainerAuthManager.resetLockout();
                locking = false;                
            }
        }
        
        boolean showPinPrompt = (currentType == PasscodeType.NUM_FOUR_DIGIT  ||  currentType == PasscodeType.NUM_ANY_LENGTH );
        boolean isUsingADContainerLock = (ContainerContext.getInstance().getAuthHandler().getInt("isUsingADContainerLock") == 1);
       
        String promptText;
        // Change mode shows only the current-PIN or current-passcode prompt and skips the expiry
        // and policy checks in the else branch.
        if (isChangePin()) {
        	if (showPinPrompt) {
        		promptText = getString(StringResources.enter_your_current_pin) ;
        	}
        	else {
        		promptText = getString(StringResources.activity_auth_passcode_expired_current_passcode) ;
        	}
        
        	authFragment.showPrompt(promptText);

        }
        else {

        	// With the AD container lock the password prompt is used whatever the passcode type.
        	if (isUsingADContainerLock) {
        		promptText = getResources().getString(StringResources.activity_auth_enter_password);
        	}
        	else {
        		if (showPinPrompt) {
	                // A target with the REMOVE_MDM_CONTROL_INTENT action picks the remove-control
	                // text when its boolean extra is true and the unlink text when it is false or
	                // absent.
	                if (getTargetIntent() != null && "REMOVE_MDM_CONTROL_INTENT".equals(getTargetIntent().getAction()) ) {
	                	if(getTargetIntent().getBooleanExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA",false)){
	                		promptText = getString(StringResources.enter_the_pin_to_remove_mdm_control);
	                	}else{
	                		promptText = getString(StringResources.enter_the_pin_to_unlink_device);
	                	}
	  	            }
	  	        	else {
		        		promptText = getString(StringResources.enter_your_pin) ;
	  	        	}
        		}
        		else {
	                if (getTargetIntent() != null && "REMOVE_MDM_CONTROL_INTENT".equals(getTargetIntent().getAction()) ) {
	                	if(getTargetIntent().getBooleanExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA",false)){
	                		promptText = getString(StringResources.enter_the_passcode_to_remove_mdm_control) ;
	                	}else{
	                		promptText = getString(StringResources.enter_the_passcode_to_unlink_device) ;
	                	}
	  	            }
	  	        	else {
			        	promptText = getString(StringResources.enter_your_passcode) ;
			        }
        		}
        	}
        	authFragment.showPrompt(promptText);
        	
        	// make sure the keyboard is shown
            authFragment.showKeyboard();

        	// check for pin expired
        	checkPinExpired();

        	// before showing login dialog, always check passcode policy again
        	updatePasscodePolicyState();
        	// Comes after the expiry check, so a changed policy's prompt and error win over the
        	// expiry text.
        	if (policyChanged) {
        		Logger3.info(TAG, "Passcode policy changed");
        		showPasscodePolicyChanged();
        	}
        }

        
        // Written last, so a non-empty attempt warning takes the error slot after any expiry or
        // policy error.
        if (!TextUtils.isEmpty(errorMsg)) {
            authFragment.showError(errorMsg);
        }

    }
    
    /**
     * Check whether the stored passcode no longer matches the current passcode policy
     */
    public void updatePasscodePolicyState() {
		policyChanged = false;
		AuthStore authstore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
		String passcodeKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding);
		if (!TextUtils.isEmpty(passcodeKey)) {
			int newPasscodeType = authstore.getInt(passcodeKey);
			if (newPasscodeType > 0) {
				policyChanged = true;
				passcodeType = newPasscodeType;
			}
		} else if (ContainerAuthManager.isPasscodeSet()) {
			if (authstore.getPasscodeType(passcodeKey) != PasscodeType.NUM_FOUR_DIGIT) {
				policyChanged = true;
				passcodeType = 1;
			}
		} else {
			Logger3.warn(TAG, "THIS STATEMENT IS NEVER EXPECTED. isPinSet: " + ContainerAuthManager.isPasscodeSet() + ", supportedKeyBoard: "+ authstore.getPasscodeType(null) );
		}
		
	}
    
    /**
    * A message to user when policy has been changed
    */

	private void showPasscodePolicyChanged() {
		
		if (ContainerContext.getInstance().getStatusHandler().getEncryptionSettings().isEnforcePassword()) {
		    authFragment.showPrompt(getString(StringResources.activity_auth_passcode_policy_changed));	
		}
		else {
			authFragment.showPrompt(getString(StringResources.activity_auth_passcode_policy_removed));
		}
		
		if (ContainerContext.getInstance().getStatusHandler().getEncryptionSettings().isUnlocked()) {
			authFragment.showError(getString(StringResources.activity_auth_passcode_policy_changed_enter_password));
		}
		else if (passcodeType < 3) {
			authFragment.showError(getString(StringResources.activity_auth_passcode_policy_changed_enter_pin));
		} else {
			authFragment.showError(getString(StringResources.activity_auth_passcode_policy_changed_enter_passcode));
		}
	}
    
    /**
     * Check and prompt passcode expired
     */
	public void checkPinExpired() {
		AuthStore authstore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();

		expired = ContainerAuthManager.isPasscodeExpired(authstore);

		if (expired) {
			String passcodeKey = ContainerContext.getInstance().getAuthHandler().getString(ContainerPrefKeys.passcodeMetaEncoding);
			Logger3.info(TAG, "Pin Has expired, prompting to reenter");
			
			 PasscodeType currentType = authstore.getPasscodeType(passcodeKey);
			 if ( currentType == PasscodeType.NUM_FOUR_DIGIT  ||  currentType == PasscodeType.NUM_ANY_LENGTH ) {
				authFragment.showPrompt(getString(StringResources.activity_auth_pin_expired));
				authFragment.showError(getString(StringResources.activity_auth_pin_expired_current_pin));

	        } else {
	        	authFragment.showPrompt(getString(StringResources.activity_auth_passcode_expired));
				authFragment.showError(getString(StringResources.activity_auth_passcode_expired_current_passcode));
	        }	 
		}
	}


    /**
     * Submit the entered passcode for verification
     * 
     */

	public void verifyPassword() {
		if (!locking) {
			String password = getAuthPassword();
			if (TextUtils.isEmpty(password)) {
				authFragment.showEmptyError();
				authFragment.focusPanel();
			} else {
				onlineAuthOtherError = false;
				
				AuthMode2 targetMode = AuthMode2.NORMAL;
				if (changePin || disablePin) {
					targetMode = AuthMode2.CHANGE_PIN;
				}
				else if (removingMdm) {
					targetMode = AuthMode2.REMOVING_MDM;
				}
				
				new ContainerAuthManager(this).submitPasscode(targetMode, password);
				
			}
		}
	}

    
    
    /**
     * Reset and update UI to help user input passcode again
     */
    
    public void resetAuthState() {
        // Clears the entered text and puts focus back into the panel.
        authFragment.clearPanel();
        authFragment.focusPanel();
    }
    
        
    public Intent getTargetIntent() {
        return targetIntent;
    }
    
    public LaunchMode getLaunchMode() {
        return launchMode;
    }
    
    /**
     * Handle successful authentication and fire intent containing target activity
     */
    
    @Override
    public void onLocalAuthSuccess() {
        Logger3.info(TAG, "Container auth succeeded");
        
        // direct into activity for entering a new passcode, if previous one expired or policy has been changed
        if((expired || policyChanged) && !isChangePin()){
            ContainerAuthManager.clearSession(100L);
            Logger3.info(TAG, "Expiry/Passcode Policy change previous policy confirmation succeeded, launching new container passcode registeration");
            if (!disablePin) {
            	Intent containerAuth = new Intent(this, RegisterContainerAuthenticationActivity.class);
            	containerAuth.putExtra("targetIntent", targetIntent);
            	containerAuth.putExtra("targetLaunchMode", launchMode.toString());
            	startActivity(containerAuth);
            	authFragment.requestPanelFocus();
            	finish();
            	return;
            }
        }
        boolean isRemoveMDM = false;
        if(getTargetIntent() != null && getTargetIntent().getAction() != null 
                && getTargetIntent().getAction().equals("REMOVE_MDM_CONTROL_INTENT")) {
            isRemoveMDM = true;
        }
        // For the remove-MDM target the stored PIN, its meta key and the failure counter are all
        // removed before the session timer is renewed.
        if(isRemoveMDM) {
            Logger3.info(TAG, "Remove MDM or change of passcode from setting confirmation succeeded");

            ContainerAuthManager.clearPin(); 
            ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.passcodeMetaEncoding);
            ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.failedAttempts);
        }
        ContainerAuthManager.renewSessionTimer(isRemoveMDM);
        
        notifyAuthCallback();
        
        // With no target, disable mode also clears the PIN, schedules temp-file cleanup after 1000
        // ms, removes the meta key and starts the container info service.
        if (getTargetIntent() == null) {
            if(disablePin) {
                Logger3.info(TAG, "disable passcode from setting confirmation succeeded");
                ContainerAuthManager.clearPin();
                // schedule delayed cleanup
                ContainerAuthManager.scheduleTempFileCleanup(1000L);
                ContainerContext.getInstance().getAuthHandler().remove(ContainerPrefKeys.passcodeMetaEncoding);
                
                Intent containerInfoIntent = new Intent(ContainerPrefKeys.containerInfoIntent);
                IntentLauncher.startServiceSafely(this, containerInfoIntent);
            }
            Intent returnData = new Intent();
            returnData.putExtra("result", 1);
            setResult(Activity.RESULT_OK, returnData);
        }
        else if (getLaunchMode() == LaunchMode.ACTIVITY) {
            startActivity(getTargetIntent());
        }
        else if (getLaunchMode() == LaunchMode.ACTIVITY_FOR_RESULT) {
            // The request code passed here is RESULT_OK.
            startActivityForResult(getTargetIntent(), Activity.RESULT_OK);
        }
        else if (getLaunchMode() == LaunchMode.SERVICE) {
            IntentLauncher.startServiceSafely(this, getTargetIntent());
        }

        // The remove-MDM path leaves this activity open; every other path finishes it.
        if(!isRemoveMDM){
            authFragment.requestPanelFocus();
            finish();
        }
    }
    
    /**
     * Passes the restriction settings status to the alarm policy's create, and skips quietly when
     * the status handler, restriction settings or alarm policy is null.
     */
    private void notifyAuthCallback() {
        if (ContainerContext.getInstance().getStatusHandler() != null) {
            AppSettings scheduledTaskHost = ContainerContext.getInstance().getStatusHandler();
            if(scheduledTaskHost.getRestrictionSettings() != null){
                int lockTimeOutInSecs = scheduledTaskHost.getRestrictionSettings().getStatus();
                
                if(scheduledTaskHost.getAlarmPolicy() != null){
                    scheduledTaskHost.getAlarmPolicy().create(this, lockTimeOutInSecs);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(lockReceiver == null){
            lockReceiver = new PasscodePolicyReceiver(this, ContainerContext.getInstance().getStatusHandler().getEncryptionSettings());
        }
        else{
            lockReceiver.checkPasscodePolicy();
        }
        
        IntentFilter filter = new IntentFilter("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT");
        filter.addAction("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE");
        BroadcastHelper.getInstance(this.getApplicationContext()).registerReceiver(lockReceiver, filter);
    }
    
    @Override
    protected void onStop() {
        if(lockReceiver != null){
            BroadcastHelper.getInstance(this.getApplicationContext()).unregisterReceiver(lockReceiver);
        }
        super.onStop();
    }
    
    /**
     * Update UI after a failed attempt
     */
    @Override
    public void onLocalAuthFailed() {
        Logger3.info(TAG, "Container authentication failed");
        updateAuthUi();
        authFragment.clearPanel();
    }
    
    public void setPrompt(String prompt) {
        authFragment.showPrompt(prompt);
    }
    
    /**
     * Verify the entered passcode after a short background delay
     */
    @Override
    public void onPasswordEntered(String passcode) {
        new PinDelayTask(this).execute((Void) null);
    }
    
    /**
     * Not handled
     */   
    @Override
    public void onForgotPassword() {
    }
    
    /**
     * Update UI
     */   
    @Override
    public void onAuthRequired() {
        postAuthUpdate();
        resumeAuthFlow();
    }
    
    /**
     * Clear the lockout and refresh the auth UI on the UI thread
     */   
    private void postAuthUpdate() {
        runOnUiThread(new UnlockRunnable(this));
    }
    
    /**
     * The three setters below forward to distinct fragment flags; initFromIntent uses them for
     * enabled, password mode and cancelable.
     */
    protected void setFragmentEnabled(boolean enabled) {
        authFragment.setPanelEnabled(enabled);
    }
    
    public void setFragmentPasswordMode(boolean enabled) {
        authFragment.setPanelFlag(enabled);
    }

    protected void setFragmentCancelable(boolean cancelable) {
        authFragment.setPanelFlagAlt(cancelable);
    }
   
    /**
	 * Update Auth attempt UI
	 */
    void showLockedCountdown(long timeRemain) {
        int numSeconds = (int) Math.ceil((float) timeRemain / 1000);
        
        String lockMsg = getResources().getString(StringResources.container_locked_wait) + " " +  numSeconds  + " " +  getResources().getString(StringResources.container_locked_seconds);
        authFragment.showPrompt(lockMsg);
    }
   

    @Override
    public void onOnlineAuthStarted() {
        showProgressDialog();
    }
    
    @Override
    public void onUnlocked() {
        // These callbacks may arrive off the UI thread, so each one posts its work through
        // runOnUiThread.
        runOnUiThread(new AuthSuccessRunnable(this));
    }
    

    @Override
    public void onOnlineAuthFailed() {
        runOnUiThread(new AuthErrorRunnable(this));
    }

    @Override
    public void onRetryFailed() {
        runOnUiThread(new AuthRetryRunnable(this));
    }
    

    /**
     * Uses the activity's managed dialog with id 1, built by onCreateDialog.
     */
    public void showProgressDialog() {
        showDialog(1);
    }
       
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // A spinning, indeterminate, non-cancelable dialog; any other id gets null.
            case 1: {
                Logger3.debug(TAG, "Creating Progress dialog");
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(StringResources.authenticating));
                dialog = progressDialog;
            }
            break;

            default:

                dialog = null;

        }

        return dialog;
    }
    
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The message and flag are stored before show, so onSaveInstanceState can keep them and
     * onResume can reopen the dialog after recreation.
     */
    public void showErrorDialog(String message) {
        AlertDialog alertDialog = new TouchDismissDialog(this, this);
        alertDialog.setTitle(getResources().getString(StringResources.error));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(StringResources.ok), new CancelClickListener(this));
        alertDialog.setOnCancelListener(new AlertCancelListener(this));
        alertDialog.setCanceledOnTouchOutside(true);
        alertMessage = message;
        showingAlert = true;
        alertDialog.show();

    }
    
    /**
     * Writes the keys that onCreate reads back; it reads the fragment, so authFragment must be set
     * by this point.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        if (progressMessage != null) {
            savedState.putString("progress_dialog_message", progressMessage);
        }
        
        if (alertMessage != null) {
            savedState.putString("alert_message", alertMessage);
        }
        savedState.putBoolean("showing_alert_message", showingAlert);
        
        savedState.putString("user_text", authFragment.getPanelText());
        savedState.putString("domain_text", authFragment.getPanelHint());
        savedState.putString("pw_text", authFragment.getPassword());
        savedState.putBoolean("showing_pw", authFragment.isPanelReady());

        // save other variables
        savedState.putBoolean("isOnlineAuthOtherError", onlineAuthOtherError);
        savedState.putBoolean("isShowingOldPasswordMsg", showingOldPasswordMsg);
        
        super.onSaveInstanceState(savedState);
    }
    
    /**
     * Subclasses decide; returning true stops resumeAuthFlow from finishing automatically on a
     * valid session.
     */
    public abstract boolean isLockRequired();

}
