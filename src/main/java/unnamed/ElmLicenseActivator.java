/*
 * Drives enterprise license (ELM) activation. activateElm reads the encrypted key from
 * preferences. If the key is absent it either requests integration keys at once or schedules a
 * delayed retry; if present it decrypts the key and either opens an activation screen or calls
 * promptEnterpriseLicense directly. The key-request callbacks loop back into activateElm or
 * scheduleKeyRetry, and onActivationResult handles the activation outcome. Outcomes are saved
 * through setElmState and, while the "knox.license.IS_KNOX_LICENSE_ACTIVATED" flag is set, through
 * updateContainerStatus. retryCount is the only instance state; scheduleKeyRetry raises it and
 * activateElm resets it whenever a stored key is found.
 */
package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.broadcastreceivers.ELMBroadCastReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.ui.SamsungELMActivationActivity;

public class ElmLicenseActivator extends PendingRetryScheduler implements ServiceListener {

    static final String logTag = ElmLicenseActivator.class.getSimpleName();
    /**
     * Keeps track of the number of times the Integration key Webservice has been attempted by the client.
     */
    private int retryCount = 0;

    /**
     * Call this method for ELM activation
     *
     * @param requestKeyIfFailed : if the ELM key is not available, schedule a delayed key request instead of requesting at once.
     * @param forceActivate : activate even if ELM is already active, without showing the activation prompt
     */
    @Override
    public void activateElm(boolean requestKeyIfFailed, boolean forceActivate) {
        // This flag marks activation that runs as part of container creation. It is read again in
        // onActivationResult and updateContainerStatus, and its value decides whether container
        // status is touched at all.
        boolean isKnoxActivationOn = DeviceUtils.getBooleanPreference("knox.license.IS_KNOX_LICENSE_ACTIVATED");
        // Nothing happens only when all three hold: the state is already success, the container
        // flag is off, and the call is not forced. For example, a success state with the container
        // flag on still re-activates, so the container flow can go on.
        if (ElmKeyState.ELM_SUCCESS.equals(application.getElmState()) && !isKnoxActivationOn && !forceActivate) {
            // Sends false so a waiting activation screen still gets an answer, even though nothing
            // was done.
            notifyActivityStatus(false);
            Logger3.info(logTag, "ELM is active, so not performing any action");

        } else {
            String encELMLicenseKey = DeviceUtils.getStringPreference("elmKey");
            // TextUtils.isEmpty treats null and "" the same, so a missing preference and an empty
            // one both lead to a key request.
            if (TextUtils.isEmpty(encELMLicenseKey)) {
                // ELM License Key is null
                if (requestKeyIfFailed) {
                    // A delayed retry uses up one of the five attempts counted in retryCount,
                    // instead of hitting the web service right away.
                    scheduleKeyRetry();
                } else {
                    // An immediate request does not touch retryCount, so it does not count toward
                    // the retry limit.
                    requestElmKey();
                }
            } else {
                Logger3.info(logTag, "ELM Key is available in the db, prompting Enterprise license");
                // reset the retry count
                retryCount = 0;
                // decryptElmKey returns null when it fails, which is handled below. The counter
                // reset just above gives any later loss of the key a fresh set of five retries.
                String elmLicenseKey = DeviceUtils.decryptElmKey(encELMLicenseKey);
                if (elmLicenseKey == null) {
                    Logger3.info(logTag, "Decrypted ELM key is failed.");
                    // A decryption failure is final: the state and container status are marked
                    // failed, the screen is told false, and no retry is scheduled.
                    setElmState(ElmKeyState.ELM_FAILED, "Decrypted ELM key is failed.");
                    updateContainerStatus(KnoxContainerStatus.ELM_ACTIVATION_FAILED,
                            application.getString(StringResources4.elm_activation_failure));
                    notifyActivityStatus(false);
                } else {
                    // Forced calls, such as the one from checkElmPermissions, skip the activation
                    // screen and activate straight away. Other calls pass the plain key to the
                    // activation activity.
                    if (forceActivate) {
                        promptEnterpriseLicense(elmLicenseKey, forceActivate);
                    } else {
                        launchActivationPrompt(elmLicenseKey);
                    }
                }
            }
        }
    }

    @Override
    public void onActivationResult(Intent intent) {
        // A missing status extra defaults to false, so an incomplete result intent is treated as a
        // failed activation.
        boolean elmActivationStatus = intent.getBooleanExtra("ELM_ACTIVATION_STATUS", false);
        String elmActivationStatusText = intent.getStringExtra("ELM_ACTIVATION_STATUS_TEXT");
        // The flag is read when the result arrives, so its current value decides between starting
        // the container and resetting the platform service.
        boolean isKnoxActivationOn = DeviceUtils.getBooleanPreference("knox.license.IS_KNOX_LICENSE_ACTIVATED");

        if (elmActivationStatus) {
            setElmState(ElmKeyState.ELM_SUCCESS, elmActivationStatusText);
            updateContainerStatus(KnoxContainerStatus.ELM_ACTIVATION_SUCCESS, elmActivationStatusText);

            // On success inside the container flow, the next step is attestation. Outside that
            // flow, the platform service is reset instead.
            if (isKnoxActivationOn) {
                Logger3.info(logTag, "ELM is activated, starting container creation process");
                startContainerCreation();
            } else {
                application.resetPlatformService();
            }
        } else {
            setElmState(ElmKeyState.ELM_FAILED, elmActivationStatusText);
            updateContainerStatus(KnoxContainerStatus.ELM_ACTIVATION_FAILED, elmActivationStatusText);

            if (isKnoxActivationOn) {
                // On failure inside the container flow, the container-creation-in-progress
                // preference is removed.
                clearContainerCreationFlag(elmActivationStatusText);
            }
        }
        // This is the only call that can pass true to the screen. It passes the container flag,
        // while every failure path elsewhere passes false.
        notifyActivityStatus(isKnoxActivationOn);
    }

    /**
     * Start the process of container creation <br>
     * Requests attestation
     */
    private void startContainerCreation() {
        Logger3.info(logTag, "Starting service to create container");
        // An explicit component ensures the "ATTESTATION_START" action reaches
        // KnoxContainerIntentHandler and no other service.
        Intent intent = new Intent("ATTESTATION_START");
        intent.setComponent(new ComponentName(application, KnoxContainerIntentHandler.class));
        IntentLauncher.startServiceSafely(application, intent);
    }

    private void notifyActivityStatus(boolean isKnoxSupported) {
        Handler elmUIHandler = application.getPrimaryHandler();
        // With no primary handler, for example when no activation screen is showing, the status
        // message is dropped and only a log line is left.
        if (elmUIHandler == null) {
            Logger3.info(logTag, "ELM UI handler is null, so not sending message to ELM activation activity");
        } else {
            // The message uses code 1 and carries the boolean as its object, which the receiving
            // handler must read as a Boolean.
            elmUIHandler.sendMessage(elmUIHandler.obtainMessage(1, isKnoxSupported));
        }
    }

    @Override
    public void onKeyRequestFailed() {
        // Each failed key request uses up one of the five delayed retries before the state turns
        // to ELM_KEY_REQUEST_FAILED.
        scheduleKeyRetry();
    }

    @Override
    public void onLicenseKeysReceived() {
        Logger3.info(logTag, "Successfully got license keys, prompting for ELM");
        // Passing true means that if the key is still missing from preferences, a delayed retry is
        // scheduled rather than another immediate request, so the loop stays bounded by
        // retryCount.
        activateElm(true, false);
    }

    /**
     * Retries for Integration keys WebService after every minute.
     * Each retry will linearly increase its waiting time by multiples of 60 seconds. Gives up after
     * 5 attempts.
     */
    private void scheduleKeyRetry() {
        // The check comes before the increment, so five retries get scheduled and the sixth call
        // gives up.
        if (retryCount >= 5) {
            Logger3.info(logTag, "Maximum attempts exceeded, changing the ELM activation status");
            setElmState(ElmKeyState.ELM_KEY_REQUEST_FAILED, "Unable to get ELM Key");
            updateContainerStatus(KnoxContainerStatus.ELM_ACTIVATION_FAILED,
                    application.getString(StringResources4.elm_activation_failure));
            notifyActivityStatus(false);
        } else {
            // The count is raised before it is used as the delay multiplier, so successive delays
            // are 60 s, 120 s, 180 s, 240 s and 300 s, which adds up to 900 s of waiting.
            retryCount++;
            application.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The preference is checked again when the runnable runs, because the key may
                    // have arrived during the delay. In that case activation goes ahead without
                    // another web request.
                    String encELMLicenseKey = DeviceUtils.getStringPreference("elmKey");
                    if (!TextUtils.isEmpty(encELMLicenseKey)) {
                        Logger3.info(logTag, "ELM Key is available, so not calling webservice for ELM key");
                        activateElm(true, false);
                    } else {
                        Logger3.info(logTag, "Retrying for License keys");
                        Intent elmIntent = new Intent("REQUEST_KEYS");
                        elmIntent.setComponent(new ComponentName(application, ElmIntentHandler.class));
                        IntentLauncher.startServiceSafely(application, elmIntent);
                    }
                }
            }, retryCount * 60000L);
            Logger3.info(logTag, "Integration keys WB failed,Scheduled a download after " +
                    retryCount * 60000L +
                    " milli seconds");
        }
    }

    /**
     * Activates the ELM license with the given key
     */
    @Override
    public void promptEnterpriseLicense(String licenseKey, boolean forceActivate) {
        EnterpriseLicenseManager enterpriseLicenseManager = EnterpriseLicenseManager.getInstance(application);
        ELMBroadCastReceiver elmBroadCastReceiver = new ELMBroadCastReceiver();
        // The receiver for "edm.intent.action.license.status" is registered before activateLicense
        // is called, so it is already listening when the status broadcast arrives.
        ControlApplication.getInstance().registerReceiver(elmBroadCastReceiver,
                new IntentFilter("edm.intent.action.license.status"));
        enterpriseLicenseManager.activateLicense(licenseKey);
        int elmCount = DeviceUtils.getIntPreference("elmAgreementCount");
        // If the stored count equals -1111111111, the count is set to 1. Otherwise it is raised by
        // one; for example, a stored 2 becomes 3 and is both saved and logged.
        if (elmCount == -1111111111) {
            DeviceUtils.saveIntPreference("elmAgreementCount", 1);
            Logger3.info(logTag, "Prompting Enterprise License : 1");
        } else {
            DeviceUtils.saveIntPreference("elmAgreementCount", ++elmCount);
            Logger3.info(logTag, "Prompting Enterprise License " + (elmCount));
        }
        // Only non-forced calls record ELM_PROMPTED. Forced calls leave the stored state as it
        // was.
        if (!forceActivate) {
            setElmState(ElmKeyState.ELM_PROMPTED, "");
        }
    }

    @Override
    public void requestElmKey() {
        ComplianceActionListener actionFramework = application.getControlService();
        // With no control service the method returns without changing the state or telling the
        // screen.
        if (actionFramework == null) {
            Logger3.info(logTag, "IActionFrameworkService is null, unable to make a request");
            return;
        }

        // With no network the request fails at once, and no delayed retry is scheduled from here.
        if (application.getStateStore().isNetworkAvailable()) {
            Logger3.info(logTag, "ELM key is not available in the db, requesting for Integration keys");
            // Change the state and request for keys
            setElmState(ElmKeyState.REQUESTING_ELM_KEY, "");
            actionFramework.requestIntegrationKeys();
        } else {
            Logger3.info(logTag, "Network is not available to request for ELM license key");
            setElmState(ElmKeyState.ELM_KEY_REQUEST_FAILED, "Unable to get ELM Key");
            updateContainerStatus(KnoxContainerStatus.ELM_ACTIVATION_FAILED,
                    application.getString(StringResources4.elm_activation_failure));
            notifyActivityStatus(false);
        }
    }

    private void launchActivationPrompt(String elmKey) {
        Intent intent = new Intent(application, SamsungELMActivationActivity.class);
        intent.setAction("elmActivation.PROMPT_ELM_LICENSE");
        intent.putExtra("elmActivation.ELM_LICENSE_KEY", elmKey);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * Sets the ELM activation state to the database
     */
    public void setElmState(ElmKeyState elmKeyState, String logMessage) {
        Logger3.info(logTag, "Changing ELM activation state : " + elmKeyState, "   ", logMessage);
        // The enum ordinal is what gets stored, so reordering the ElmKeyState constants changes
        // how values already saved are read back.
        DeviceUtils.saveIntPreference("elm.ELM_STATE", elmKeyState.ordinal());
    }

    /**
     * Based on the ELM state, container creation flow status will be updated.
     */
    public void updateContainerStatus(KnoxContainerStatus status, String statusText) {
        boolean isKnoxContainerCreationOn = DeviceUtils.getBooleanPreference("knox.license.IS_KNOX_LICENSE_ACTIVATED");
        // Outside container creation the method returns quietly, so callers can call it on every
        // outcome.
        if (!isKnoxContainerCreationOn) {
            Logger3.info(logTag, "ELM activation not during container creation, so not updating container creation status");
            return;
        }

        PolicyController knoxManagerService = application.getModeProvider();
        // When getModeProvider returns null, the status update is lost and only logged.
        if (knoxManagerService == null) {
            Logger3.info(logTag, "Unable to update Knox container creation status, since knox manager service is null");
        } else {
            knoxManagerService.setContainerStatus(status, statusText);
        }

    }

    private void clearContainerCreationFlag(String logStatus) {
        Logger3.info(logTag, "Delete container creation in progress flag : ", logStatus);
        DeviceUtils.deletePreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS");
    }

    /**
     * If ELM is marked as active, checks that the agent still holds the ELM permissions
     * and activates ELM again if it does not.
     */
    @Override
    public void checkElmPermissions() {
        if (ElmKeyState.ELM_SUCCESS.equals(application.getElmState())) {
            try {
                // Any privileged call works as a probe here. A SecurityException means the
                // permissions are gone; other exceptions are not caught here.
                EnterpriseDeviceManager edm = new EnterpriseDeviceManager(application);
                edm.getApplicationPolicy().getAppPackageNamesAllBlackLists();
            } catch (SecurityException e) {
                Logger3.info(logTag, "Agent doesn't have ELM permissions on upgrade, so activating ELM again");
                // Forced activation skips the screen, and false makes a missing key be requested
                // at once rather than after a delay.
                activateElm(false, true);
            }
        }
    }
}
