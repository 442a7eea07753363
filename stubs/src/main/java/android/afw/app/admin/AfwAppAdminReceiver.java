/*
 * onReceive dispatches on the action string. A null or unlisted action is dropped, and each listed
 * action calls its method with the same context and intent. The private-key alias request also
 * passes its extras, with -1 for absent numbers, and returns the chosen alias as result data only
 * for an ordered broadcast.
 */
package android.afw.app.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the work-app MDM library's receiver: it turns the broadcasts of the work app (and
 * the connection broadcasts AfwAppPolicyManager sends) into one callback each. Every callback does
 * nothing unless a subclass overrides it.
 */
public class AfwAppAdminReceiver extends BroadcastReceiver {

    public static final String ACTION_MDM_CONNECTED = "afwapp.intent.action.ACTION_MDM_CONNECTED";
    public static final String ACTION_MDM_DISCONNECTED = "afwapp.intent.action.ACTION_MDM_DISCONNECTED";
    public static final String ACTION_MDM_CONNECT_ERROR = "afwapp.intent.action.ACTION_MDM_CONNECT_ERROR";
    public static final String ACTION_AFW_APP_LOCKED = "afwapp.intent.action.ACTION_AFW_APP_LOCKED";
    public static final String ACTION_AFW_APP_UNLOCKED = "afwapp.intent.action.ACTION_AFW_APP_UNLOCKED";
    public static final String ACTION_AFW_APP_WIPED = "afwapp.intent.action.ACTION_AFW_APP_WIPED";
    public static final String ACTION_AFW_APP_MDM_INCOMPATIBLE = "afwapp.intent.action.ACTION_AFW_APP_MDM_INCOMPATIBLE";
    public static final String ACTION_PROFILE_PROVISIONING_COMPLETE = "afwapp.intent.action.ACTION_PROFILE_PROVISIONING_COMPLETE";
    public static final String ACTION_PROFILE_PROVISIONING_FAILED = "afwapp.intent.action.ACTION_PROFILE_PROVISIONING_FAILED";
    public static final String ACTION_EXTENSION_CONFIG_INSUFFICIENT = "afwapp.intent.action.ACTION_EXTENSION_CONFIG_INSUFFICIENT";
    public static final String ACTION_EXTENSIONS_CONFIGURATION_READY = "afwapp.intent.action.ACTION_EXTENSIONS_CONFIGURATION_READY";
    public static final String ACTION_WORK_ACCOUNT_READY = "afwapp.intent.action.ACTION_WORK_ACCOUNT_READY";
    public static final String ACTION_CHOOSE_PRIVATE_KEY_ALIAS = "afwapp.intent.action.ACTION_CHOOSE_PRIVATE_KEY_ALIAS";

    public static final String EXTRA_REQUEST_ID = "afwapp.intent.extra.CHOOSE_PRIVATE_KEY_REQUEST_ID";
    public static final String EXTRA_SENDER_PACKAGE = "afwapp.intent.extra.CHOOSE_PRIVATE_KEY_SENDER_PACKAGE";
    public static final String EXTRA_SENDER_UID = "afwapp.intent.extra.CHOOSE_PRIVATE_KEY_SENDER_UID";
    public static final String EXTRA_URI = "afwapp.intent.extra.CHOOSE_PRIVATE_KEY_URI";
    public static final String EXTRA_ALIAS = "afwapp.intent.extra.CHOOSE_PRIVATE_KEY_ALIAS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_MDM_CONNECTED: onMdmConnected(context, intent); break;
            case ACTION_MDM_DISCONNECTED: onMdmDisconnected(context, intent); break;
            case ACTION_MDM_CONNECT_ERROR: onMdmConnectError(context, intent); break;
            case ACTION_AFW_APP_LOCKED: onAfwAppLock(context, intent); break;
            case ACTION_AFW_APP_UNLOCKED: onAfwAppUnlocked(context, intent); break;
            case ACTION_AFW_APP_WIPED: onAfwAppWiped(context, intent); break;
            case ACTION_AFW_APP_MDM_INCOMPATIBLE: onAfwAppMdmIncompatible(context, intent); break;
            case ACTION_PROFILE_PROVISIONING_COMPLETE: onProfileProvisioningComplete(context, intent); break;
            case ACTION_PROFILE_PROVISIONING_FAILED: onProfileProvisioningFailed(context, intent); break;
            case ACTION_EXTENSION_CONFIG_INSUFFICIENT: onAfwAppExtensionConfigInsufficient(context, intent); break;
            case ACTION_EXTENSIONS_CONFIGURATION_READY: onExtensionsConfigurationReady(context, intent); break;
            case ACTION_WORK_ACCOUNT_READY: onWorkAccountReady(context, intent); break;
            case ACTION_CHOOSE_PRIVATE_KEY_ALIAS:
                String alias = onChoosePrivateKeyAlias(context, intent,
                        intent.getLongExtra(EXTRA_REQUEST_ID, -1),
                        intent.getStringExtra(EXTRA_SENDER_PACKAGE),
                        intent.getIntExtra(EXTRA_SENDER_UID, -1),
                        intent.getStringExtra(EXTRA_URI),
                        intent.getStringExtra(EXTRA_ALIAS));
                if (isOrderedBroadcast()) {
                    setResultData(alias);
                }
                break;
            default:
                break;
        }
    }

    public void onMdmConnected(Context context, Intent intent) {
    }

    public void onMdmDisconnected(Context context, Intent intent) {
    }

    public void onMdmConnectError(Context context, Intent intent) {
    }

    public void onAfwAppLock(Context context, Intent intent) {
    }

    public void onAfwAppUnlocked(Context context, Intent intent) {
    }

    public void onAfwAppWiped(Context context, Intent intent) {
    }

    public void onAfwAppMdmIncompatible(Context context, Intent intent) {
    }

    public void onProfileProvisioningComplete(Context context, Intent intent) {
    }

    public void onProfileProvisioningFailed(Context context, Intent intent) {
    }

    public void onAfwAppExtensionConfigInsufficient(Context context, Intent intent) {
    }

    public void onExtensionsConfigurationReady(Context context, Intent intent) {
    }

    public void onWorkAccountReady(Context context, Intent intent) {
    }

    public String onChoosePrivateKeyAlias(Context context, Intent intent, long requestId,
            String packageName, int uid, String uri, String alias) {
        return null;
    }
}
