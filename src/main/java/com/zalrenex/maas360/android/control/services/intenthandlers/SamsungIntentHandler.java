/*
 * Dispatches device-management intents to the DeviceControl returned by
 * ControlApplication.getSdkVersion(). Most actions wrap a ControlAction constant and a payload in
 * a ControlCommand and pass it to checkPermission. Initialization registers the handler with the
 * application clock under "SAFE" and subscribes it to "migrationResult". Uninitialization and app
 * reset drop that subscription and call uninitialize on the DeviceControl when one exists. Some
 * actions skip ControlCommand: the enterprise-migration action swaps the primary and secondary
 * admin components and re-evaluates policies, the two encryption actions go to the encryption
 * manager, and the migration-finished action goes to a static helper.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.ControlCommand;
import unnamed.DeviceControl;
import unnamed.ControlAction;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.SamsungMigration;
import unnamed.DeviceUtils;

/**
 * Handles Samsung device management intents.
 */
public class SamsungIntentHandler extends AgentIntentService {

    /**
     * The tag comes from DeviceUtils and is shared by every log call in this handler.
     */
    private static final String LOG_TAG = DeviceUtils.getSimpleClassName(SamsungIntentHandler.class);

    /**
     * Captured once when the service object is built. The lifecycle methods and handleIntent all
     * read their collaborators from this instance.
     */
    private ControlApplication controlApplication = ControlApplication.getInstance();

    public SamsungIntentHandler() {
        // Passes the debug name "Samsung Service" with AgentState.NONE, where TEMIntentHandler
        // passes ACTIVE.
        super("Samsung Service", AgentState.NONE);
        Logger3.debug(LOG_TAG, "Samsung intent handler");
    }

    @Override
    protected void onInitialize() {
        // The "migrationResult" key subscribed here is the same key that onUninitialize removes,
        // so the two strings must stay in step.
        controlApplication.getClock().register("SAFE", SamsungIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("migrationResult", SamsungIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        SubscriberBroadcastReceiver.removeSubscriber("migrationResult", SamsungIntentHandler.class);

        // The null check lets teardown finish when no DeviceControl is available; the subscription
        // above is removed in either case.
        DeviceControl deviceInfo = controlApplication.getSdkVersion();
        if (deviceInfo != null) {
            deviceInfo.uninitialize();
        }
    }

    @Override
    protected void onAppReset() {
        // A reset runs the same teardown as uninitialization, leaving no "migrationResult"
        // subscription and an uninitialized DeviceControl.
        onUninitialize();
    }

    /**
     * Maps each action string to one DeviceInfo call. Most branches build a ControlCommand from an
     * ControlAction constant plus optional extras and pass it to checkPermission. A false result is
     * only logged and never retried. Unknown actions are ignored without a log line.
     */
    @Override
    protected void handleIntent(Intent intent) {
        final String action = intent.getAction();
        Logger3.info(LOG_TAG, "Received intent ", action);
        // Fetched once per intent, before the try block, so every branch below works on the same
        // instance.
        final DeviceControl deviceInfo = controlApplication.getSdkVersion();
        try {
            // The whole ACTION_BUNDLE bundle is forwarded as extras. If the intent has no such
            // extra, getBundleExtra yields null and the command goes out with null extras.
            if ("INSTALL_PACKAGE_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.INSTALL_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute Install operation.");
                }
            } else if ("UNINSTALL_PACKAGE_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.UNINSTALL_APP;
                // Unlike the install branch, this one reads from the bundle. Without ACTION_BUNDLE
                // the bundle is null, getString throws, the outer catch logs the error, and no
                // command is sent.
                Bundle bundle = intent.getBundleExtra("ACTION_BUNDLE");
                String uninstallPackageName = bundle.getString("UNINSTALL_PACKAGE_NAME");
                /* The agent must not uninstall itself */
                if(uninstallPackageName != null && getPackageName().equalsIgnoreCase(uninstallPackageName)){
                    Logger3.warn(LOG_TAG, "Cannot uninstall self");
                } else {
                // Extras are only attached once the self-check passes, so the refused case never
                // reaches checkPermission.
                command.extras = bundle;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute Uninstall operation.");
                }
            }
            } else if ("CANCEL_PRESENT_OPERATION".equals(action)) {
                // This and several later actions call one DeviceControl method directly, with no
                // ControlCommand and no result check.
                deviceInfo.startService();
            } else if ("CLEANUP_ON_REMOVE_MDM_CONTROL".equals(action)) {
                deviceInfo.enable();
            } else if ("CONFIGURE_EMAIL_INTENT".equals(action)) {
                // The email actions carry no payload, so extras is set to null explicitly.
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.CONFIGURE_EMAIL;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute configure email operation.");
                }
            } else if ("DELETE_EMAIL_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.DELETE_EMAIL;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute delete email operation.");
                }
            } else if ("CHANGE_EMAIL_PASSWORD_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.CHANGE_EMAIL_PASSWORD;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute change email password operation.");
                }
            } else if ("CONFIGURE_VPN_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.CONFIGURE_VPN;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute delete email operation.");
                }
            } else if ("DELETE_VPN_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.DELETE_VPN;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute delete email operation.");
                }
            } else if ("BLOCK_APPS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.BLOCK_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute block apps operation.");
                }
            } else if ("UNBLOCK_APPS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.UNBLOCK_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute unblock apps operation.");
                }
            } else if ("BLACKLIST_APPS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.BLACKLIST_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute block apps operation.");
                }
            } else if ("BLACKLIST_APP_IDS_EXTRA".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.REMOVE_BLACKLIST_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute unblock apps operation.");
                }
            } else if ("REMOVE_INSTALLED_CERTS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.REMOVE_CERTS;
                Bundle bundle = intent.getExtras();
                // Here extras holds the string list under ROOT_CERTS_EXTRA, not a Bundle. The list
                // is read from the intent's top-level extras rather than from ACTION_BUNDLE. With
                // no extras at all, the command still goes out with null.
                command.extras = bundle != null ? bundle.getStringArrayList("ROOT_CERTS_EXTRA") : null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute Remove Certs operation.");
                }
            } else if ("REMOVE_USER_CERTS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.REMOVE_USER_CERTS;
                Bundle bundle = intent.getExtras();
                // This branch follows the same pattern as the root-certificate branch, but reads
                // the USER_CERTS_EXTRA list.
                command.extras = bundle != null ? bundle.getStringArrayList("USER_CERTS_EXTRA") : null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute remove user certs operation");
                }
            } else if ("android.intent.action.sec.ENTERPRISE_MIGRATION".equals(action)) {
                // The flag is written before the swap, so it stays set even if a later step in
                // this branch throws.
                controlApplication.getAccountService().getSettings().putInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS", 1);
                // Swap the admin components
                ComponentName dpmaCn = controlApplication.getBroadcaster().getAdminComponent();
                // The old primary is saved in dpmaCn before setAdminComponent overwrites it.
                // Together the three calls exchange the primary and secondary components.
                controlApplication.getBroadcaster().setAdminComponent(controlApplication.getBroadcaster().getSecondaryAdminComponent());
                controlApplication.getBroadcaster().setSecondaryAdminComponent(dpmaCn);
                // Policies are evaluated only after the swap, so the evaluation sees the exchanged
                // components.
                controlApplication.getControlService().evaluatePolicies(null);
            } else if ("ENCRYPT_DEVICE_INTENT".equals(action)) {
                // A missing ENCRYPT_DEVICE_VALUE defaults to true, so an intent without the extra
                // passes true.
                boolean encryptDeviceValue = intent.getBooleanExtra("ENCRYPT_DEVICE_VALUE", true);
                controlApplication.getEncryptionManager().setDeviceEncryption(encryptDeviceValue);
            } else if("ENCRYPT_EXTERNAL_SDCARD_INTENT".equals(action)) {
                // The SD-card action reads the same ENCRYPT_DEVICE_VALUE key and also defaults to
                // true.
                boolean encryptSdCard = intent.getBooleanExtra("ENCRYPT_DEVICE_VALUE", true);
                controlApplication.getEncryptionManager().setSdCardEncryption(encryptSdCard);
            }else if ("START_GPS_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.START_GPS;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute start GPS operation.");
                }
            } else if ("STOP_GPS_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.STOP_GPS;
                // No extras are set, so the command keeps whatever default ControlCommand gives
                // that field.
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute start GPS operation.");
                }
            } else if ("DISABLE_REMOVE_ADMINS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.DISABLE_REMOVE_MDM_ADMINS;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute disable remove MDM admins operation.");
                }
            } else if ("ENABLE_REMOVE_ADMINS".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.ENABLE_REMOVE_MDM_ADMINS;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute enable remove MDM admins operation.");
                }
            } else if ("com.zalrenex.maas360.android.control.enableAndRemoveDeviceAdmins".equals(action)) {
                final ControlCommand command = new ControlCommand();
                command.action = ControlAction.ENABLE_AND_REMOVE_MDM_ADMINS;
                command.extras = null;
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute enable remove MDM admins operation.");
                }
            } else if ("ENABLE_PERSISTENT_SERVICE".equals(action)) {
                // The persistent-service pair maps to lock and unlock, and the two config-status
                // actions below map to disable and wipe. All four are no-argument DeviceControl
                // calls with no result check.
                deviceInfo.lock();
            } else if ("DISABLE_PERSISTENT_SERVICE".equals(action)) {
                deviceInfo.unlock();
            } else if ("EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT".equals(action)) {
                deviceInfo.disable();
            } else if ("EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT".equals(action)) {
                deviceInfo.wipe();
            } else if ("INSTALL_CERTS_INTENT".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.INSTALL_CERTS;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute install certs operation.");
                }
            } else if ("startApplication.intentAction.START_APP".equals(action)) {
                ControlCommand command = new ControlCommand();
                command.action = ControlAction.START_APP;
                command.extras = intent.getBundleExtra("ACTION_BUNDLE");
                if (!deviceInfo.checkPermission(command)) {
                    Logger3.info(LOG_TAG, "Failed to execute start application operation.");
                }
            } else if ("HANDLE_SAMSUNG_MIGRATION_FINISHED".equals(action)) {
                // The migration end is handed to SamsungMigration; DeviceControl is not used in this
                // branch.
                SamsungMigration.handleMigrationFinished();
            }
        } catch (Exception e) {
            // The exception is logged with the action and not rethrown, so handleIntent returns
            // normally after a failing branch.
            Logger3.error(LOG_TAG, e, "Error in processing intent:" + intent.getAction());
        }
    }
}
