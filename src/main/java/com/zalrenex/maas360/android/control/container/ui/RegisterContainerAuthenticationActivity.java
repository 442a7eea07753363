/*
 * Registers a new container passcode, either as a locally chosen passcode entered twice or, under
 * an AD passcode policy, as the password returned by a directory login. For local passcodes,
 * verifyPassword checks the first entry against the policy and the passcode history and keeps it
 * in pendingPasscode. A matching second entry then runs changePasscodeInBackground, which writes
 * the hash, key version, timestamps and history. For AD, startAuthentication creates a ticket,
 * subscribeForTicketEvents hands the finished result to onAuthResult, and success runs
 * setAdPasscode on the UI thread. The static authInProgress flag and authTicket tie each request
 * to its single result.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;

import java.util.Map;

import unnamed.ContainerAuthActivity;
import unnamed.ContainerAuthManager;
import unnamed.ContainerPrefKeys;
import unnamed.ContainerContext;
import unnamed.AuthStore;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.LaunchController;
import unnamed.WorkplaceAccount;
import unnamed.WorkplaceAccountManager;
import unnamed.PrefsStore;
import unnamed.PasscodeStore2;
import unnamed.PasscodeType;
import unnamed.StringResources2;
import unnamed.StringIds;
import unnamed.StringResources;
import unnamed.TicketResult;
import unnamed.TicketStatus;

/**
 * This activity is used to authenticate and register passcode for access to the
 * container.
 */
public class RegisterContainerAuthenticationActivity extends ContainerAuthActivity {

    static final String logTag = RegisterContainerAuthenticationActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity; startAuthentication sets it and
     * every branch of onAuthResult clears it on the UI thread, and verifyPassword ignores AD
     * submissions while it is true.
     */
    static boolean authInProgress = false;

    /**
     * Holds the first entry while the user is asked to confirm it; null means the next entry is
     * treated as a new first entry.
     */
    String pendingPasscode = null;

    /**
     * Ticket of the latest AD request; events for any other ticket are ignored, and it is cleared
     * once a result arrives.
     */
    private Ticket authTicket = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger3.info(logTag, "Displaying container passcode registration");
        if (savedInstanceState != null) {
            // Restoring the first entry means an activity recreated between the two entries
            // resumes on the confirm prompt instead of starting over.
            pendingPasscode = savedInstanceState.getString("FIRST_TIME_KEY");
        }
    }

    @Override
    public void onResume() {
        setupAuthFragment((String) null);

        // Only the value 1 resets the fragment; a missing extra reads as 0 and leaves it as set
        // up.
        if (getIntent().getIntExtra("DISABLE_SLIDER_CAPTCHA", 0) == 1) {
            resetAuthFragment();
        }

        super.onResume();

        ContainerContext control = ContainerContext.getInstance();

        // For AD passcodes, use the cached password if it is still valid;
        // otherwise prefill the username and domain so the user can log in again.

        final PrefsStore authStore = control.getAuthHandler();
        AuthStore appStore = control.getStatusHandler().getEncryptionSettings();
        if (appStore.isUseAdPasscodeAuth()) {
            // A null or empty return means there is no usable cached password, so the fields are
            // prefilled for a fresh login instead.
            String passcode = getStoredPassword(control);
            if (TextUtils.isEmpty(passcode)) {
                authFragment.setPanelText(userText);
                authFragment.setPanelHint(domainText);
                if (TextUtils.isEmpty(authFragment.getPanelText())) {
                    // This is a corner case, just in
                    // case username and domain values
                    // have not been persisted
                    String userText = authStore.getString("Username");
                    authFragment.setPanelText(userText);
                }
                if (TextUtils.isEmpty(authFragment.getPanelHint())) {
                    // This is a corner case, just in
                    // case username and domain values
                    // have not been persisted
                    String domainText = authStore.getString("Domain");
                    authFragment.setPanelHint(domainText);
                }
            } else {
                // A still-valid cached password registers the AD passcode straight away, with no
                // input from the user.
                setAdPasscode(passcode);
            }
        }
        setFragmentPasswordMode(false);
        authFragment.setPendingRegistration(true); // masking toggle should always be available when registering passcode.
        // A null pendingPasscode starts at the policy prompt; a value restored in onCreate resumes
        // at the confirm prompt.
        if (pendingPasscode == null) {
            authFragment.showPolicyPrompt(control.getStatusHandler().getEncryptionSettings(), null);
        } else {
            authFragment.showConfirmPrompt();
        }
    }

    /**
     * Picks the AD password from one of two sources: the current workplace account when no online
     * AD success was ever recorded and the mail handler is disabled, else the cached "Password" if
     * it is still within the policy's cache window.
     */
    private String getStoredPassword(ContainerContext control) {
        String passcode = null;
        PrefsStore authStore = control.getAuthHandler();
        long timeInGMT = authStore.getLong(ContainerPrefKeys.lastAdOnlineAuthSuccessTime);

        // A stored time of 0 means setAdPasscode has never recorded a successful online login.
        if (timeInGMT == 0 && control.getMailHandler().isDisabled()) {
            WorkplaceAccount adAccount = control.getAppHandler().getCurrentAccount();
            if (adAccount != null) {
                passcode = adAccount.getPassword();
            }
        } else {
            // The window is one day in milliseconds (86,400,000) times the policy's cache days,
            // e.g. 3 days gives 259,200,000 ms. A login 2 days ago (172,800,000 ms elapsed)
            // returns the cached password; one 4 days ago returns null.
            long usableCacheInMillis = 60 * 60 * 24 * 1000
                    * control.getStatusHandler().getEncryptionSettings().getPasswordCacheDays();
            if (usableCacheInMillis > (System.currentTimeMillis() - timeInGMT)) {
                passcode = authStore.getString("Password");
            }
        }

        return passcode;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pairs with the restore in onCreate so a half-finished two-step entry survives
        // recreation.
        savedInstanceState.putString("FIRST_TIME_KEY", pendingPasscode);
    }

    @Override
    public void onBackPressed() {
        if (getTargetIntent() == null) {
            // There is no target intent to forward this back press
            // So this means, user pressed the back button
            // on the initial passcode entry screen of container.
            Intent result = new Intent();
            // The caller receives RESULT_OK with "result" set to 0, which marks a back press on
            // the initial entry screen.
            result.putExtra("result", 0);
            setResult(Activity.RESULT_OK, result);
        }
        super.onBackPressed();
    }

    @Override
    public void verifyPassword() {
        // A null password does nothing, so neither the policy check nor the confirmation step
        // runs.
        String newPassword = getAuthPassword();
        if (newPassword != null) {
            final AuthStore appStore = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();

            final PrefsStore authStore = ContainerContext.getInstance().getAuthHandler();
            // The stored passcode meta encoding is read before any new value is written, and it
            // decides whether messages say "PIN" or "passcode".
            String passswordMetaKey = authStore.getString(ContainerPrefKeys.passcodeMetaEncoding);

            // AD passcode
            if (appStore.isUseAdPasscodeAuth()) {
                if (authInProgress) {
                    Logger3.info(logTag, "authentication already in progress");
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard before the dialog and network request start.
                    imm.toggleSoftInput(0, 0);
                    String userName = getAuthUserText();
                    String domainName = getAuthDomainText();
                    String password = getAuthPassword();
                    // All three fields are required; if any is empty, an error dialog is shown and
                    // no request is sent.
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(domainName)
                            || TextUtils.isEmpty(password)) {
                        showErrorDialog(getResources().getString(StringIds.corp_account_password_title));
                    } else {
                        // The progress dialog stays up until one of the onAuthResult branches
                        // dismisses it.
                        showProgressDialog();
                        startAuthentication(userName, domainName, password);
                    }
                }
            } else {
                // Maps each policy rule the entry fails to a key, so an empty map means the entry
                // passes. It is consulted only on the first entry, because the confirmation is
                // only compared with pendingPasscode.
                Map failures = appStore.getStringArrays(newPassword);
                if (pendingPasscode == null && !failures.isEmpty()) {
                    String message = getResources().getString(StringIds.pin_restriction);
                    // Only one message is shown, chosen in this order: minimum length,
                    // alphanumeric, special character, simple passcode. Any other failure key
                    // keeps the generic restriction text.
                    if (failures.containsKey("minLengthRequirement")) {
                        int minLengthReq = appStore.getMinLength();
                        message = getResources().getString(StringIds.activity_auth_min_length_req,
                                minLengthReq);
                    } else if (failures
                            .containsKey("alphaNumericReq")) {
                        message = getResources().getString(
                                StringIds.activity_auth_alpha_numeric_req);
                    } else if (failures
                            .containsKey("specialCharacterReq")) {
                        // getMinComplex is both the plural quantity and the format argument, so
                        // the text can read e.g. "2 special characters".
                        message = getResources().getQuantityString(
                                StringResources.activity_auth_special_character_req,
                                appStore.getMinComplex(), appStore.getMinComplex());
                    }
                    else if (failures
                            .containsKey("simplePasscodeNotAllowed")) {
                        message = getResources().getString(StringIds.error_simple_passcode);
                    }
                    setPrompt(message);
                    resetAuthState();
                    Logger3.info(logTag, "passcode validation error:", message);
                } else if (pendingPasscode == null) {
                    // The history store is loaded with the persisted history encoding and the
                    // history count before the new entry is compared against it.
                    PasscodeStore2 store = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings()
                            .getStore();
                    String storeEncoding = authStore.getString(ContainerPrefKeys.passcodeHistoryMetaEncoding);

                    if (!TextUtils.isEmpty(storeEncoding)) {
                        store.setKey(storeEncoding);
                        store.setValue(appStore.getHistoryCount());
                    }
                    // A reused passcode is rejected, and pendingPasscode stays null so the user
                    // starts over with a new first entry.
                    if (isPasscodeInHistory(newPassword, store)) {
                        String message = getResources().getQuantityString(
                                StringResources.passcode_cannot_be_in_history, appStore.getHistoryCount(),
                                appStore.getHistoryCount());
                        setPrompt(message);
                        resetAuthState();
                        Logger3.info(logTag, "Entered passcode is already part of history, will ask for new passcode");
                    } else {
                        // The first entry is accepted and kept for confirmation. The confirm
                        // prompt uses PIN wording for the two numeric passcode types and passcode
                        // wording for the rest.
                        pendingPasscode = getAuthPassword();
                        PasscodeType pinType = appStore.getPasscodeType(passswordMetaKey);
                        if (pinType == PasscodeType.NUM_FOUR_DIGIT
                                || pinType == PasscodeType.NUM_ANY_LENGTH) {
                            setPrompt(getResources().getString(StringIds.activity_auth_confirm));
                        } else {
                            setPrompt(getResources().getString(
                                    StringIds.activity_auth_confirm_passcode));
                        }
                        resetAuthState();
                    }
                } else {
                    // On a match the passcode is saved off the UI thread. On a mismatch
                    // pendingPasscode is cleared, so the next entry is again checked as a first
                    // entry.
                    if (pendingPasscode.equals(getAuthPassword())) {
                        changePasscodeInBackground(this, appStore, authStore, passswordMetaKey);
                    } else {
                        pendingPasscode = null;
                        resetAuthState();
                        PasscodeType pinType = appStore.getPasscodeType(passswordMetaKey);
                        if (pinType == PasscodeType.NUM_FOUR_DIGIT
                                || pinType == PasscodeType.NUM_ANY_LENGTH) {
                            setPrompt(getResources().getString(StringIds.pin_did_not_match));
                        } else {
                            setPrompt(getResources()
                                    .getString(StringIds.passcode_does_not_match));
                        }
                        Logger3.info(logTag, "Passcodes did not match");

                    }
                }
            }
        }

    }

    /**
     * Function to check if the passcode is in history.
     *
     * @param newPassword
     *            New password which will be set for container
     * @param store
     *            {@link PasscodeStore2} with key and name value for old passcodes.
     * @return true if the password is in history.
     */
    private boolean isPasscodeInHistory(String newPassword, PasscodeStore2 store) {

        // Hashes with the current key version and, when that version is above 0, also with version
        // 0, so entries stored under the older scheme still match. At version 1 both hashes are
        // tried; at version 0 only one is.
        int currentKeyVersion = ContainerContext.getInstance().getAuthHandler()
                .getInt("containerAuthKeyVersion");
        if (store.matches(ContainerAuthManager.hashPasscode(newPassword, currentKeyVersion))
                || (currentKeyVersion > 0 && store.matches(ContainerAuthManager.hashPasscode(
                        newPassword, 0)))) {
            return true;
        }
        return false;
    }

    /**
     * Does the storage work on the thread pool and then updates the UI in onPostExecute. The
     * background order is: unlock the container with the new key, clear the PIN, write the
     * version-1 hash and key version, record the time, mark the lock as non-AD, store the meta
     * encoding, then add the hash to the history.
     */
    private void changePasscodeInBackground(final RegisterContainerAuthenticationActivity activity,
                                            final AuthStore appStore, final PrefsStore authStore, final String passswordMetaKey) {
        // Passwords match, continue creating the passcode.
        final String password = getAuthPassword();
        final LaunchController control = ContainerContext.getInstance().getMailHandler();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // This must be read before the new hash is written a few lines below, or a
                // first-time registration would look like a change.
                boolean wasPasscodeSet = ContainerAuthManager.isPasscodeSet();
                control.launchWithKey(activity.getApplicationContext(), password);
                ContainerAuthManager.clearPin();
                // The hash uses version 1, matching the containerAuthKeyVersion written next, so
                // isPasscodeInHistory later hashes with the same version.
                String pinStored = ContainerAuthManager.hashPasscode(password, 1);
                authStore.putString(ContainerPrefKeys.authKey, pinStored);
                ContainerContext.getInstance().getAuthHandler()
                    .putInt("containerAuthKeyVersion", 1);

                authStore.putString(ContainerPrefKeys.authPinRegisteredTimeNew,
                        Long.toString(System.currentTimeMillis()));
                authStore.putInt("isUsingADContainerLock", 0);
                authStore.putString(ContainerPrefKeys.passcodeMetaEncoding,
                        appStore.getString(password));
                String storeEncoding = authStore.getString(ContainerPrefKeys.passcodeHistoryMetaEncoding);
                PasscodeStore2 store = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings()
                        .getStore();
                // An existing history encoding is loaded first, so the new hash is added to the
                // stored history rather than replacing it.
                if (!TextUtils.isEmpty(storeEncoding)) {
                    store.setKey(storeEncoding);
                }

                // The new hash becomes a history entry, and the encoding returned by getValue is
                // persisted as the updated history.
                store.setName(pinStored);
                store.setValue(appStore.getHistoryCount());
                authStore.putString(ContainerPrefKeys.passcodeHistoryMetaEncoding, store.getValue());
                return wasPasscodeSet;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // doInBackground returns whether a passcode was set before the new hash was
                // written, which picks between the "changed" message and the first-time path that
                // also starts the container info service.
                if (result) {
                    activity.showPasscodeChangedMessage(appStore, passswordMetaKey);
                } else {
                    Intent intent = new Intent(ContainerPrefKeys.containerInfoIntent);
                    IntentLauncher.startServiceSafely(activity, intent);
                    activity.showPasscodeSetMessage(appStore, passswordMetaKey);
                }
                // The confirmation state and the entry panel are cleared before
                // onLocalAuthSuccess, so later entries start fresh.
                activity.pendingPasscode = null;
                activity.authFragment.clearPanel();
                activity.onLocalAuthSuccess();
                Logger3.info(logTag, "Passcode changed successfully");
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a toast only for non-AD passcodes; under AD policy it stays silent. The two numeric
     * types get PIN wording and all others get passcode wording.
     */
    private void showPasscodeChangedMessage(AuthStore appStore, String passswordMetaKey) {

        PasscodeType pinType = appStore.getPasscodeType(passswordMetaKey);
        if (!appStore.isUseAdPasscodeAuth()) {
            if (pinType == PasscodeType.NUM_FOUR_DIGIT || pinType == PasscodeType.NUM_ANY_LENGTH) {
                Toast.makeText(this, StringIds.pin_changed_successfully, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, StringIds.passcode_changed_successfully, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Works like showPasscodeChangedMessage but uses first-time wording; it is reached from both
     * the local and the AD paths.
     */
    final void showPasscodeSetMessage(AuthStore appStore, String passswordMetaKey) {
        PasscodeType pinType = appStore.getPasscodeType(passswordMetaKey);
        if (!appStore.isUseAdPasscodeAuth()) {
            if (pinType == PasscodeType.NUM_FOUR_DIGIT || pinType == PasscodeType.NUM_ANY_LENGTH) {
                Toast.makeText(this, StringIds.pin_set_successfully, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, StringIds.pasccode_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This override has no body, so no expiry check runs on this screen.
     */
    @Override
    public void checkPinExpired() {
        // do nothing
    }

    /**
     * This override has no body, so the policy state is not updated from this screen.
     */
    @Override
    public void updatePasscodePolicyState() {
        // do nothing
    }

    @Override
    public boolean isLockRequired() {
        // Returning true keeps this screen locked regardless of other state.
        return true;
    }

    /**
     * Starts background authentication check
     *
     * @param userName
     *            username
     * @param domainName
     *            domain
     * @param password
     *            password
     */
    public void startAuthentication(String userName, String domainName, String password) {
        // The flag is set before the ticket exists, so a second submit during creation is also
        // ignored.
        authInProgress = true;

        authTicket = ContainerContext.getInstance().getAuthHandler()
                .createTicket(userName, domainName, password);
        // Subscribing this activity routes ticket events to the @SubscribeForTicketEvents method
        // below.
        ContainerContext.getInstance().getReportHandler().getTicketEventBus()
                .subscribe(authTicket, this);
    }

    /**
     * Event handler for user auth ticket event
     *
     * @param ticket
     *            event ticket
     * @param status
     *            event ticket status
     */
    @SubscribeForTicketEvents
    public void subscribeForTicketEvents(final Ticket ticket, final TicketStatus status) {
        // Compares references, so only the ticket from this activity's latest request is handled.
        if (authTicket == ticket) {
            if (status == TicketStatus.IN_PROGRESS) {
                // in progress does not provide any response value.

            } else if (status == TicketStatus.FINISHED) {
                // Only FINISHED fetches the result; IN_PROGRESS and any other status are ignored.
                onAuthResult(ContainerContext.getInstance().getReportHandler()
                        .getTicketResults().getResult(authTicket));
            }
        }
    }

    /**
     * Handler for user authentication ticket results. Class may override this
     * protected function to provide result handling
     *
     * @param result
     *            authentication ticket result
     */
    protected void onAuthResult(TicketResult<MixedAuth> result) {
        try {
            // Pauses the calling thread for 500 ms before handling the result; an exception during
            // the pause is swallowed and handling continues.
            Thread.sleep(500);
        } catch (Exception e) {
        }

        authTicket = null;
        // A missing result or resource is reported as a plain authentication failure, and the flag
        // is cleared so the user can retry.
        if (result == null || result.getResource() == null) {
            Logger3.info(logTag, "Auth request finished but result or resource missing");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    authInProgress = false;
                    showErrorDialog(getString(StringIds.auth_failed));
                    dismissProgressDialog();
                }
            });
            return;
        }
        MixedAuth mixedAuth = result.getResource();
        final String password = mixedAuth.getPassword();

        // There are three outcomes: success, invalid credentials, and any other failure. Each one
        // ends on the UI thread with authInProgress cleared and the progress dialog dismissed.
        if (mixedAuth.isRequestSuccessful()) {
            Logger3.debug(logTag, "User auth succeeded");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authInProgress = false;
                    // The password from the response becomes the AD passcode. The recorded success
                    // time then starts the cache window used by getStoredPassword.
                    setAdPasscode(password);
                    ContainerContext.getInstance().getAuthHandler()
                        .putLong(
                            ContainerPrefKeys.lastAdOnlineAuthSuccessTime,
                            System.currentTimeMillis());
                    dismissProgressDialog();
                }
            });
        } else if (mixedAuth.getErrorCode() == AbstractWebserviceResource.SERVER_ERROR_CODE_INAVLID_CREDENTIALS) {
            Logger3.debug(logTag, "Background Auth Returned Invalid Credentials");
            Logger3.debug(logTag, "Error code:" + mixedAuth.getErrorCode());
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    authInProgress = false;
                    showErrorDialog(getString(StringIds.auth_failed));
                    dismissProgressDialog();
                    // Only the invalid-credentials branch calls resetAuthState; the other failure
                    // branches leave the auth state as it was.
                    resetAuthState();
                }
            });
        } else {
            Logger3.debug(logTag, "Auth request failed");
            Logger3.debug(logTag, "Error code:" + mixedAuth.getErrorCode());
            Logger3.debug(logTag, "Error description", mixedAuth.getErrorDescription());
            Logger3.debug(logTag, "Http  status" + mixedAuth.getHttpStatusCode());
            if (result.getException() != null) {
                Logger3.debug(logTag, result.getException(), "Resource Exception:");
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    authInProgress = false;
                    dismissProgressDialog();
                    showErrorDialog(getString(StringIds.auth_failed));
                }
            });
        }
    }

    /**
     * Utility function to start up the container launcher
     *
     * @param passcode
     *            code to use to launch the container (also set as the access
     *            code after the launch!)
     */
    final void setAdPasscode(String passcode) {
        ContainerContext control = ContainerContext.getInstance();
        AuthStore appStore = control.getStatusHandler().getEncryptionSettings();
        PrefsStore authStore = control.getAuthHandler();
        String passswordMetaKey = authStore.getString(ContainerPrefKeys.passcodeMetaEncoding);

        // Unlocks the container with the passcode before any account or hash is written.
        control.getMailHandler().launchWithKey(getApplicationContext(), passcode);
        // Add an AD account with the password specified.
        WorkplaceAccountManager workplaceAccountManager = control.getAppHandler();
        // The AD account carrying the password is added only when the account manager reports a
        // login.
        if (workplaceAccountManager.isLoggedIn()) {
            WorkplaceAccount adAccount = new WorkplaceAccount("AD", control
                    .getAuthHandler().getString("Username"));
            adAccount.setPassword(passcode);
            workplaceAccountManager.addAccount(adAccount);
        }

        ContainerAuthManager.clearPin();
        // The changed or first-time message is chosen here, after clearPin and before the new hash
        // is stored below. A first-time registration also starts the container info service.
        if (ContainerAuthManager.isPasscodeSet()) {
            showPasscodeChangedMessage(appStore, passswordMetaKey);
        } else {
            IntentLauncher.startServiceSafely(this, new Intent(ContainerPrefKeys.containerInfoIntent));
            showPasscodeSetMessage(appStore, passswordMetaKey);
        }
        // Store the hashed passcode and its key version
        String pinStored = ContainerAuthManager.hashPasscode(passcode, 1);
        authStore.putString(ContainerPrefKeys.authKey, pinStored);
        ContainerContext.getInstance().getAuthHandler()
            .putInt("containerAuthKeyVersion", 1);
        authStore.putString(ContainerPrefKeys.authPinRegisteredTimeNew,
                Long.toString(System.currentTimeMillis()));

        authStore.putString(ContainerPrefKeys.passcodeMetaEncoding,
                appStore.getString(passcode));

        // A value of 1 marks the lock as AD-based, whereas changePasscodeInBackground writes 0.
        authStore.putInt("isUsingADContainerLock", 1);
        control.getMailHandler().setContainer(passcode);

        // Success is signalled before pendingPasscode and the panel are cleared, the reverse of
        // the order in onPostExecute.
        onLocalAuthSuccess();
        pendingPasscode = null;
        authFragment.clearPanel();
        Logger3.info(logTag, "AD Passcode set successfully");
    }

}
