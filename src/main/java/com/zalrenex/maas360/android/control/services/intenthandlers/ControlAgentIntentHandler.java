/*
 * Runs the control agent's intent service: it subscribes to a fixed set of broadcasts, then routes
 * each delivered intent by its action string to the profile repository, to other application
 * services or to MdmActionHandler. onInitialize registers the subscriptions and restores profile
 * state; onUninitialize drops the same subscriptions. handleIntent does the dispatching. The
 * device admin enable and disable branches share two integer flags in the account preference
 * store, and those flags decide whether the handler finishes activation, swaps the primary admin
 * for a secondary one, or removes corporate control. APP_STARTED re-runs onInitialize, and
 * shutdown or APP_STOPPED stops the control service before unsubscribing.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.bigfix.engine.ics.aidl.ICSRequest;
import com.bigfix.engine.ics.aidl.ICSResponse;
import com.bigfix.engine.ics.aidl.ServiceBridge;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.DeviceAdminService;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.PolicyStore;
import unnamed.DeviceStatus;
import unnamed.DevicePolicyStore;
import unnamed.DeviceUtils;
import unnamed.ElmKeyState;
import unnamed.KnownPackageIds;
import unnamed.Logger3;
import unnamed.MdmActionHandler;
import unnamed.DevicePolicies;
import unnamed.PreferenceStore2;
import unnamed.SubscriberBroadcastReceiver;

public class ControlAgentIntentHandler extends AgentIntentService {
    private static final String TAG = DeviceUtils.getSimpleClassName(ControlAgentIntentHandler.class);

    public ControlAgentIntentHandler() {
        // Passes the service name and AgentState.NONE to the base service, which calls the
        // lifecycle hooks overridden below.
        super("Control Service", AgentState.NONE);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(TAG, "Initializing control agent intent handler");
        // These eight subscriptions must stay in step with the removals in onUninitialize. An
        // action added here but not removed there stays subscribed after the agent is
        // uninitialized.
        SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_BOOT_COMPLETED,
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_SHUTDOWN,
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "android.app.action.DEVICE_ADMIN_ENABLED",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "ENABLE_DEVICE_ADMIN_CANCEL",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_DATE_CHANGED, ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("elmActivation.elmActivated",
                ControlAgentIntentHandler.class);
        Logger3.debug(TAG, "Boot Completed Intent received");

        // Subscriptions are set up before the repository restores its state and possibly launches
        // UI, so broadcasts raised during that work reach this handler. The ownership upload timer
        // is scheduled only when an upload is still pending.
        KnownPackageIds profileRepository = ((ControlApplication) getApplication()).getProfileRepository();
        profileRepository.handleStateAndLaunchUI();
        if (profileRepository.isOwnershipUploadPending()) {
            profileRepository.scheduleOwnershipUploadTimer();
        }
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(TAG, "Uninitializing Control Agent intent handler");
        // Removes exactly the eight actions that onInitialize added, using the same action strings
        // and the same class.
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_BOOT_COMPLETED,
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_SHUTDOWN,
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "android.app.action.DEVICE_ADMIN_ENABLED",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "ENABLE_DEVICE_ADMIN_CANCEL",
                ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_DATE_CHANGED, ControlAgentIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("elmActivation.elmActivated",
                ControlAgentIntentHandler.class);
    }

    /**
     * Dispatches on the action with a chain of string comparisons, and the first match wins.
     * Because each comparison calls equals or equalsIgnoreCase on the literal, a null action
     * matches no branch and ends in the unknown-action warning rather than throwing.
     */
    @Override
    protected void handleIntent(Intent intent) {
        ControlApplication app = (ControlApplication) getApplication();
        KnownPackageIds profileRepository = app.getProfileRepository();

        Logger3.info(
                TAG,
                "Received intent "
                        + intent.getAction()
                        + " Current Thread Id: "
                        + Thread.currentThread().getId());
        String action = intent.getAction();
        if ("INITIALIZE_APP_AFTER_PIN_SET".equals(action)) {
            Logger3.info(TAG, "Initialize App");

            // The SDK path is taken only when both extras are present. It passes false together
            // with the source package. Any other intent passes true and null, including one that
            // carries only one of the two extras.
            if (intent.hasExtra("FROM_SDK_APP") &&
                    intent.hasExtra("SOURCE_SDK_APP_PACKAGE")) {
                String sourceSdkAppPackage = intent
                        .getStringExtra("SOURCE_SDK_APP_PACKAGE");

                profileRepository.initializeOnSecureDbKeyAvailability(app.getAccountService()
                        .getPreferences(), false, sourceSdkAppPackage);
            } else {
                profileRepository.initializeOnSecureDbKeyAvailability(app.getAccountService().getPreferences(), true, null);
            }
        } else if ("APP_STARTED".equals(action)) {
            Logger3.info(TAG, "APP Started");
            // Re-runs the full initialization. This registers the subscriptions again and again
            // asks the repository to handle state and launch UI.
            onInitialize();
        } else if ("LAUNCH_UI".equals(action)) {
            Logger3.debug(TAG, "Showing dialog");
            profileRepository.launchUi();
        } else if (Intent.ACTION_SHUTDOWN.equals(action) ||
                "APP_STOPPED".equals(action)) {
            // The control service is shut down first. Subscriptions are dropped next, so no
            // further broadcasts are routed to this handler, and only then is the repository told
            // the app stopped.
            app.getControlService().shutdown();
            onUninitialize();
            profileRepository.onAppStop();
            Logger3.logEvent(5,
                    "Received intent " + intent.getAction());
        } else if ("android.app.action.DEVICE_ADMIN_DISABLED".equals(action)) {
            // Settings in this preference store decide whether losing an admin is expected, as
            // part of an admin swap, or is a real deactivation.
            PreferenceStore2 true1 = app.getAccountService().getPreferences();

            // The handler enters the swap-handling branch when there is a pending swap and an
            // admin is still reported active. A swap is pending when the policy asks for
            // additional admin permissions and ADDITONAL_DEVICE_ADMIN_PERMISSIONS is 1, or when
            // SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS is 1. For example, with the policy flag false,
            // the SDK upgrade flag at 1 and a non-null active admin, the branch is taken.
            if (((isAdditionalAdminRequired() && true1
                    .getInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS") == 1)
                    || true1.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") == 1)
                    && ControlApplication.getInstance().getBroadcaster().getAdmin() != null) {
                Logger3.info(
                        TAG,
                        "Additional device admin : "
                                + true1.getInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS"));

                Logger3.info(
                        TAG,
                        "SDK Upgrade device admin : "
                                + true1.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS"));
                ComponentName primaryAdmin = ControlApplication.getInstance().getBroadcaster().getComponent();
                DevicePolicyStore deviceAdminHelper = ControlApplication.getInstance().getBroadcaster();

                Logger3.info(TAG, "Primary device admin : " + primaryAdmin);
                // When the primary component exists but is no longer an admin, both flags are
                // reset to 0 and the stored admin entries are cleared with null. When the primary
                // is null or still an admin, corporate control is removed instead.
                if (primaryAdmin != null
                        && !deviceAdminHelper.isAdmin(primaryAdmin)) {
                    Logger3.info(TAG, "Reset additonal device admin request");
                    true1.putInt(
                            "ADDITONAL_DEVICE_ADMIN_PERMISSIONS",
                            0);

                    true1.putInt(
                            "SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS",
                            0);

                    ControlApplication.getInstance().getBroadcaster().addAdmin(null);

                    ControlApplication.getInstance().getBroadcaster().enableAdmin(null);

                } else {
                    Logger3.info(TAG,
                            "Removing Corp control as primary is still active");
                    MdmActionHandler.removeMdmControl(false);
                }
            } else {
                // Without a pending swap, control is removed only if the status service reports a
                // registration. An unregistered device just logs.
                Logger3.info(TAG,
                        "Removing Corp control as no addtional device admin required");
                if (app.getStatusService().isStatusRegistered()) {
                    MdmActionHandler.removeMdmControl(false);
                }
            }
        } else if ("android.app.action.DEVICE_ADMIN_ENABLED".equals(action)
                || "elmActivation.elmActivated".equals(action)) {
            // An ELM activation broadcast whose application ELM state is not ELM_SUCCESS undoes
            // enrollment. It stops DeviceAdminService, writes enrollment status "7", tells the
            // repository and removes MDM control. A successful ELM activation falls through to the
            // same path as DEVICE_ADMIN_ENABLED.
            if ("elmActivation.elmActivated".equals(action) &&
                    app.getElmState() != ElmKeyState.ELM_SUCCESS) {
                app.stopService(new Intent(app, DeviceAdminService.class));
                app.getStatusService().setEnrollmentStatus("7");
                app.getProfileRepository().onElmActivationFailed();
                MdmActionHandler.removeMdmControl(false);
            } else {
                PreferenceStore2 true1 = app.getAccountService().getPreferences();
                DevicePolicyStore deviceAdminHelper = ControlApplication.getInstance().getBroadcaster();

                // Records the admin that is active now, and the platform SDK level it became
                // active on, before any swap decision is made.
                deviceAdminHelper.addAdmin(deviceAdminHelper.getAdmin());
                true1.putInt("LAST_ACTIVE_DEVICE_ADMIN_API_LEVEL",
                        android.os.Build.VERSION.SDK_INT);
                // This is the same pending-swap test as in the disable branch, but without the
                // active-admin null check.
                if (((isAdditionalAdminRequired() && true1.getInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS") == 1)
                        || true1.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") == 1)) {
                    ComponentName primaryAdmin = ControlApplication.getInstance()
                            .getBroadcaster().getComponent();
                    ComponentName secondaryAdmin = ControlApplication.getInstance()
                            .getBroadcaster().getHandler();
                    Logger3.info(TAG, "Primary component Name is " + primaryAdmin);
                    Logger3.info(TAG, "Secondary component Name is " + secondaryAdmin);
                    Logger3.info(
                            TAG,
                            "Active component Name is "
                                    + ControlApplication.getInstance().getBroadcaster().getAdmin());
                    // If a secondary component exists and already holds admin rights, the primary
                    // is removed. That removal is expected to raise the disable broadcast handled
                    // above. Otherwise activation completes on the current admin.
                    if (secondaryAdmin != null && deviceAdminHelper.isAdmin(secondaryAdmin)) {
                        Logger3.info(TAG,
                                "secondary component  is not null and not active.");
                        deviceAdminHelper.removeAdmin(primaryAdmin);
                    } else {
                        Logger3.info(TAG,
                                "Completing device activation as no secondary admin is active.");
                        profileRepository.handleActivation();
                    }
                } else {
                    Logger3.info(TAG,
                            "Completing device activation as there is not additional device admin req");
                    profileRepository.handleActivation();
                }
            }
        } else if ("ACTION_CLEANUP_EXISTING_MAAS_DEVICE_ADMIN".equals(action)) {
            profileRepository.cleanupDeviceAdmins();
        } else if ("MAAS_AUTHENTICATE_INTENT".equals(action)) {
            profileRepository.startAuthentication(intent);
        } else if ("MAAS_AUTHENTICATION_COMPLETE_INTENT".equals(action)) {
            profileRepository.onAuthenticationComplete(intent);
        } else if ("MAAS_AUTHENTICATE_USERCANCEL_INTENT".equals(action)) {
            profileRepository.cancelAuthentication();
        } else if ("GET_AUTH_TYPE_INTENT".equals(action)) {
            profileRepository.processSignInRequest(intent);
        } else if ("GET_AUTH_TYPE_COMPLETE_INTENT".equals(action)) {
            profileRepository.onGetAuthTypeComplete(intent);
        } else if ("GET_AUTH_TYPE_COMPLETE_CANCEL_INTENT".equals(action)) {
            profileRepository.cancelGetAuthType();
        } else if ("AGENT_DEACTIVATE_COMPLETE_INTENT".equals(action)) {
            profileRepository.onDeactivateComplete();
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            profileRepository.onDateChanged();
        } else if ("REGISTRATION_FAILED_INTENT".equals(action)) {
            profileRepository.onRegistrationFailed();
        } else if ("CHECK_DEVICE_CERT_AND_REGISTER_INTENT".equals(action)) {
            profileRepository.ensureDeviceCertificate();
        } else if ("GET_DEVICE_CERT_INTENT".equals(action)) {
            profileRepository.requestDeviceCertDownload();
        } else if ("GET_DEVICE_CERT_COMPLETE_INTENT".equals(action)) {
            profileRepository.onDeviceCertResponse(intent);
        } else if ("GET_CERT_CSR_INTENT".equals(action)) {
            profileRepository.requestCertCsrDetails();
        } else if ("GET_CERT_CSR_COMPLETE_INTENT".equals(action)) {
            profileRepository.onCertCsrResponse(intent);
        } else if ("SET_EULA_INFO_INTENT".equals(action)) {
            profileRepository.requestEulaInfoUpdate();
        } else if ("SET_EULA_INFO_COMPLETE_INTENT".equals(action)) {
            profileRepository.onEulaInfoResponse(intent);
        } else if ("SET_DEVICE_OWNERSHIP_INTENT".equals(action)) {
            profileRepository.storeOwnership(intent);
        } else if ("REMOVE_MDM_CONTROL_INTENT".equals(action)) {
            MdmActionHandler.removeMdmControl(false);
        } else if ("PERSONA_POLICY_NOT_AVAILABLE".equals(action)
                || "PERSONA_POLICY_AVAILABLE".equals(action)) {
            // Both the policy-available and policy-not-available results lead to the same
            // compliance check in the repository.
            profileRepository.checkComplianceStatus();
        } else if ("PERSONA_POLICY_DOWNLOAD_FAILED".equals(action)) {
            profileRepository.retryPersonaPolicyDownload();
        } else if ("PERSONA_POLICY_COMPLIANCE_CHECK".equals(action)) {
           app.getConfigService().onComplianceResult();
        } else if ("SPS_USAGES_POLICY_ACCEPTED_INTENT".equals(action)) {
            profileRepository.advanceEnrollmentStatus();
        } else if ("SPS_USAGES_POLICY_REJECTED_INTENT".equals(action)) {
            profileRepository.sendUpdateEulaRequest();
        } else if ("SEND_OWNERSHIP_INFO_INTENT".equals(action)) {
            profileRepository.sendOwnershipInfo();
        } else if ("SHOW_DEREG_RETRY_INTENT".equals(action)) {
            profileRepository.showDeregRetry();
        } else if ("GET_BRANDABLE_ELEMENTS_BY_WEBSERVICE_INTENT".equals(action)) {
            profileRepository.requestBrandableElements(intent);
        } else if ("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection".equals(action)) {
            profileRepository.resetDeviceState();
        } else if ("ACTION_LOG_APP_STATS".equals(action)) {
            profileRepository.scheduleAppStatsLogging();
        } else if ("GET_ID_FROM_TRAVELER_APP".equals(action)) {
            Logger3.info(TAG,
                    "sending request to traveler app to get id, will return value if traveler app is available");
            // Sends a GetInfo command with an empty JSON body and a 10000L limit through
            // ServiceBridge. The response, whatever it holds, is handed to the repository to
            // interpret.
            ICSResponse strResponse = new ServiceBridge().sendCommand(app,
                    new ICSRequest("GetInfo", "{}"), 10000L);
            profileRepository.onTravelerResponse(strResponse);
        } else if ("com.zalrenex.maas360.enrollment.BeginBulkEnrollment".equalsIgnoreCase(action)) {
            profileRepository.sendVerifyGoogleUser();
        } else if ("com.zalrenex.sharedDevice.SignInOnPolicyComplete".equalsIgnoreCase(action)) {
            profileRepository.onGetDeviceCertCsrState();
        } else if ("com.zalrenex.sharedDevice.SIGN_IN_COMPLETE_INTENT".equalsIgnoreCase(action)) {
            profileRepository.onSignInComplete(intent);
        } else if ("com.zalrenex.sharedDevice.SIGN_OUT_COMPLETE_INTENT".equalsIgnoreCase(action)) {
            profileRepository.onSignOutComplete();
        } else if ("dpc.native.cleanApp".equals(action)) {
            profileRepository.cleanupApp(false);
        } else if ("CLEANUP_ON_REMOVE_MDM_CONTROL".equals(action)) {
            // Refreshes the store returned by getClock before resetting it.
            PolicyStore clock = app.getClock();
            clock.refresh();
            clock.reset();
        } else if ("CLEANUP_ON_REMOVE_MDM_CONTROL_COMPLETION_INTENT".equals(action)) {
            profileRepository.removeCorporateControl(intent);
        } else if ("AGENT_DEACTIVATE_INTENT".equals(action)) {
            app.getMqttService().resetState();
        } else if("REMOVE_KNOX_CONTAINER".equals(action)) {
            // Container removal is attempted only when the application reports it is activated.
            // Otherwise the intent is logged and ignored.
            if (!app.isActivated()) {
                Logger3.info(TAG, "Device doesn't support knox, skipping intent : ", action);
            } else {
                app.getModeProvider().removeContainer();
            }
        } else if ("POSTPONE_CLEANUP_APP".equals(action)) {
            // This calls the same cleanup as dpc.native.cleanApp, but with true, which selects the
            // postponed variant.
            profileRepository.cleanupApp(true );
        } else {
            // Unmatched actions are only logged, so a new action string does nothing until a
            // branch is added for it.
            Logger3.warn(TAG, "Unknown action received ", action);
        }

    }

    /**
     * Delegates the reset to the repository, then logs event 7. Subscriptions stay as they are.
     */
    @Override
    protected void onAppReset() {
        Logger3.debug(TAG, "Executing control service reset");
        KnownPackageIds profileRepository = ((ControlApplication) getApplication()).getProfileRepository();
        profileRepository.resetControlService();
        Logger3.logEvent(7, "Maas360 is executing app reset");
    }

    /**
     * Returns the promptDMPermissions flag of the device admin policy in the primary device state.
     * It returns false when the primary state or its admin policy is null, so a device without
     * policy never expects an additional admin.
     */
    private boolean isAdditionalAdminRequired() {
        DevicePolicies policySet = ((ControlApplication) getApplication()).getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            DeviceStatus deviceAdminPolicy = policySet.getDeviceAdminPolicy();
            if(deviceAdminPolicy!=null)
                return deviceAdminPolicy.promptDMPermissions;
        }
        return false;
    }

}
