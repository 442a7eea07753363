/*
 * Drives setup and remote actions for one external work app package, one step at a time. Public
 * calls check install state and the stored configured flag, then enqueue a WorkflowStep ordinal on
 * a dedicated HandlerThread. There, AvengerMessageHandler binds to the app's client, waits for the
 * connection and runs the step through AvengerManager. The configuring flag marks a setup that has
 * been started and not yet reported. clearConfigurationAndDeregister drops the queue and the
 * stored flag before starting deregistration.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.impl.DPCNativeConfigurationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.ui.DPCConfigurationFailedActivity;
import com.zalrenex.maas360.android.control.ui.DPCInvalidAvengerAppActivity;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Manage Android Avenger agent activities
 *
 * Actions such as configuration, policy evaluation, lock, wipe and ActiveSync handling are
 * queued to a background handler thread and carried out through {@link AvengerManager}.
 */
public class AvengerAdministrator extends PendingRetryScheduler implements DeviceSettings {
    /**
     * Shared with AvengerMessageHandler so both log under the same tag.
     */
    static final String TAG = AvengerAdministrator.class.getSimpleName();

    /**
     * Started in the constructor and not quit here, so every queued step runs on this one
     * background thread, in the order it arrived.
     */
    private HandlerThread handlerThread;

    /**
     * Package-private so AvengerMessageHandler can check the connection and run each step through
     * it.
     */
    AvengerManager manager;

    /**
     * Also the monitor that the handler thread waits on while the client binds;
     * onAvengerServiceConnected notifies on this same object.
     */
    private AvengerMessageHandler handler;

    /**
     * True from the moment START_CONFIGURATION is enqueued until the success or failure callback;
     * read by isConfiguring.
     */
    private boolean configuring;

    /**
     * The thread is started before getLooper because the handler is bound to that looper, and
     * getLooper waits until the running thread has prepared it.
     */
    public AvengerAdministrator() {
        this.manager = new AvengerManager();
        this.handlerThread = new HandlerThread("DPCAvengerAdministrator");
        this.handlerThread.start();
        this.handler = new AvengerMessageHandler(this, handlerThread.getLooper());
    }

    @Override
    public void startConfiguration() {
        // Three outcomes: if the package is not installed, a store prompt is shown and a
        // package-added listener is registered; if it is installed but fails the package validity
        // check, an error screen is shown; otherwise configuration is queued.
        if (!DeviceUtils.isAppInstalled("com.google.android.apps.work.core")) {
            Logger3.info(TAG, "Avenger application is not installed on the device prompting user to install");
            promptAvengerInstall();
        } else {
            if (!MaaS360AppUtils.isAvengerPackageValid(application, "com.google.android.apps.work.core")) {
                Intent intent = new Intent(application, DPCInvalidAvengerAppActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } else {
                // Set before enqueue so isConfiguring already reports true when the handler thread
                // picks up the step.
                configuring = true;
                enqueue(WorkflowStep.START_CONFIGURATION);
                Logger3.info(TAG, "Avenger application available, enqueued message to start configuration");
            }
        }
    }

    @Override
    public void onConfigurationSuccess() {
        this.manager.saveConfigurationState(true);
        launchSplash();
        configuring = false;
        // Stops the service that hosted the configuration run now that it has finished;
        // onConfigurationFailed does the same on the failure path.
        Intent avengerConfigService = new Intent(application, DPCNativeConfigurationService.class);
        application.stopService(avengerConfigService);
    }

    @Override
    public void onPackageAdded(Intent intent) {
        Uri uri = intent.getData();
        // For a package-added broadcast the data URI has the form package:name, so the
        // scheme-specific part is the bare package name; a missing URI gives null, which fails the
        // equals check below.
        String packageName = uri != null ? uri.getSchemeSpecificPart() : null;

        if ("com.google.android.apps.work.core".equals(packageName)) {
            Logger3.info(TAG, "Avenger application is installed, start configuring avenger");
            startConfiguration();
            // Unregistering after a match keeps later installs from restarting configuration; the
            // listener was registered in promptAvengerInstall.
            DPCAvengerServiceIntentHandler.unregisterPackageAdded();
        }
    }

    @Override
    public void wipe() {
        // Goes through enqueue, which drops every pending step before queuing the wipe.
        enqueue(WorkflowStep.WIPE_AVENGER);
    }

    @Override
    public void applyPolicies() {
        // While the configured flag is false, steps that need a finished setup are dropped, not
        // deferred.
        if (!isConfigured()) {
            Logger3.debug(TAG, "Avenger configuration is not yet completed, so skipping policy evaluation");
        } else {
            enqueue(WorkflowStep.APPLY_POLICIES);
        }
    }

    @Override
    public void onAvengerServiceConnected() {
        // Wakes the handler thread blocked in AvengerMessageHandler.handleMessage; notify must run
        // inside a block synchronized on the same object, or it throws
        // IllegalMonitorStateException.
        synchronized (handler) {
            handler.notify();
        }
    }

    @Override
    public void clearConfigurationAndDeregister() {
        // Does nothing on a device that was never configured, so no shutdown broadcast or
        // deregistration retry is sent then.
        if (isConfigured()) {
            /**Remove all the queued messages
             * for the handler
             */
            handler.removeCallbacksAndMessages(null);

            // Removes the key that isConfigured reads, so later policy and ActiveSync calls become
            // no-ops until configuration succeeds again.
            clearConfigurationStatus();

            /*
             * Broadcast the shutdown and retry the deregistration with the backend.
             */

            BroadcastHelper.getInstance(ControlApplication.getContext())
                    .sendBroadcast(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));

            // Deregistration is retried by starting RegistrationIntentHandler as a service with
            // the retry action, through IntentLauncher.
            final Intent intent = new Intent(ControlApplication.getContext(), RegistrationIntentHandler.class);
            intent.setAction("DEREGISTRATION_RETRY_INTENT");
            IntentLauncher.startServiceSafely(ControlApplication.getContext(), intent);
        }
    }

    public boolean isDeviceSupported() {
        boolean deviceSupport = false;

        // Supported only from API 14 up to, but not including, API 21: for example SDK 19 gives
        // true, while SDK 21 or 10 gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            deviceSupport = true;
        }

        if (deviceSupport) {
            Logger3.debug(TAG, "Device supports Avenger");
        } else {
            Logger3.debug(TAG, "Device doesn't support Avenger");
        }

        return deviceSupport;
    }

    @Override
    public boolean isSupported() {
        return isDeviceSupported();
    }

    @Override
    public boolean needsConfiguration() {
        // True only on a supported SDK whose configured flag is not yet set.
        return (isDeviceSupported() && !isConfigured()) ? true : false;
    }

    @Override
    public boolean isConfigured() {
        return DeviceUtils.getBooleanPreference("dpc.isAvengerConfigurationSuccess");
    }

    @Override
    public void lock() {
        enqueue(WorkflowStep.LOCK_AVENGER);
    }

    @Override
    public void onWorkAccountConfigured() {
        enqueue(WorkflowStep.WORK_ACCOUNT_CONFIGURED);
    }

    @Override
    public void onConfigurationFailed(int reason) {
        // Cleared first, then the configuration service is stopped as in onConfigurationSuccess,
        // before the manager handles the reason code.
        configuring = false;

        Intent avengerConfigService = new Intent(application, DPCNativeConfigurationService.class);
        application.stopService(avengerConfigService);

        this.manager.onConfigurationFailed(reason);
    }

    @Override
    public void showConfigurationFailed(String errorMessage) {
        Intent intent = new Intent(ControlApplication.getContext(), DPCConfigurationFailedActivity.class);
        intent.putExtra("dpc.native.errorMessage", errorMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlApplication.getContext().startActivity(intent);
    }

    /**
     * b picks the step: true queues CONFIGURE_ACTIVESYNC and false queues EVALUATE_ACTIVESYNC; the
     * handler later passes the same boolean to updateActiveSyncCertificate, with the cert taken
     * from the message bundle.
     */
    @Override
    public void handleActiveSync(boolean b, UserCert cert) {
        if (isConfigured()) {
            if (b) {
                enqueue(WorkflowStep.CONFIGURE_ACTIVESYNC, cert);
            } else {
                enqueue(WorkflowStep.EVALUATE_ACTIVESYNC, cert);
            }
        }
    }

    @Override
    public void wipeOldActiveSync() {
        if (isConfigured()) {
            enqueue(WorkflowStep.WIPE_OLD_ACTIVESYNC);
        }
    }

    @Override
    public void clearActiveSync() {
        if (isConfigured()) {
            enqueue(WorkflowStep.CLEAR_ACTIVESYNC);
        }
    }

    /**
     * Unlike the queued actions, this method and the next two call the manager directly on the
     * caller's thread.
     */
    @Override
    public void installCert(UserCert cert) {
        this.manager.updateCertificate(cert);
    }

    @Override
    public boolean isAvengerEnabled() {
        return this.manager.isPimAppConfigured();
    }

    @Override
    public boolean changePasscode(String newPasscode) {
        return this.manager.changePasscode(newPasscode);
    }

    @Override
    public boolean isConfiguring() {
        return configuring;
    }

    private void promptAvengerInstall() {
        ComponentName serviceComponent = new ComponentName(application,
                DPCAvengerServiceIntentHandler.class);

        DeviceUtils.promptInstallFromPlayStoreWithCallback(application, "com.google.android.apps.work.core",
                StringResources4.configure_dpc,
                StringResources4.install_afw,
                serviceComponent,
                "com.zalrenex.maas360.android.dpc.avenger.userCancelledAvengerInstall");
        // Registered right after the prompt so the package-added broadcast from the install
        // reaches onPackageAdded, which restarts configuration.
        DPCAvengerServiceIntentHandler.registerPackageAdded();
    }

    /**
     * Queued steps are keyed by their ordinal in msg.what, which the handler turns back into a
     * WorkflowStep. A wipe first removes every pending message. A step already waiting is not
     * queued twice: two lock calls before the thread runs give one LOCK_AVENGER, while a step that
     * is already running has left the queue and can be queued again.
     */
    private void enqueue(WorkflowStep step) {
        if (WorkflowStep.WIPE_AVENGER.equals(step)) {
            Logger3.info(TAG, "DPC wipe action is received, so clearing all the previous actions");
            handler.removeCallbacksAndMessages(null);
        }
        if (!handler.hasMessages(step.ordinal())) {
            Logger3.info(TAG, "Enqueued action to Avenger handler: " + step);
            handler.sendEmptyMessage(step.ordinal());
        }
    }

    /**
     * Same wipe and duplicate rules as the other overload, but the cert rides in the message
     * bundle under CERT_DATA; if a step with that ordinal is still pending, the new cert is
     * dropped and the earlier one is used.
     */
    private void enqueue(WorkflowStep step, UserCert cert) {
        if (WorkflowStep.WIPE_AVENGER.equals(step)) {
            Logger3.info(TAG, "DPC wipe action is received, so clearing all the previous actions");
            handler.removeCallbacksAndMessages(null);
        }
        if (!handler.hasMessages(step.ordinal())) {
            Message msg = Message.obtain();
            msg.what = step.ordinal();
            Bundle dataBundle = new Bundle();
            dataBundle.putParcelable("CERT_DATA", cert);
            msg.setData(dataBundle);
            Logger3.info(TAG, "Enqueued action to Avenger handler: " + step);

            handler.sendMessage(msg);
        }
    }

    private void clearConfigurationStatus() {
        /**
         * Removing the flag marks the Avenger configuration as no longer completed
         */
        application.getPreferences().getStore().removeKey("dpc.isAvengerConfigurationSuccess");
        Logger3.info(TAG, "Avenger configuration status cleared");
    }

    private void launchSplash() {
        // The application context has no task of its own, so NEW_TASK is required to start the
        // splash activity.
        final Intent intent = new Intent(ControlApplication.getContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlApplication.getContext().startActivity(intent);
    }
}
