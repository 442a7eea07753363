/*
 * Runs the lifecycle of a Knox work container: license activation, container creation (directly or
 * after attestation), lock and unlock, removal, passcode reset, an Exchange account inside the
 * container, and installing or uninstalling container apps. Most steps are two-part: one method
 * starts the work through a broadcast receiver, a service intent or a container helper, and a
 * handle…, on… or set…Result method later receives the outcome. Progress lives in preferences
 * written by setContainerStatus, which stores the status ordinal and a message and then notifies
 * the corporate settings handler. Other flows read preferences back, such as the validated license
 * key, the UPDATE_KNOX_LICENSE flag and the creation-in-progress flag. Install and uninstall
 * requests wait in two concurrent maps keyed by package name, so that a later result call can find
 * them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.enterprise.Account;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.knox.KnoxContainerCallbackManager;
import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.zalrenex.maas360.android.control.services.broadcastreceivers.KLMBroadcastReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AttestationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.ui.CreateKnoxContainer;
import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application field and putPendingIntent/removePendingIntent come from the superclass.
 * configureAccount and onExchangeAccountConfigured use the pending-intent pair to schedule and
 * cancel the delayed email status check.
 */
public class KnoxContainerManager extends PendingRetryScheduler implements PolicyController {
    private static final String                               TAG              = KnoxContainerManager.class.getSimpleName();

    /**
     * One callback instance is shared by every install and uninstall call to the container
     * application manager.
     */
    private final KnoxContainerCallbackManager                knoxCallbackManager     = new KnoxContainerCallbackManager();
    /**
     * Keys are package names with the container prefix stripped by
     * DeviceUtils.stripSecContainerPrefix. installPackage adds an entry when an install starts or
     * is retried, and setPackageInstallResult looks entries up and removes them when it finishes.
     * ConcurrentHashMap allows these reads and writes without extra locking.
     */
    private ConcurrentHashMap<String, PackageInstallRequest>  installRequests     = new ConcurrentHashMap<String, PackageInstallRequest>();
    /**
     * uninstallPackage fills this map before it decides anything, because
     * setPackageUninstallResult can be called from inside uninstallPackage itself and must find
     * the request there.
     */
    private ConcurrentHashMap<String, PackageInstallRequest>  uninstallRequests   = new ConcurrentHashMap<String, PackageInstallRequest>();

    /**
     * Registers a license-status receiver, then asks the license manager to activate the key from
     * the Knox setup policy. Registering first means the status broadcast that follows activation
     * has a listener. A new receiver is registered on every call. The key is saved as "prompted"
     * so that handleLicenseValidationResult can promote it to "validated" on success.
     */
    @Override
    public void validateLicenseKey() {
        Logger3.info(TAG, "Validating Knox License key");
        KLMBroadcastReceiver receiver = new KLMBroadcastReceiver();
        application.registerReceiver(receiver, new IntentFilter("edm.intent.action.knox_license.status"));
        KnoxEnterpriseLicenseManager licenseManager = KnoxEnterpriseLicenseManager.getInstance(ControlApplication.getInstance());
        DevicePolicies policies = application.getPolicyManager().getPolicySet();

        // An early return here or at the next check leaves the receiver registered but never calls
        // activateLicense, so no validation result arrives.
        if (policies == null) {
            Logger3.info(TAG, "Device policies are null, unable to validate knox license");
            setContainerStatus(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR, "Policies not available");
            return;
        }

        KnoxPolicy policy = policies.getKnoxSetupPolicy();

        if (policy == null) {
            Logger3.info(TAG, "KnoxContainerSettingsPolicy is null, unable to validate knox license");
            setContainerStatus(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR, "Policies not available");
            return;
        }

        licenseManager.activateLicense(policy.license);
        DeviceUtils.saveStringPreference("knox.license.KNOX_LICENSE_KEY_PROMPTED", policy.license);
        setContainerStatus(KnoxContainerStatus.VALIDATING_KNOX_LICENSE_KEY,
                application.getString(R.string.validating_knox_license));

        // The creation-in-progress flag is set only when no container exists yet. In that case
        // license validation is the first step of creation. isContainerCreationInProgress and
        // onContainerRemovalResult read this flag.
        if (!application.isContainerExists()) {
            setContainerCreationInProgressFlag();
        }
    }

    /**
     * Receives the outcome of a license activation. A missing KNOX_LICENSE_KEY_VALIDATION_STATUS
     * extra reads as false and is handled as a failure. With no container, success continues
     * creation through ELM activation. With an existing container, success means a changed key was
     * accepted: the update notification is cleared and the status is rebuilt from the real
     * container state.
     */
    @Override
    public void handleLicenseValidationResult(Intent intent) {
        boolean knoxlicenseActivationStatus = intent.getBooleanExtra("KNOX_LICENSE_KEY_VALIDATION_STATUS", false);
        String message = intent.getStringExtra("VALIDATION_RESULT_TEXT");
        if (knoxlicenseActivationStatus) {
            setContainerStatus(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_SUCCESS, message);
            if (!application.isContainerExists()) {
                Logger3.info(TAG, "Knox License activation success, starting ELM activation");
                // KLM is activated, mark the KLM activation status in preference
                DeviceUtils.saveBooleanPreference("knox.license.IS_KNOX_LICENSE_ACTIVATED", true);
                startElmActivation();
            } else {
                clearLicenseUpdateNotification();
                checkContainerState();
            }

            // This copy makes evaluateLicenseKey see the policy key and the validated key as
            // equal, so it stops raising the update notification. If the prompted key is empty,
            // the old validated key stays.
            String knoxLicenseKey = DeviceUtils.getStringPreference("knox.license.KNOX_LICENSE_KEY_PROMPTED");
            if (!TextUtils.isEmpty(knoxLicenseKey)) {
                DeviceUtils.saveStringPreference("knox.license.KNOX_LICENSE_KEY_VALIDATED", knoxLicenseKey);
            }
        } else {
            // On failure the status message comes straight from the intent's
            // VALIDATION_RESULT_TEXT extra, which may be null when the sender omits it.
            setContainerStatus(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR, message);
            clearContainerCreationInProgressFlag(message);
        }
    }

    /**
     * Change container creation state based on container state
     */
    private void checkContainerState() {
        // Any state not listed below, such as CONTAINER_CREATION_IN_PROGRESS, leaves the stored
        // status as it was.
        KnoxContainerState containerState = application.getContainerState();
        Logger3.info(TAG, "Knox license key validate, changing container state to : " + containerState);
        // if container is in active or inactive state change state to success
        if (KnoxContainerState.CONTAINER_ACTIVE.equals(containerState) || KnoxContainerState.CONTAINER_INACTIVE.equals(containerState)) {
            setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS, application.getString(R.string.knox_configured));

        } else if (KnoxContainerState.CONTAINER_LOCKED.equals(containerState)) {
            setContainerStatus(KnoxContainerStatus.CONTAINER_LOCKED, application.getString(R.string.knox_container_locked));

        } else if (KnoxContainerState.CONTAINER_REMOVE_IN_PROGRESS.equals(containerState)) {
            setContainerStatus(KnoxContainerStatus.CONTAINER_REMOVAL_IN_PROGRESS, application.getString(R.string.knox_removing_in_progress));

        } else if (KnoxContainerState.CONTAINER_DOESNT_EXIST.equals(containerState)) {
            // Deletes both the status preferences and the container, license, SSO and account
            // preferences, so no stale license key or container id remains once the container is
            // gone.
            clearContainerCreationState();
            clearContainerStatus();
        }
    }

    /**
     * Sets the status first so the UI shows ELM validation while the explicit ACTIVATE_ELM intent
     * starts ElmIntentHandler through IntentLauncher.startServiceSafely.
     */
    private void startElmActivation() {
        Logger3.info(TAG, "Starting service to activate ELM");

        setContainerStatus(KnoxContainerStatus.VALIDATING_ENTERPRISE_LICENSE_KEY,
                application.getString(R.string.validating_enterprise_license));

        Intent actionIntent = new Intent("ACTIVATE_ELM");
        actionIntent.setComponent(new ComponentName(application, ElmIntentHandler.class));
        IntentLauncher.startServiceSafely(application, actionIntent);
    }

    /**
     * Returns true only when creation of a new container was started. The outcome arrives later in
     * handleContainerCreationResult. An existing container returns false but still records
     * CONTAINER_CREATION_SUCCESS and clears the in-progress flag. A policy that does not configure
     * Knox clears the stored container preferences and returns false.
     */
    @Override
    public boolean createContainer() {
        if (!isKnoxContainerConfigured()) {
            Logger3.info(TAG, "Knox container is not configured in the policy, so not creating container");
            clearContainerStatus();
            clearContainerCreationInProgressFlag("Knox container is not configured in the policy");
            return false;
        }

        boolean isCreated = false;

        if (application.isContainerExists()) {
            setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS, application.getString(R.string.knox_configured));
            clearContainerCreationInProgressFlag(application.getString(R.string.knox_configured));

        } else {
            ContainerManagerHelper defaultKnoxContainerManager = ContainerManagerHelper.getInstance();
            // A null helper counts the same as a failed start, giving status
            // CONTAINER_CREATION_FAILED and a cleared in-progress flag.
            isCreated = defaultKnoxContainerManager != null && defaultKnoxContainerManager.createContainer();

            if (isCreated) {
                Logger3.info(TAG, "Container creation started");
                setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_IN_PROGRESS,
                        application.getString(R.string.knox_creation_in_progress));
                // KnoxContainerIntentHandler is subscribed to device shutdown for as long as
                // creation runs. handleContainerCreationResult removes the subscription on a
                // successful result that arrives while the prior status is in progress, failed or
                // NOT_RELEVANT.
                SubscriberBroadcastReceiver
                        .addSubscriber(Intent.ACTION_SHUTDOWN, KnoxContainerIntentHandler.class);
            } else {
                Logger3.info(TAG, "Failed to start creating container");
                setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_FAILED, application.getString(R.string.knox_creation_failed));
                clearContainerCreationInProgressFlag(application.getString(R.string.knox_creation_failed));
            }
        }

        return isCreated;
    }

    /**
     * Handles the creation outcome. On success it always starts the instant icon download check,
     * records success, clears the in-progress flag, saves the container id, runs actions that were
     * held while the container was locked, and re-reads policy parameters. The one-time setup in
     * the switch depends on the status that was stored before this call.
     */
    @Override
    public void handleContainerCreationResult(Intent intent) {
        boolean isCreated = intent.getBooleanExtra("KNOX_CONTAINER_CREATION_STATUS", false);
        if (isCreated) {
            Intent iconDownloadIntent = new Intent(application, AppCatalogSecureDBIntentHandler.class);
            iconDownloadIntent.setAction("CHECK_KNOX_INSTANT_DOWNLOAD_ACTION");
            IntentLauncher.startServiceSafely(application, iconDownloadIntent);

            // This status is read before it is overwritten with CONTAINER_CREATION_SUCCESS below.
            // A first success after CONTAINER_CREATION_IN_PROGRESS runs the whitelist, catalog and
            // pending-action setup. A repeated success result finds CONTAINER_CREATION_SUCCESS
            // already stored, matches no case, and skips that setup.
            KnoxContainerStatus state = getContainerCreationState();
            switch (state) {
                case CONTAINER_CREATION_IN_PROGRESS:
                case CONTAINER_CREATION_FAILED:
                case NOT_RELEVANT: {
                    Logger3.info(TAG, "Container creation success. Updating allowed apps");

                    updateWhitelistedApps();
                    ChangeNotifier.evaluateAppCatalog();

                    AppDatabaseManager.getInstance().getSettingsDao().clearSetting("syncTS");
                    // executePendingActions may remove the new container again if the policy no
                    // longer asks for one, or apply a deferred account removal or selective wipe.
                    executePendingActions();

                    //Once container is created then no more need for this subscriber
                    SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_SHUTDOWN,
                            KnoxContainerIntentHandler.class);
                    break;
                }
            }

            setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS, application.getString(R.string.knox_configured));
            clearContainerCreationInProgressFlag(application.getString(R.string.knox_configured));
            // A missing container id extra is saved as -1.
            int containerId = intent.getIntExtra("KNOX_CONTAINER_CREATION_CONTAINER_ID", -1);
            DeviceUtils.saveIntPreference("knox.container.CONTAINER_ID", containerId);

            Logger3.info(TAG, "Re evaluating policies, once container is created successfully ");
            // Actions that markActionPending parked while the container was locked or inactive are
            // released here, now that the container is usable.
            executePendingContainerActions();
            application.getPolicyManager().getParamsFromIntent(null);
        } else {
            // The FAILED status survives clearContainerStatus, because that method deletes
            // license, id and account preferences but not the creation status keys.
            setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_FAILED, application.getString(R.string.knox_creation_failed));
            clearContainerStatus();
            clearContainerCreationInProgressFlag(application.getString(R.string.knox_creation_failed));
        }
    }

    /**
     * Records the packages already installed in the new container as its default apps, joined with
     * ":". For example, ["a", "b", "c"] becomes "a:b:c", and a single package has no separator.
     * policy.loadDefaultApps then loads them into the whitelist. A null or empty package list
     * saves nothing and does not call loadDefaultApps.
     */
    private void updateWhitelistedApps() {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies null, unable to update whitelisted apps");
            return;
        }

        AppPolicy policy = policies.getKnoxAppPolicy();
        if (policy == null) {
            Logger3.info(TAG, "KnoxContainerApplicationPolicy null, unable to update whitelisted apps");
            return;
        }

        ContainerAppPolicyManager knoxAppManager = ContainerAppPolicyManager.getInstance();
        if (knoxAppManager == null) {
            Logger3.info(TAG, "Knox application manager instance is null, unable to update whitelisted apps");
            return;
        }

        String[] apps = knoxAppManager.getInstalledPackages();
        if (apps != null && apps.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < apps.length; i++) {
                sb.append(apps[i]);
                if (i != apps.length - 1) {
                    sb.append(":");
                }
            }

            DeviceUtils.saveStringPreference("knox.apps.CONTAINER_DEFAULT_APPS", sb.toString());
            //Load newly added apps to white list of apps
            policy.loadDefaultApps();
        }
    }

    /**
     * Returns true only when the helper accepted the removal. The success path does not change the
     * status here; onContainerRemoveProgress and onContainerRemovalResult do that later. syncTS is
     * cleared whether or not removal started, as long as a container existed.
     */
    @Override
    public boolean removeContainer() {
        boolean isRemoved = false;
        if (application.isContainerExists()) {
            ContainerManagerHelper defaultKnoxContainerManager = ContainerManagerHelper.getInstance();
            isRemoved = defaultKnoxContainerManager != null && defaultKnoxContainerManager.removeContainer();

            if (!isRemoved) {
                setContainerStatus(KnoxContainerStatus.CONTAINER_REMOVAL_FAILED, application.getString(R.string.knox_removing_failed));
                Logger3.info(TAG, "Unable to remove container");
            }

            AppDatabaseManager.getInstance().getSettingsDao().clearSetting("syncTS");

        } else {
            Logger3.debug(TAG, "Container doesn't exists, so skipping remove container action");
        }
        return isRemoved;
    }

    /**
     * Called while removal runs. It drops the license update notification and its flag, shows
     * removal in progress, and re-evaluates the app catalog so container apps are no longer
     * offered.
     */
    @Override
    public void onContainerRemoveProgress() {
        // Remove license update notification once container is removed.
        clearLicenseUpdateNotification();
        Logger3.info(TAG, "Canceling notification, since container is deleted");
        setContainerStatus(KnoxContainerStatus.CONTAINER_REMOVAL_IN_PROGRESS, application.getString(R.string.knox_removing_in_progress));
        ChangeNotifier.evaluateAppCatalog();
    }

    /**
     * If removal finishes while creation was under way (by container state or by flag), it is
     * reported as a failed creation, and CONTAINER_CREATION_FAILED stays stored. Otherwise both
     * status keys are deleted, other container preferences are cleared and the SSO alarm is
     * cancelled.
     */
    @Override
    public void onContainerRemovalResult() {
        if (isContainerCreationInProgress()) {
            setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_FAILED, application.getString(R.string.knox_creation_failed));
            clearContainerStatus();
        } else {
            clearContainerCreationState();
            clearContainerStatus();
            cancelSsoAlarm();
        }
    }

    /**
     * Returns false when there is no container or it is already locked. The SSO session is cleared
     * before locking. While UPDATE_KNOX_LICENSE is set, the status is left alone so that the
     * UPDATE_KNOX_LICENSE_KEY prompt stays visible instead of being replaced by CONTAINER_LOCKED.
     */
    @Override
    public boolean lockContainer() {
        boolean isLocked = false;

        if (!application.isContainerExists()) {
            Logger3.info(TAG, "No container exists");
            return isLocked;
        }

        KnoxContainerState state = application.getContainerState();
        if (state == KnoxContainerState.CONTAINER_LOCKED) {
            Logger3.debug(TAG, "Container already locked");
            return isLocked;
        }

        clearSsoSession();

        ContainerManagerHelper knoxContainerManager = ContainerManagerHelper.getInstance();
        isLocked = knoxContainerManager != null && knoxContainerManager.lockContainer();

        if (isLocked) {
            Logger3.info(TAG, "Container locked successfully");
            boolean isUpdateAvailable = DeviceUtils.getBooleanPreference("knox.license.UPDATE_KNOX_LICENSE");
            if (!isUpdateAvailable) {
                Logger3.debug(TAG, "Knox License update is not available, so changing container state to locked");
                setContainerStatus(KnoxContainerStatus.CONTAINER_LOCKED, application.getString(R.string.knox_container_locked));
            } else {
                Logger3.info(TAG, "Knox License update is available, so not changing container state");
            }
        } else {
            Logger3.info(TAG, "Unable to lock Knox container");
        }

        return isLocked;
    }

    /**
     * Internal unlock used by resetPasscode and revokeSelectiveWipe, with no action record. Only a
     * container in CONTAINER_LOCKED is unlocked; any other state returns false. On success the
     * status becomes CONTAINER_CREATION_SUCCESS unless a license update is pending.
     */
    public boolean unlockContainer() {
        boolean isUnlocked = false;

        if (!application.isContainerExists()) {
            Logger3.info(TAG, "No container exists");
        }
        else {
            KnoxContainerState state = application.getContainerState();
            if (state != KnoxContainerState.CONTAINER_LOCKED) {
                Logger3.debug(TAG, "Container is active");
            }
            else {
                ContainerManagerHelper defaultKnoxContainerManager = ContainerManagerHelper.getInstance();
                isUnlocked = defaultKnoxContainerManager != null && defaultKnoxContainerManager.unlockContainer();

                if (isUnlocked) {
                    Logger3.info(TAG, "Container unlocked successfully");
                    boolean isUpdateAvailable = DeviceUtils.getBooleanPreference("knox.license.UPDATE_KNOX_LICENSE");
                    if (!isUpdateAvailable) {
                        Logger3.debug(TAG, "Knox License update is not available, so changing container state to success");
                        setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS, application.getString(R.string.knox_configured));
                    } else {
                        Logger3.info(TAG, "Knox License update is available, so not changing container state");
                    }
                } else {
                    Logger3.info(TAG, "Unable to unlock Knox container");
                }
            }
        }

        return isUnlocked;
    }

    /**
     * Same unlock rules as the no-argument version, and it also records the result under actionId
     * in the policy store: ERROR when there is no container, and ERROR or COMPLETE from the
     * helper's result. A container that is not locked is recorded COMPLETE with a message, yet the
     * method returns false because nothing was unlocked.
     */
    @Override
    public boolean unlockContainer(String actionId) {
        boolean isUnlocked = false;
        PolicyStore policyStore = application.getClock();
        if (!application.isContainerExists()) {
            Logger3.info(TAG, "No container exists");
            policyStore.updateValue(actionId, "ERROR", "Container doesn't exist");
        } else {
            KnoxContainerState state = application.getContainerState();
            if (state != KnoxContainerState.CONTAINER_LOCKED) {
                Logger3.debug(TAG, "Container is active");
                policyStore.updateValue(actionId, "COMPLETE", "Container has been already unlocked");
            } else {
                ContainerManagerHelper defaultKnoxContainerManager = ContainerManagerHelper.getInstance();
                isUnlocked = defaultKnoxContainerManager != null && defaultKnoxContainerManager.unlockContainer();
                if (isUnlocked) {
                    Logger3.info(TAG, "Container unlocked successfully");
                    boolean isUpdateAvailable = DeviceUtils.getBooleanPreference("knox.license.UPDATE_KNOX_LICENSE");
                    if (!isUpdateAvailable) {
                        Logger3.debug(TAG, "Knox License update is not available, so changing container state to success");
                        setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS, application.getString(R.string.knox_configured));
                    } else {
                        Logger3.info(TAG, "Knox License update is available, so not changing container state");
                    }
                    policyStore.updateValue(actionId, "COMPLETE", null);
                } else {
                    policyStore.updateValue(actionId, "ERROR", null);
                    Logger3.info(TAG, "Unable to unlock Knox container");
                }
            }
        }
        return isUnlocked;
    }

    /**
     * Resets the container passcode and records COMPLETE or ERROR under actionId. A locked
     * container is not reset: the method tries to unlock it and marks the action ERROR either way.
     * The message says whether the unlock worked, so a later request can do the reset. That path
     * always returns false.
     */
    @Override
    public boolean resetPasscode(String actionId) {
        boolean isPasswordReset = false;

        PolicyStore policyStore = application.getClock();

        if (!application.isContainerExists()) {
            Logger3.debug(TAG, "No container exists");
            policyStore.updateValue(actionId, "ERROR", "Knox container doesn't exist");
            return isPasswordReset;
        }

        KnoxContainerState state = application.getContainerState();
        if (state == KnoxContainerState.CONTAINER_LOCKED) {
            Logger3.info(TAG, "Container is locked unlocking container");
            if (unlockContainer()) {
                policyStore.updateValue(actionId, "ERROR", "Knox container unlocked, unable to reset passcode");
            }
            else {
                policyStore.updateValue(actionId, "ERROR", null);
            }
            return isPasswordReset;
        }

        ContainerPasswordManager resetPassword = ContainerPasswordManager.getInstance();
        isPasswordReset = resetPassword != null && resetPassword.resetPassword();
        if (isPasswordReset) {
            policyStore.updateValue(actionId, "COMPLETE", null);
            Logger3.info(TAG, "Container passcode reset success");

        } else {
            policyStore.updateValue(actionId, "ERROR", null);
            Logger3.info(TAG, "Unable to reset Knox container passcode");
        }

        return isPasswordReset;
    }

    /**
     * Applies the selective wipe action named in the Knox setup policy. The license update
     * notification and its flag are cleared first, even when policies are missing. Only the exact
     * strings "Lock Container" and "Remove Container" act; any other value, including null, does
     * nothing.
     */
    @Override
    public void onSelectiveWipeApplied() {
        clearLicenseUpdateNotification();
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies are null, unable to perform selective wipe");
            return;
        }

        KnoxPolicy policy = policies.getKnoxSetupPolicy();
        if (policy == null) {
            Logger3.info(TAG, "KnoxContainerSettingsPolicy is null, unable to perform selective wipe");
            return;
        }

        String selectiveWipeAction = policy.selectiveWipeAction;

        if ("Lock Container".equals(selectiveWipeAction)) {
            lockContainer();
        } else if ("Remove Container".equals(selectiveWipeAction)) {
            removeContainer();
        }
    }

    /**
     * The license key is evaluated before unlocking so that a changed key sets UPDATE_KNOX_LICENSE
     * first. unlockContainer then leaves the UPDATE_KNOX_LICENSE_KEY status in place instead of
     * overwriting it with success.
     */
    @Override
    public void revokeSelectiveWipe() {
        evaluateLicenseKey();
        unlockContainer();
    }

    /**
     * Adds the Exchange account from the ActiveSync policy inside an existing, policy-configured
     * container and returns its id, or -1 when any check fails. A non-negative id marks the
     * account as configuring and schedules a status check. onExchangeAccountConfigured cancels
     * that check when the account is confirmed. A negative id from the helper shows a toast and
     * records FAILURE.
     */
    @Override
    public long configureAccount() {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "KnoxActiveSync: Device policies doesn't exist, so skipping configuring account");
            return -1;
        }

        KnoxEmailPolicy emailSettings = policies.getKnoxActiveSyncPolicy();
        if (emailSettings == null) {
            Logger3.info(TAG, "KnoxActiveSync: containerExchangeAccount policy doesn't exist, so skipping configuring account");
            return -1;
        }

        if (!isKnoxContainerConfigured() || !application.isContainerExists()) {
            Logger3.info(TAG, "KnoxActiveSync: Knox container configured in policy : " + isKnoxContainerConfigured());
            Logger3.info(TAG, "KnoxActiveSync: Knox container exists : " + application.isContainerExists());
            Logger3.info(TAG, "KnoxActiveSync: Knox Container is not configured in the policy, so skipping configuring account");
            return -1;
        }

        long accountId = -1;

        if (!emailSettings.configureActiveSync || emailSettings.account == null) {
            Logger3.info(TAG, "KnoxActiveSync: Knox active sync configured : " + emailSettings.configureActiveSync);
            Logger3.info(TAG, "KnoxActiveSync: Knox active sync is not configured in the policy, so skipping configuring account");
            return accountId;
        }

        ExchangeAccountHelper exchangeAccountManager = ExchangeAccountHelper.getInstance();

        if (exchangeAccountManager == null) {
            Logger3.info(TAG, "KnoxActiveSync: Unable to get Knox Exchange Account instance, so skipping configuring account");
            return accountId;
        }

        accountId = exchangeAccountManager.addExchangeAccount(emailSettings.account);
        if (accountId >= 0) {
            setExchangeAccountStatus(EmailStatus.CONFIGURING_IN_PROGRESS);

            // The wait is 60 * 1000 = 60000 ms, one minute. The scheduled intent is stored under
            // the same action name that onExchangeAccountConfigured later removes.
            long waitTime = 60 * 1000;
            putPendingIntent("EVALUATE_KNOX_CONTAINER_EMAIL_STATUS",
                    IntentLauncher.scheduleActionWithoutExtras(application,
                            waitTime,
                            "EVALUATE_KNOX_CONTAINER_EMAIL_STATUS",
                            KnoxContainerIntentHandler.class));

        } else {
            Toast.makeText(application, R.string.email_config_failed_msg, Toast.LENGTH_SHORT).show();
            setExchangeAccountStatus(EmailStatus.FAILURE);
        }

        return accountId;
    }

    /**
     * Runs as the delayed email status check. It passes the same policy gates as configureAccount,
     * then looks the account up by username, domain and host name. A non-negative id completes the
     * configuration through onExchangeAccountConfigured. A negative id records FAILURE.
     */
    @Override
    public void evaluateContainerEmail() {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();

        if (policies == null) {
            Logger3.info(TAG, "Device policies doesn't exist, Hence skipping applying settings.");
            return;
        }

        KnoxEmailPolicy emailSettings = policies.getKnoxActiveSyncPolicy();
        if (emailSettings == null) {
            Logger3.info(TAG, "containerExchangeAccount policy doesn't exist, Hence skipping applying settings.");
            return;
        }

        if (!isKnoxContainerConfigured() || !application.isContainerExists()) {
            Logger3.info(TAG, "Knox container configured in policy : " + isKnoxContainerConfigured());
            Logger3.info(TAG, "Knox container exists : " + application.isContainerExists());
            Logger3.info(TAG, "Knox Container is not configured in the policy, Hence skipping applying settings.");
            return;
        }

        long accountId = -1;

        if (!emailSettings.configureActiveSync || emailSettings.account == null) {
            Logger3.info(TAG, "Knox active sync configured : " + emailSettings.configureActiveSync);
            Logger3.info(TAG, "Knox active sync is not configured in the policy, Hence skipping applying settings.");
            return;
        }

        String domain = emailSettings.account.domain;
        String userName = emailSettings.account.username;
        String server = emailSettings.account.hostName;

        accountId = application.getAccountId(userName, domain, server);
        Logger3.info(TAG, "Account id : " + accountId);

        if (accountId >= 0) {
            onExchangeAccountConfigured(emailSettings.account.emailAddress, true, accountId);
        } else {
            setExchangeAccountStatus(EmailStatus.FAILURE);
        }
    }

    /**
     * Removes the container account. While the container is in any state other than
     * CONTAINER_ACTIVE, the removal is deferred. In that case it uses the stored account id rather
     * than the arguments, and executePendingActions applies it after the next successful creation
     * result. When active, a found account is deleted. If no account matches, the helper's pending
     * account with those details is removed instead.
     */
    @Override
    public void removeAccount(String email, String userName, String domain, String server) {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping configuring account");
            return;
        }

        if (!isKnoxContainerConfigured() || !application.isContainerExists()) {
            Logger3.info(TAG, "Knox container configured in policy : " + isKnoxContainerConfigured());
            Logger3.info(TAG, "Knox container exists : " + application.isContainerExists());
            Logger3.info(TAG, "Knox Container is not configured in the policy, so skipping configuring account");
            return;
        }

        // Container is not active: remember the account id so it can be removed later.
        KnoxContainerState containerState = application.getContainerState();
        if (!KnoxContainerState.CONTAINER_ACTIVE.equals(containerState)) {
            // The id is stored as a double and truncated by the cast; for example, a stored 12.0
            // becomes 12.
            long accountId = (long) DeviceUtils
                    .getDoublePreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNID");

            if (accountId >= 0) {   //Adding only if there is a valid account available which is created.
                DeviceUtils.saveBooleanPreference("knox.activeSync.IS_CONTAINER_REMOVE_ACCOUT_PENDING", true);
                DeviceUtils.saveDoublePreference("knox.container.CONTAINER_REMOVE_EXCHANGE_ACCOUNID",
                        (double)accountId);
            }

            return;
        }

        long accountID = application.getAccountId(userName, domain, server);

        ExchangeAccountHelper exchangeAccountManager = ExchangeAccountHelper.getInstance();

        if (exchangeAccountManager == null) {
            Logger3.info(TAG, "Unable to get Knox Exchange Account instance, so skipping deleting account");
            return;
        }

        if (accountID >= 0) {
            if (exchangeAccountManager.deleteAccount(accountID)) {
                onExchangeAccountConfigured(email, false, -1);
            }
        } else {
            exchangeAccountManager.removePendingAccount(email, domain, userName, server);
        }
    }

    /**
     * Deletes an account by id, used for deferred removals. The account details are read before
     * deleting so the email address is still available for onExchangeAccountConfigured. Negative
     * ids are ignored.
     */
    public void removeExchangeAccountById(long accountId) {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping configuring account");
            return;
        }

        if (!isKnoxContainerConfigured() || !application.isContainerExists()) {
            Logger3.info(TAG, "Knox container configured in policy : " + isKnoxContainerConfigured());
            Logger3.info(TAG, "Knox container exists : " + application.isContainerExists());
            Logger3.info(TAG, "Knox Container is not configured in the policy, so skipping configuring account");
            return;
        }

        ExchangeAccountHelper exchangeAccountManager = ExchangeAccountHelper.getInstance();

        if (exchangeAccountManager == null) {
            Logger3.info(TAG, "Unable to get Knox Exchange Account instance, so skipping deleting account");
            return;
        }

        if (accountId >= 0) {
            Account account = exchangeAccountManager.getAccountDetails(accountId);
            if (exchangeAccountManager.deleteAccount(accountId)) {
                onExchangeAccountConfigured(account.mEmailAddress, false, -1);
            }
        }
    }

    /**
     * Cancels the pending email status check in both cases. Added: records SUCCESS, refreshes
     * policies and stores the container account id as a double for later deferred removal.
     * Removed: clears every account preference, including any pending removal. A compliance intent
     * is sent either way.
     */
    @Override
    public void onExchangeAccountConfigured(String email, boolean added, long containerAccountId) {
        removePendingIntent("EVALUATE_KNOX_CONTAINER_EMAIL_STATUS");

        if (added) {
            Logger3.info(TAG, "Knox exchange account configured : ", email);
            setExchangeAccountStatus(EmailStatus.SUCCESS);
            application.getPolicyManager().refreshPolicies();
            DeviceUtils.saveDoublePreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNID", (double)containerAccountId);

        } else {
            clearExchangeAccountStatus();
        }

        PolicyCompliance.sendSecurityComplianceIntent();
    }

    /**
     * Starts installing a package file into the container. The request is kept under the stripped
     * package name so setPackageInstallResult can find it. An existing request for that name is
     * reused, keeping its own tryCount. If the install cannot start, it is retried only when the
     * name is non-empty and the tryCount argument is 1 or 2. A tryCount of 0 means no retries.
     */
    @Override
    public void installPackage(String path, String uri, String packageId, String displayName, int tryCount, boolean isFromStore) {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping installing : " + path);
            return;
        }

        if (!isKnoxContainerConfigured() || !application.isContainerExists()) {
            Logger3.info(TAG, "Knox container configured in policy : " + isKnoxContainerConfigured());
            Logger3.info(TAG, "Knox container exists : " + application.isContainerExists());
            Logger3.info(TAG, "Knox Container is not configured in the policy, so skipping intalling : " + path);
            return;
        }

        ContainerAppPolicyManager knoxApplicationManager = ContainerAppPolicyManager.getInstance();
        if (knoxApplicationManager == null) {
            Logger3.info(TAG, "knoxApplicationManager is null, so skipping intalling : " + path);
            return;
        }

        String actualPackageName = DeviceUtils.stripSecContainerPrefix(uri);
        boolean isPackageInstalled = knoxApplicationManager.installApplication(path, 503,
                knoxCallbackManager);

        PackageInstallRequest installRequest = installRequests.get(actualPackageName);
        if (installRequest == null) {
            installRequest = new PackageInstallRequest(this, path, actualPackageName, packageId, displayName, tryCount, isFromStore);
        }

        if (!isPackageInstalled) {
            // Example: tryCount 1 fails and the stored count becomes 2, so a retry intent carries
            // 2. If that retry returns here with 2 and fails again, the count becomes 3. A third
            // immediate failure with 3 falls to the else branch: the catalog is notified and the
            // store entry under displayName is deleted.
            if (!TextUtils.isEmpty(actualPackageName) && tryCount != 0 && tryCount < 3) {
                installRequest.tryCount++;
                installRequests.put(actualPackageName, installRequest);
                scheduleInstallRetry(installRequest);
            } else {
                AppCatalogRouter.getInstance().onAppStatusChanged(installRequest.uri, installRequest.packageId);
                if (!TextUtils.isEmpty(installRequest.displayName)) {
                    application.getClock().delete(installRequest.displayName);
                }
                Logger3.info(TAG, "Package installation retry attributes are not available, ignoring retry operation."
                        + "deleting file : "
                        + displayName);
                installRequests.remove(uri);
            }
        } else {
            // The request is stored only once installation has started, for the result call to
            // find.
            installRequests.put(actualPackageName, installRequest);
        }
    }

    /**
     * Finishes an install started by installPackage. On success the catalog is told the app status
     * changed and the request is dropped. On failure a retry is scheduled while uri is non-empty
     * and tryCount is 1 to 3. For example, 3 becomes 4 and a retry is sent, and a later failure
     * with 4 gives up. A failure with no stored request is only logged.
     */
    @Override
    public void setPackageInstallResult(String uri, boolean result) {
        final PackageInstallRequest installRequest = installRequests.get(uri);
        if (result) {
            if (installRequest != null) {
                AppCatalogRouter.getInstance().onAppStatusChanged(installRequest.uri, installRequest.packageId);
                final PolicyStore appStore = application.getClock();
                if (!TextUtils.isEmpty(installRequest.displayName)) {
                    appStore.containsKey(installRequest.displayName);
                } else {
                    appStore.containsKey(uri);
                }

                Logger3.debug(TAG, "Successfully Installed the package: " + uri + " will delete the package file." );
            } else {
                application.getClock().containsKey(uri);
            }

            installRequests.remove(uri);
        } else {
            Logger3.warn(TAG, "Failed to Install the package: ", uri);
            if (installRequest != null) {
                int tryCount = installRequest.tryCount;
                if (TextUtils.isEmpty(uri) || tryCount == 0
                        || tryCount > 3) {
                    AppCatalogRouter.getInstance().onAppStatusChanged(installRequest.uri, installRequest.packageId);
                    // Only requests with fromUi set delete their store entry under displayName
                    // when giving up; other requests only notify the catalog.
                    if (installRequest.fromUi) {
                        Logger3.info(TAG, "Installation is from UI, showing installation failure notification : "
                                + installRequest.displayName);
                        if (!TextUtils.isEmpty(installRequest.displayName)) {
                            application.getClock().delete(installRequest.displayName);
                        }
                    }
                    //No retry attributes available, so not attempting for a retry.
                    Logger3.info(TAG, "Package installation retry attributes are not avaialable, ignoring retry operation."
                            + "deleting file ");
                    installRequests.remove(uri);
                } else {
                    installRequest.tryCount++;
                    scheduleInstallRetry(installRequest);
                }
            }
        }
    }

    /**
     * The retry is sent straight to DeviceManagerIntentHandler without delay. The bundle carries
     * the already-incremented tryCount, so the next attempt continues the count instead of
     * restarting it.
     */
    private void scheduleInstallRetry(PackageInstallRequest request) {
        Intent installIntent = new Intent(application, DeviceManagerIntentHandler.class);
        installIntent.setAction("INSTALL_PACKAGE_INTENT");
        Bundle bundle = new Bundle();
        bundle.putString("INSTALL_PACKAGE_URI", request.uri);
        bundle.putString("INSTALL_PACKAGE_NAME", request.packageName);
        bundle.putString("INSTALL_PACKAGE_ID", request.packageId);
        bundle.putString("INSTALL_PACKAGE_DISPLAY_NAME", request.displayName);
        bundle.putInt("INSTALL_PACKAGE_TRY_COUNT", request.tryCount);
        bundle.putBoolean("IS_KNOX_APP", true);
        installIntent.putExtra("ACTION_BUNDLE", bundle);
        IntentLauncher.startServiceSafely(application, installIntent);
        Logger3.info(TAG, "Will retry the Installation of package: " + request.uri
                + " try Count:" + request.tryCount);
    }

    /**
     * Removes a package from the container and reports COMPLETE or ERROR under packageId through
     * setPackageUninstallResult. A package that is not installed, or a null package list, counts
     * as success right away. In a locked or inactive container the action is parked by
     * markActionPending and the request stays in the map. A failed start reports an error at once;
     * a started uninstall waits for its result call.
     */
    @Override
    public void uninstallPackage(String uri, boolean isFromStore, String packageId, String displayName) {
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping unintalling : ", uri);
            return;
        }

        KnoxPolicy policy = policies.getKnoxSetupPolicy();
        if (policy == null || !policy.configureKnox || !application.isContainerExists()) {
            return;
        }

        String actualPackageName = DeviceUtils.stripSecContainerPrefix(uri);
        ContainerAppPolicyManager knoxApplicationManager = ContainerAppPolicyManager.getInstance();

        if (knoxApplicationManager == null) {
            Logger3.info(TAG, "knoxApplicationManager is null, so skipping unintalling : ", uri);
            return;
        }

        String[] installedPackages = knoxApplicationManager.getInstalledPackages();

        PackageInstallRequest request = new PackageInstallRequest(this, null, actualPackageName, packageId, displayName, 0, false);
        uninstallRequests.put(actualPackageName, request);

        if (installedPackages == null || installedPackages.length < 0) {
            setPackageUninstallResult(actualPackageName, true);
        } else {
            List<String> packages = Arrays.asList(installedPackages);
            if (!packages.contains(actualPackageName)) {
                setPackageUninstallResult(actualPackageName, true);
            } else {
                KnoxContainerState containerState = application.getContainerState();
                if (KnoxContainerState.CONTAINER_LOCKED.equals(containerState)
                        || KnoxContainerState.CONTAINER_INACTIVE.equals(containerState)) {
                    markActionPending(packageId);
                    return;
                }

                boolean isPackageUninstalled = knoxApplicationManager.uninstallApplication(actualPackageName, knoxCallbackManager);

                if (!isPackageUninstalled) {
                    setPackageUninstallResult(actualPackageName, false);
                }
            }
        }
    }

    /**
     * Retargets the stored action to the locked-container pending marker with the current GMT
     * time. executePendingContainerActions later finds actions by that same marker string. An
     * empty id leaves the action untouched.
     */
    private void markActionPending(String actionId) {
        if (TextUtils.isEmpty(actionId)) {
            Logger3.info(TAG, "Action id is empty, so not changing action to pending state");
            return;
        }

        ActionStore store = application.getAccountService().getActionStore();
        Action action = store.getActionById(actionId);
        action.setTarget("knox.action.appRemove.STATUS_APP_REMOVAL_PENDING_KNOX_CONTAINER_LOCKED");
        store.insertAction(action.getId(), action.getValue(), action.getTarget(),
                DeviceUtils.currentGmtTimeString());

        Logger3.info(TAG, "Changed actionid: ", actionId, " to pending state, since container is locked");
    }

    /**
     * Completes an uninstall request. Without a stored request or with an empty packageId, nothing
     * is recorded and the map entry is kept. On success the store value under displayName is
     * removed and packageId is marked COMPLETE. On failure packageId is marked ERROR.
     */
    @Override
    public void setPackageUninstallResult(String uri, boolean result) {
        final PackageInstallRequest installRequest = uninstallRequests.get(uri);
        final PolicyStore appStore = application.getClock();

        if (installRequest == null || TextUtils.isEmpty(installRequest.packageId)) {
            return;
        }

        if (result) {
            if (installRequest.displayName != null) {
                appStore.removeValue(installRequest.displayName);
            }
            appStore.putValue(installRequest.packageId, "COMPLETE", null);
            Logger3.debug(TAG, "Successfully uninstalled the package: ", uri);
        } else {
            Logger3.warn(TAG, "Failed to unInstall the package: ", uri);
            appStore.putValue(installRequest.packageId, "ERROR", null);
        }

        uninstallRequests.remove(uri);
    }

    /**
     * Checks whether the Knox license in policy still matches the last validated key. It skips
     * when a selective wipe is in force, the device is out of compliance, there is no container,
     * or Knox is not configured. A different key sets UPDATE_KNOX_LICENSE and posts a notification
     * that opens license validation. A matching key clears them and rebuilds the status from the
     * container state.
     */
    @Override
    public void evaluateLicenseKey() {
        if (application.isSelectiveWiped()) {
            Logger3.info(TAG, "Skipping Knox license key evaluation since selective wipe is enforced");
            return;
        }

        // 0 is the out of compliance status
        if (DeviceUtils.getIntPreference("ComplianceStatus") == 0) {
            Logger3.info(TAG, "Skipping Knox license key evaluation device is in ooc");
            return;
        }

        if (!application.isContainerExists()) {
            Logger3.info(TAG, "Skipping Knox license key evaluation since container is not available");
            return;
        }

        DevicePolicies policies = application.getPolicyManager().getPolicySet();

        if (policies == null) {
            Logger3.info(TAG, "Skipping Knox license key evaluation since device policies are null");
            return;
        }

        KnoxPolicy knoxPolicy = policies.getKnoxSetupPolicy();

        if (knoxPolicy == null || !knoxPolicy.configureKnox) {
            Logger3.info(TAG, "Skipping Knox license key evaluation since KnoxContainerSettingsPolicy is null");
            return;
        }

        String validatedKnoxLicenseKey = DeviceUtils.getStringPreference("knox.license.KNOX_LICENSE_KEY_VALIDATED");

        // Check if Knox License in policy is same as one validated
        if (!knoxPolicy.license.equals(validatedKnoxLicenseKey)) {
            Logger3.info(TAG, "Knox license key changed in the policy, updated Knox creation status");

            setContainerStatus(KnoxContainerStatus.UPDATE_KNOX_LICENSE_KEY,
                    application.getString(R.string.update_knox_license));
            DeviceUtils.saveBooleanPreference("knox.license.UPDATE_KNOX_LICENSE", true);
            showLicenseUpdateNotification();

        }
        else {
            Logger3.info(TAG, "Knox license key is same, cancelling existing notifications");
            clearLicenseUpdateNotification();
            checkContainerState();
        }
    }

    /**
     * Launches a container app by name after stripping the container prefix. It returns false when
     * there is no container or application manager, and otherwise returns the manager's result.
     */
    @Override
    public boolean startContainerApp(String packageName) {
        boolean isOpened = false;
        if (!application.isContainerExists()) {
            Logger3.info(TAG, "Unable to open app : ", packageName, " since container is not available");
        } else {
            ContainerAppPolicyManager knoxApplicationManager = ContainerAppPolicyManager.getInstance();
            if (knoxApplicationManager == null) {
                Logger3.info(TAG, "Unable to open app : ", packageName, ", knoxApplicationManager is null");
            } else {
                packageName = DeviceUtils.stripSecContainerPrefix(packageName);
                isOpened = knoxApplicationManager.startApplication(packageName, (String) null);
            }
        }

        return isOpened;
    }

    /**
     * Only removes the license update notification and its flag; evaluateLicenseKey can raise them
     * again later.
     */
    @Override
    public void refreshSettingsInCompliance() {
        Logger3.info(TAG, "Cancelling Knox License update notification as device is in OOC");
        clearLicenseUpdateNotification();
    }

    /**
     * evaluateLicenseKey itself returns early while the ComplianceStatus preference is 0.
     */
    @Override
    public void refreshSettingsOutOfCompliance() {
        evaluateLicenseKey();
        Logger3.debug(TAG, "Evaluating Knox license key once device is in complaince");
    }

    /**
     * Called when the container reports it is locked. It follows the same rule as lockContainer: a
     * pending license update keeps its status. It also cancels the SSO alarm.
     */
    @Override
    public void onContainerLocked() {
        boolean isUpdateAvailable = DeviceUtils.getBooleanPreference("knox.license.UPDATE_KNOX_LICENSE");
        if (!isUpdateAvailable) {
            Logger3.debug(TAG, "Knox License update is not available, so changing container state to locked");
            setContainerStatus(KnoxContainerStatus.CONTAINER_LOCKED, application.getString(R.string.knox_container_locked));
        } else {
            Logger3.info(TAG, "Knox License update is available, so not changing container state");
        }
        cancelSsoAlarm();
    }

    @Override
    public void onSsoLogoDownloaded() {
        KnoxSSOManager.getInstance().processSSOLogo();
    }

    @Override
    public void onSsoConfigured() {
        KnoxSSOManager.getInstance().onConfigureSSOComplete();
    }

    /**
     * Only touches SSO when a container exists. lockContainer calls this before locking.
     */
    @Override
    public void clearSsoSession() {
        if (!application.isContainerExists()) {
            Logger3.info(TAG, "Knox container doesn't exist, so not clearing SSO");
        } else {
            KnoxSSOManager.getInstance().clearSSOSession();
        }
    }

    private void cancelSsoAlarm() {
        KnoxSSOManager.getInstance().cancelSSOAlarm();
    }

    /**
     * The notification opens CreateKnoxContainer with action VALIDATE_KNOX_LICENSE_KEY.
     * FLAG_UPDATE_CURRENT reuses any matching pending intent with the new extras. The tag "MDM"
     * and id 25 must match clearLicenseUpdateNotification so that it can cancel this notification.
     * Auto-cancel is off, so tapping leaves it shown until it is cleared or swiped away.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showLicenseUpdateNotification() {
        Intent intent = new Intent(application, CreateKnoxContainer.class);
        intent.setAction("VALIDATE_KNOX_LICENSE_KEY");

        PendingIntent pendingIntent = PendingIntentFactory2.create(application, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new Notification.Builder(application)
                .setContentTitle(application.getString(R.string.update_knox_license_key))
                .setContentText(application.getString(R.string.knox_license_update_sub_text))
                .setSmallIcon(DrawableResources.upgrade_notification)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(false).build();

        NotificationHelper.notify((NotificationManager) application.getSystemService("notification"),
                "MDM",
                25,
                n);
    }

    /**
     * Deleting UPDATE_KNOX_LICENSE here also lets lockContainer, unlockContainer and
     * onContainerLocked change the status again.
     */
    private void clearLicenseUpdateNotification() {
        Logger3.info(TAG, "Cancelling Knox license update notification");
        NotificationHelper.cancel((NotificationManager) application.getSystemService("notification"),
                "MDM",
                25);

        DeviceUtils.deletePreference("knox.license.UPDATE_KNOX_LICENSE");
    }

    /**
     * The status is stored as its enum ordinal and decoded by getContainerCreationState through
     * values()[ordinal]. Reordering KnoxContainerStatus would therefore change the meaning of
     * values already saved.
     */
    @Override
    public void setContainerStatus(KnoxContainerStatus status, String message) {
        Logger3.info(TAG, "Changing container creation state to : " + status, "   ", message);
        DeviceUtils.saveIntPreference("knox.container.CONTAINER_CREATION_STATUS", status.ordinal());
        DeviceUtils.saveStringPreference("knox.container.CONTAINER_CREATION_STATUS_TEXT", message);
        DeviceUtils.notifyCorpSettingsHandler();
    }

    /**
     * Deletes both status keys. clearContainerStatus keeps them.
     */
    public void clearContainerCreationState() {
        Logger3.info(TAG, "Deleting container creation state");
        DeviceUtils.deletePreference("knox.container.CONTAINER_CREATION_STATUS");
        DeviceUtils.deletePreference("knox.container.CONTAINER_CREATION_STATUS_TEXT");
        DeviceUtils.notifyCorpSettingsHandler();
    }

    /**
     * Clears container, license, SSO and account preferences but not the creation status keys.
     * Callers can therefore set a final status first and have it survive.
     */
    private void clearContainerStatus() {
        Logger3.info(TAG, "Clear Knox container status");
        DeviceUtils.deletePreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS");
        DeviceUtils.deletePreference("knox.container.CONTAINER_ID");
        DeviceUtils.deletePreference("knox.apps.CONTAINER_DEFAULT_APPS");
        DeviceUtils.deletePreference("knox.license.KNOX_LICENSE_KEY_VALIDATED");
        DeviceUtils.deletePreference("knox.license.KNOX_LICENSE_KEY_PROMPTED");
        DeviceUtils.deletePreference("knox.license.UPDATE_KNOX_LICENSE");
        DeviceUtils.deletePreference("knox.license.IS_KNOX_LICENSE_ACTIVATED");
        DeviceUtils.deletePreference("knox.sso.knoxSSOLogoData");
        clearExchangeAccountStatus();
    }

    /**
     * A negative stored value maps to NOT_RELEVANT. Other values are used directly as indexes, so
     * the stored number must be an ordinal written by setContainerStatus.
     */
    private KnoxContainerStatus getContainerCreationState() {
        int statusValue = DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
        if (statusValue < 0) {
            statusValue = KnoxContainerStatus.NOT_RELEVANT.ordinal();
        }

        return KnoxContainerStatus.values()[statusValue];
    }

    /**
     * Runs work deferred until a container exists. If the policy no longer configures Knox, the
     * new container is removed. Otherwise a deferred account removal is applied, and its pending
     * flag is deleted even when the stored id is negative, followed by any selective wipe still in
     * force.
     */
    private void executePendingActions() {
        Logger3.info(TAG, "Executing pending actions");
        if (!isKnoxContainerConfigured()) {
            Logger3.info(TAG, "Executing pending action remove container");
            removeContainer();
        } else {
            if (DeviceUtils.getBooleanPreference("knox.activeSync.IS_CONTAINER_REMOVE_ACCOUT_PENDING")) {
                long accountId = (long) DeviceUtils
                        .getDoublePreference("knox.container.CONTAINER_REMOVE_EXCHANGE_ACCOUNID");
                Logger3.info(TAG, "Executing pending remove account : " + accountId);
                if (accountId >= 0) {
                    removeExchangeAccountById(accountId);
                }

                DeviceUtils.deletePreference("knox.activeSync.IS_CONTAINER_REMOVE_ACCOUT_PENDING");
            }

            if (application.isSelectiveWiped()) {
                Logger3.info(TAG, "Executing pending selective wipe");
                onSelectiveWipeApplied();
            }
        }
    }

    /**
     * Every parked action is marked EXECUTING with one shared GMT timestamp token, and
     * executeActions receives that token. If the action listener is null, the method returns after
     * the actions are already marked EXECUTING.
     */
    private void executePendingContainerActions() {
        ActionStore actionStore = application.getAccountService().getActionStore();
        List<Action> actions = actionStore.getActionsByPackage("knox.action.appRemove.STATUS_APP_REMOVAL_PENDING_KNOX_CONTAINER_LOCKED");

        if (actions != null && actions.size() > 0) {
            Logger3.info(TAG, "Execute pending actions once container is activated");
            String token = DeviceUtils.currentGmtTimeString();
            for (Action action : actions) {
                action.setTarget("EXECUTING");
                actionStore.insertAction(action.getId(), action.getValue(), action.getTarget(), token);
            }

            ComplianceActionListener actionFrameworkService = application.getActionListener();
            if (actionFrameworkService == null) {
                Logger3.info(TAG, "Unable to execute pending actions, since actionFrameworkService is null");
                return;
            }

            actionFrameworkService.executeActions(token);
        } else {
            Logger3.debug(TAG, "Pending actions are not available");
        }
    }

    /**
     * Stored as the EmailStatus ordinal, so reordering that enum would change the meaning of saved
     * values.
     */
    public void setExchangeAccountStatus(EmailStatus status) {
        Logger3.info(TAG, "KnoxActiveSync: Changing Knox exchange account state to : " + status);
        DeviceUtils.saveIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS", status.ordinal());
        DeviceUtils.notifyCorpSettingsHandler();
    }

    /**
     * Also deletes the pending-removal flag and both stored account ids, so no deferred removal
     * survives.
     */
    private void clearExchangeAccountStatus() {
        Logger3.info(TAG, "KnoxActiveSync: Clear Knox container Exchnage account status");
        DeviceUtils.deletePreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
        DeviceUtils.deletePreference("knox.activeSync.IS_CONTAINER_REMOVE_ACCOUT_PENDING");
        DeviceUtils.deletePreference("knox.container.CONTAINER_REMOVE_EXCHANGE_ACCOUNID");
        DeviceUtils.deletePreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNID");
        DeviceUtils.notifyCorpSettingsHandler();
    }

    /**
     * True only when policies exist, the Knox setup policy exists and configureKnox is true.
     */
    private boolean isKnoxContainerConfigured() {
        boolean isContainerConfigured = false;
        DevicePolicies policies = application.getPolicyManager().getPolicySet();
        if (policies == null) {
            Logger3.info(TAG, "Device policies are null, so skipping knox action");
            return isContainerConfigured;
        }

        KnoxPolicy knoxPolicy = policies.getKnoxSetupPolicy();
        if (knoxPolicy == null || !knoxPolicy.configureKnox) {
            Logger3.info(TAG, "Knox container settings are null, so skipping knox action");
            return isContainerConfigured;
        }

        isContainerConfigured = knoxPolicy.configureKnox;
        return isContainerConfigured;
    }

    private void setContainerCreationInProgressFlag() {
        Logger3.info(TAG, "set container creation in progress flag");
        DeviceUtils.saveBooleanPreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS", true);
    }

    private void clearContainerCreationInProgressFlag(String reason) {
        Logger3.info(TAG, "Delete container creation in progress flag : ", reason);
        DeviceUtils.deletePreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS");
    }

    /**
     * True if the container reports creation in progress or the preference flag is set. The flag
     * covers the license and ELM phase, before the container itself exists.
     */
    private boolean isContainerCreationInProgress() {
        KnoxContainerState containerState = application.getContainerState();
        return KnoxContainerState.CONTAINER_CREATION_IN_PROGRESS.equals(containerState)
                || DeviceUtils.getBooleanPreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS");
    }

    /**
     * The service is started before the status is set; handleAttestationDone receives the result.
     */
    @Override
    public void startAttestation() {
        Logger3.info(TAG, "Start Attestation Process");
        Intent actionIntent = new Intent("ATTESTATION_START");
        actionIntent.setComponent(new ComponentName(application, AttestationIntentHandler.class));
        IntentLauncher.startServiceSafely(application, actionIntent);
        setContainerStatus(KnoxContainerStatus.ATTESTATION_IN_PROGRESS,
                application.getString(R.string.knox_attestation_in_progress));
    }

    /**
     * A missing ATTESTATION_RESULT extra reads as false. A true result records success and creates
     * the container. A false result still creates it when the attestation state is
     * ATTESTATION_DEVICE_NOT_SUPPORTED and the policy allows Knox without attestation. In that
     * case createContainer immediately replaces the ATTESTATION_FAILED status with its own. Any
     * other failure only records ATTESTATION_FAILED. Missing policies return without changing the
     * status.
     */
    @Override
    public void handleAttestationDone(Intent intent) {
        boolean attestationResult = intent.getBooleanExtra("ATTESTATION_RESULT", false);
        Logger3.info(TAG, "Attestation completed with status : " + attestationResult);

        boolean knoxPolicyResult = true;

        DevicePolicies policies = application.getPolicyManager().getPolicySet();

        if (policies == null) {
            Logger3.error(TAG, "Attestation Policy in Knox Container Setting Policy not found.");
            return;
        }

        KnoxPolicy knoxPolicy = policies.getKnoxSetupPolicy();
        if (knoxPolicy == null) {
            Logger3.error(TAG, "Attestation Policy in Knox Container Setting Policy not found.");
            return;
        }

        if (!attestationResult) {
            // If the attestation failed because the device is not supported and the policy
            // allows Knox without attestation, go on with knox container creation.

            if (application.getCompanyPolicy().getAttestationState().equals(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED)
                    && knoxPolicy.knoxSupportWithoutAttestation) {
                setContainerStatus(KnoxContainerStatus.ATTESTATION_FAILED,
                        application.getString(R.string.knox_attestation_failed_device_not_supported));
                createContainer();
                return;
            } else {
                knoxPolicyResult = false;
            }
        }

        if (knoxPolicyResult) {
            setContainerStatus(KnoxContainerStatus.ATTESTATION_SUCCESS,
                    application.getString(R.string.knox_attestation_success));
            createContainer();
        } else {
            setContainerStatus(KnoxContainerStatus.ATTESTATION_FAILED,
                    application.getString(R.string.knox_attestation_failed));
        }
    }
}
