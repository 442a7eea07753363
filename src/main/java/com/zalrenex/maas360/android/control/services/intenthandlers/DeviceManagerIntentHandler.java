/*
 * Receives device-manager actions and, for most of them, passes the work to a Service class that
 * is looked up at run time. That lookup maps the action name through
 * ControlApplication.getStringProperty to a key, then reads the class under that key from the map
 * returned by getFieldTypes() on the PolicyStore. When a class is found, the action is re-sent to
 * it with the caller's ACTION_BUNDLE through IntentLauncher.startServiceSafely. When no class is
 * found, install and uninstall fall back to the system installer or uninstaller, but only for
 * kiosk apps, and GPS start falls back to ActionIntentHandler; the other actions only log. The
 * selective-wipe, persistent-service, certificate and uninstalled-app actions call PolicyStore
 * methods directly, and any exception thrown inside the dispatch is logged and swallowed.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.PolicyStore;
import unnamed.SubscriberBroadcastReceiver;

/**
 * The intent handler for device manager actions
 */
public class DeviceManagerIntentHandler extends AgentIntentService {

    /**
     * Log tag shared by every message from this handler.
     */
    private static final String TAG = DeviceUtils.getSimpleClassName(DeviceManagerIntentHandler.class);

    public DeviceManagerIntentHandler() {
        // ACTIVE is the agent state given to the base service, while the other handlers in this
        // package pass NONE or SECURE_DB_READY.
        super("DeviceManager Service", AgentState.ACTIVE);
        Logger3.debug(TAG, "Device Manager intent handler");
    }

    @Override
    protected void onInitialize() {
        // Subscribing here lets the CLEAR_UNINSTALLED_APPS broadcast arrive at handleIntent as an
        // action, where it reaches the flush branch near the end.
        SubscriberBroadcastReceiver.addSubscriber("CLEAR_UNINSTALLED_APPS", DeviceManagerIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        
    }

    @Override
    protected void onAppReset() {
    }


    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        Logger3.info(TAG, "Received intent ", action);

        // The cast and the getClock call run before the try block, so an exception from them is
        // not caught by the catch below.
        ControlApplication controlApp = (ControlApplication) getApplication();
        // One PolicyStore serves as both the source of the external class map and the target of
        // the direct calls in the branches below.
        PolicyStore deviceRegistry = controlApp.getClock();
        try {
            if ("INSTALL_PACKAGE_INTENT".equals(action)) {
                // A null result from the map means no external device manager is registered for
                // this action, and that selects the fallback branch; the unchecked cast assumes
                // every value in the map is a Service class.
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        ControlApplication.getInstance().getStringProperty("INSTALL_PACKAGE_INTENT"));
                if (extDeviceManagerClass != null) {
                    // The explicit intent keeps the original action name and copies the bundle
                    // unchanged, so the external service receives the same keys, or null if the
                    // caller sent no bundle.
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("INSTALL_PACKAGE_INTENT");
                    launchDeviceManager.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                } else {
                    // getBundleExtra returns null when the extra is absent, and the getBoolean
                    // call on the next statement then throws a NullPointerException, which the
                    // outer catch logs.
                    Bundle actionBundle = intent.getBundleExtra("ACTION_BUNDLE");
                    // Bundle.getBoolean returns false for a missing key, so an action without
                    // IS_KIOSK_APP is treated as non-kiosk and only logged.
                    boolean isKioskApp = actionBundle.getBoolean("IS_KIOSK_APP");
                    if (!isKioskApp) {
                        Logger3.debug(TAG, "Install Package Action has been neglected. No External DM available.");
                    } else {
                        String uri = actionBundle.getString("INSTALL_PACKAGE_URI");
                        Intent launchInstallerActivity = new Intent(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is
                        // started from a non-activity context such as this service.
                        launchInstallerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The APK path comes from INSTALL_PACKAGE_URI and is wrapped as a file URI
                        // with the package-archive MIME type, so the system package installer is
                        // chosen to open it.
                        launchInstallerActivity.setDataAndType(Uri.fromFile(new File(uri)),
                                "application/vnd.android.package-archive");
                        startActivity(launchInstallerActivity);
                    }
                }
            } else if ("UNINSTALL_PACKAGE_INTENT".equals(action)) {
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        ControlApplication.getInstance().getStringProperty("UNINSTALL_PACKAGE_INTENT"));
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("UNINSTALL_PACKAGE_INTENT");
                    launchDeviceManager.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                } else {
                    // The same null-bundle and missing-flag rules as in the install fallback apply
                    // here.
                    Bundle actionBundle = intent.getBundleExtra("ACTION_BUNDLE");
                    boolean isKioskApp = actionBundle.getBoolean("IS_KIOSK_APP");
                    if (!isKioskApp) {
                        Logger3.debug(TAG, "UnInstall Pacakge Action has been neglected.No External DM available.");
                    } else {
                        String pkgName = actionBundle.getString("UNINSTALL_PACKAGE_NAME");
                        Intent launchUnInstallerActivity = new Intent(Intent.ACTION_DELETE);
                        launchUnInstallerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package URI is built by string concatenation, so a name of
                        // com.example.app becomes package:com.example.app.
                        launchUnInstallerActivity.setData(Uri.parse("package:" + pkgName));
                        startActivity(launchUnInstallerActivity);
                    }
                }
            } else if ("ENABLE_UNINSTALL_PACKAGE_INTENT".equals(action)) {
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        ControlApplication.getInstance().getStringProperty("ENABLE_UNINSTALL_PACKAGE_INTENT"));
                // Enabling and disabling uninstall have no local fallback; without an external
                // class the request is only logged.
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("ENABLE_UNINSTALL_PACKAGE_INTENT");
                    launchDeviceManager.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                } else {
                    Logger3.debug(TAG, "Enable unInstall Button Action has been neglected."
                            + "No external DM avaialble to do it.");
                }
            } else if ("DISABLE_UNINSTALL_PACKAGE_INTENT".equals(action)) {
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        ControlApplication.getInstance().getStringProperty("DISABLE_UNINSTALL_PACKAGE_INTENT"));
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("DISABLE_UNINSTALL_PACKAGE_INTENT");
                    launchDeviceManager.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                } else {
                    Logger3.debug(TAG, "Disable unInstall Button Action has been neglected."
                            + "No external DM avaialble to do it.");
                }
            } else if ("SELECTIVE_WIPE_INTENT".equals(action)) {
                // The selective wipe calls load, close and clear on the store, in that order.
                deviceRegistry.load();
                deviceRegistry.close();
                deviceRegistry.clear();
            } else if ("sharedDevice.signOut.removeApp".equals(action)) {
                deviceRegistry.release();
            } else if ("REVOKE_SELECTIVE_WIPE_INTENT".equals(action)) {
                deviceRegistry.commit();
            } else if ("START_GPS_INTENT".equals(action)) {
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        controlApp.getStringProperty("START_GPS_INTENT"));
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("START_GPS_INTENT");
                    launchDeviceManager.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                } else {
                    // The fallback sends the same START_LOCATION_SERVICE request that
                    // START_GPS_INTENT_COMPLETE sends, so the location service is started whether
                    // or not an external class handles GPS.
                    Logger3.info(TAG, "Start GPS Action has been neglected.No external DM avaialble to do it.");
                    Intent actionIntent = new Intent(controlApp, ActionIntentHandler.class);
                    actionIntent.setAction("START_LOCATION_SERVICE");
                    actionIntent.putExtra("ACTION_BUNDLE",
                            intent.getBundleExtra("ACTION_BUNDLE"));
                    IntentLauncher.startServiceSafely(controlApp, actionIntent);
                }
            } else if ("START_GPS_INTENT_COMPLETE".equals(action)) {
                // This path does no class lookup and forwards the caller's bundle to
                // ActionIntentHandler unchanged.
                Intent actionIntent = new Intent(controlApp, ActionIntentHandler.class);
                actionIntent.setAction("START_LOCATION_SERVICE");
                actionIntent.putExtra("ACTION_BUNDLE",
                        intent.getBundleExtra("ACTION_BUNDLE"));
                IntentLauncher.startServiceSafely(controlApp, actionIntent);
            } else if ("LOCATE_DEVICE_COMPLETE_INTENT".equals(action)) {
                // LOCATE_DEVICE_COMPLETE_INTENT looks up the class under the STOP_GPS_INTENT key
                // and sends STOP_GPS_INTENT without a bundle; if no class is found, nothing
                // happens and nothing is logged.
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        controlApp.getStringProperty("STOP_GPS_INTENT"));
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("STOP_GPS_INTENT");
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                }
            } else if ("DISABLE_REMOVE_ADMINS".equals(action)) {
                @SuppressWarnings("unchecked")
                Class<Service> extDeviceManagerClass = (Class<Service>) deviceRegistry.getFieldTypes().get(
                        ControlApplication.getInstance().getStringProperty("DISABLE_REMOVE_ADMINS"));
                // Like the stop-GPS request, this is forwarded without a bundle and is dropped
                // silently when no external class exists.
                if (extDeviceManagerClass != null) {
                    Intent launchDeviceManager = new Intent(controlApp, extDeviceManagerClass);
                    launchDeviceManager.setAction("DISABLE_REMOVE_ADMINS");
                    IntentLauncher.startServiceSafely(controlApp, launchDeviceManager);
                }
            } else if ("ENABLE_PERSISTENT_SERVICE".equals(action)) {
                // The remaining actions each map to a single PolicyStore call with no arguments.
                deviceRegistry.sync();
            } else if ("INSTALL_CERTS_INTENT".equals(action)) {
                deviceRegistry.save();
            } else if ("CLEAR_UNINSTALLED_APPS".equals(action)) {
                deviceRegistry.flush();
            } else if ("DISABLE_PERSISTENT_SERVICE".equals(action)) {
                deviceRegistry.refresh();
            }
        } catch (Exception e) {
            // Actions that match no branch fall through without logging; only thrown exceptions
            // are recorded.
            Logger3.error(TAG, e);
        }
    }
    
}
