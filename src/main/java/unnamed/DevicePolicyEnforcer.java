package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garravel.android.aidl.ServiceResponse;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.WebserviceRetryIntentHandler;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.IntegrationKeysAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.device.Device;
import com.zalrenex.maas360.android.webservices.resources.v10.device.DeviceIdentityAttributesResource;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.ApproveDeviceMessagingSystemAction;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.CreateActionHistory;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.MailServerActionForDevice;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.RevokeSelectiveWipeAction;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.SelectiveWipeAction;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The control service: it evaluates the device policies and keeps the compliance state, runs the
 * actions the server sends, enforces the out-of-compliance actions when their timer runs out,
 * carries out and takes back selective wipes, and sends the device web-service requests whose
 * results the DevicePolicyEnforcer$N listeners handle. Each request that fails is tried again
 * through a pending intent kept under its action name.
 */
public class DevicePolicyEnforcer extends PendingRetryScheduler implements ComplianceActionListener {

    static final String tag = DeviceUtils.getSimpleClassName(DevicePolicyEnforcer.class);

    private static final String POLICY_NOTIFICATION_TYPE = "POLICY";
    private static final int POLICY_NOTIFICATION_ID = 1;
    private static final int MESSAGE_NOTIFICATION_ID = 2;
    private static final int GATEWAY_NOTIFICATION_ID = 3;

    private static final String SHOW_UI_FLAG = "SHOW_POLICY_ENFORCEMENT_UI_INTENT";
    private static final String AGENT_DOWNLOAD_KEY = "agent.download.inProgress";
    private static final String DIRTY_KEY = "policy.evaluation.dirty";
    private static final String PROFILE_ENABLED_KEY = "persona.profile.enabled";
    private static final String SECURE_EMAIL_POLICY_KEY = "SecureEmail.policyEnforced";
    private static final String OOC_SINCE_KEY = "OOC_SINCE_TIME";
    private static final List<String> CONTAINER_COMMANDS = Arrays.asList("CREATE_KNOX_CONTAINER", "LOCK_CONTAINER",
            "UNLOCK_CONTAINER", "RESET_CONTAINER_PASSCODE");
    private static final String[] LOCATION_EXTRAS = {"LATITUDE", "LONGITUDE", "ACCURACY", "LOCATION_PROVIDER",
            "CHECKIN_STATUS", "EXTRA_LAST_CHECKIN_LOC_ID"};

    private Handler handler;
    private SecureSettingsObserver secureSettingsObserver;
    private Ringtone buzzRingtone;

    public DevicePolicyEnforcer() {
        super();
        Logger3.debug(tag, "Initializing control service");
    }

    private PreferenceStore2 getPreferences() {
        return application.getAccountService().getPreferenceStore();
    }

    private PolicyUiController getRegistry() {
        return application.getDeviceRegistry();
    }

    private ComponentFactory getComponents() {
        return application.getRepository();
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void prepare() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (secureSettingsObserver == null) {
            secureSettingsObserver = new SecureSettingsObserver(this, handler);
        }
    }

    @Override
    public void initialize() {
        prepare();
        application.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true,
                secureSettingsObserver);
        application.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true,
                secureSettingsObserver);

        PreferenceStore2 preferences = getPreferences();
        // Requests that were waiting when the service last stopped are sent again.
        String pendingMailAction = preferences.getString("pendingEnqueueMailServerAction.actionName");
        if (!TextUtils.isEmpty(pendingMailAction)) {
            handleDeviceMailsAction(pendingMailAction);
        }
        if (application.isSelectiveWiped() && preferences.getInt("selectiveWipe.retryAttempt") > 0) {
            retrySelectiveWipe();
        }
        if (preferences.getInt("revokeSelectiveWipe.retryAttempt") > 0) {
            retryRevokeSelectiveWipe();
        }
        if (preferences.getInt("autoapprove.retryAttempt") > 0) {
            sendSecureEmailAutoApprove();
        }
        Logger3.info(tag, "Control service initialized");
    }

    @Override
    public void uninitialize() {
        if (secureSettingsObserver != null) {
            application.getContentResolver().unregisterContentObserver(secureSettingsObserver);
        }
        stopBuzz();
        cancelAll();
        Logger3.info(tag, "Control service uninitialized");
    }

    @Override
    public void onAppReset() {
        PreferenceStore2 preferences = getPreferences();
        preferences.resetToZero(new String[] {"ComplianceStatus", OOC_SINCE_KEY, SHOW_UI_FLAG, DIRTY_KEY,
                AGENT_DOWNLOAD_KEY, "selectiveWipe.retryAttempt", "revokeSelectiveWipe.retryAttempt",
                "enqueueMailServerAction.retryAttempt", "pendingEnqueueMailServerAction.actionName",
                "autoapprove.retryAttempt", "CORE_ATTRIB_RETRIES", "BUZZ_PHONE_ACTIVE"});
        cancelPolicyNotification();
    }

    @Override
    public void shutdown() {
        uninitialize();
    }

    @Override
    public void restart() {
        uninitialize();
        initialize();
        evaluatePolicies(null);
    }

    @Override
    public void onRemoveControl() {
        uninitialize();
        getPreferences().resetToZero(new String[] {"ComplianceStatus", OOC_SINCE_KEY, SHOW_UI_FLAG,
                "REVOKE_WIPE_ON_COMPLIANCE"});
        cancelPolicyNotification();
    }

    // ---------------------------------------------------------------- policy evaluation

    @Override
    public void evaluatePolicies(Intent intent) {
        PolicyUiController registry = getRegistry();
        if (registry.getPrimaryState() == null) {
            Logger3.info(tag, "No device policies yet, nothing to evaluate");
            return;
        }
        PreferenceStore2 preferences = getPreferences();
        Map<String, ArrayList<UIPolicyParam>> oocParams = registry.getParamsFromIntent(intent);
        boolean outOfCompliance = oocParams != null && !oocParams.isEmpty();
        boolean wasOutOfCompliance = preferences.getInt("ComplianceStatus") == 0;
        preferences.putInt("ComplianceStatus", outOfCompliance ? 0 : 1);
        preferences.removeKey(DIRTY_KEY);
        Logger3.info(tag, "Policies evaluated, out of compliance: " + outOfCompliance);

        if (outOfCompliance) {
            if (!wasOutOfCompliance || getPendingIntent("ENFORCE_OOC_TIMEOUT_INTENT") == null) {
                preferences.putLong(OOC_SINCE_KEY, System.currentTimeMillis());
                scheduleOutOfComplianceTimeout();
            }
            if (getPendingIntent(SHOW_UI_FLAG) == null) {
                resetPolicyEnforcementUiTimer();
            }
            postPolicyNotification(PolicyCompliance.getOutOfComplianceTitle(true));
        } else {
            removePendingIntent("ENFORCE_OOC_TIMEOUT_INTENT");
            removePendingIntent(SHOW_UI_FLAG);
            preferences.removeKey(OOC_SINCE_KEY);
            cancelPolicyNotification();
            // A wipe made because the device fell out of compliance is taken back once it is in
            // compliance again.
            if ("1".equals(preferences.getString("REVOKE_WIPE_ON_COMPLIANCE"))
                    && SelectiveWipeHelper.getWipeReason() == SelectiveWipeReasons.MDM_OOC) {
                preferences.removeKey("REVOKE_WIPE_ON_COMPLIANCE");
                revokeSelectiveWipe(true, true, SelectiveWipeReasons.MDM_OOC);
            }
        }
        registry.scheduleRefresh();
        if (preferences.contains(SHOW_UI_FLAG)) {
            preferences.removeKey(SHOW_UI_FLAG);
            showPolicyEnforcementUi();
        }
    }

    @Override
    public void reapplyDevicePolicies() {
        getRegistry().clearCache();
        evaluatePolicies(null);
    }

    @Override
    public void applyPolicy() {
        PersonaPolicyDetails stored = PersonaPolicyManager.loadStoredPolicy();
        if (stored == null) {
            Logger3.info(tag, "No stored persona policy to apply");
            return;
        }
        application.getProfileProvider().refresh();
        evaluatePolicies(null);
    }

    @Override
    public ConfigResult applyPersona(PersonaPolicyDetails personaPolicyDetails) {
        ConfigResult result = new PersonaPolicyManager().applyPolicy(personaPolicyDetails);
        Logger3.info(tag, "Persona policy applied: " + result);
        if (result == ConfigResult.APPLY || result == ConfigResult.REPLACE) {
            evaluatePolicies(null);
        }
        return result;
    }

    @Override
    public void applyPimPolicy() {
        // The PIM settings travel with the secure email configuration.
        getRegistry().updateStatus(11, SelectiveWipeHelper.isWipeBlockingAccess());
    }

    @Override
    public void enforceSetting(int settingId) {
        if (settingId == -1111111111) {
            Logger3.warn(tag, "No setting id given, nothing to enforce");
            return;
        }
        getRegistry().setStatus(settingId);
    }

    @Override
    public void enforceSecureEmailSettings(boolean force) {
        getRegistry().updateStatus(11, force || SelectiveWipeHelper.isWipeBlockingAccess());
    }

    @Override
    public void enforceOutOfComplianceTimeout(Intent intent) {
        removePendingIntent("ENFORCE_OOC_TIMEOUT_INTENT");
        if (getPreferences().getInt("ComplianceStatus") != 0) {
            Logger3.info(tag, "Device is back in compliance, no action to enforce");
            return;
        }
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        if (adminPolicy == null || adminPolicy.outOfComplianceActions == null
                || adminPolicy.outOfComplianceActions.isEmpty()) {
            Logger3.info(tag, "No out of compliance actions in the policy");
            return;
        }
        Map<DeviceAdminAction, Object> values = Collections.<DeviceAdminAction, Object>singletonMap(
                DeviceAdminAction.LOCK_DEVICE, adminPolicy.oocLockPassword);
        applyAdminActions(adminPolicy.outOfComplianceActions, values, true);
    }

    @Override
    public void applyAdminActions(List<DeviceAdminAction> actions, Map<DeviceAdminAction, Object> values,
            boolean flag) {
        for (DeviceAdminAction action : actions) {
            Logger3.info(tag, "Enforcing device admin action " + action);
            switch (action) {
            case CLEAR_SETTINGS:
                getPreferences().updateString("REVOKE_WIPE_ON_COMPLIANCE", "1");
                selectiveWipe(flag, true, SelectiveWipeReasons.MDM_OOC);
                break;
            case LOCK_DEVICE:
                DeviceAdminManager adminManager = (DeviceAdminManager) application.getBroadcaster();
                Object passcode = values != null ? values.get(DeviceAdminAction.LOCK_DEVICE) : null;
                if (passcode != null && !TextUtils.isEmpty(passcode.toString())) {
                    adminManager.resetPassword(passcode.toString(), 0);
                }
                adminManager.lockNow();
                break;
            case WIPE_DEVICE:
                MdmActionHandler.wipeDevice();
                break;
            case BLOCK_DEVICE_MAILS:
                handleDeviceMailsAction("BLOCK_DEVICE_MAILS");
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPolicyEnforcementComplete(Intent intent) {
        getPreferences().updateString("PolicySettingsEnforced", "true");
        evaluatePolicies(intent);
    }

    @Override
    public void showPolicyEnforcementUi() {
        if (getPreferences().getInt("ComplianceStatus") != 0 || !isComplianceCheckEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("container_key", "container_device_compliance_state");
        Intent intent = new Intent(application, DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        application.startActivity(intent);
        resetPolicyEnforcementUiTimer();
    }

    @Override
    public void resetPolicyEnforcementUiTimer() {
        removePendingIntent(SHOW_UI_FLAG);
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        int minutes = adminPolicy != null ? adminPolicy.outOfComplianceNotificationMinutes : 0;
        if (minutes <= 0) {
            return;
        }
        PendingIntent pendingIntent = IntentLauncher.scheduleDelayedAction(application, minutes * 60000L,
                SHOW_UI_FLAG, ActionIntentHandler.class, null);
        putPendingIntent(SHOW_UI_FLAG, pendingIntent);
    }

    @Override
    public void resetDeviceSettings(Intent intent) {
        ArrayList<String> settings = intent.getStringArrayListExtra("SELECTED_DEVICE_SETTINGS");
        if (settings == null) {
            return;
        }
        for (String setting : settings) {
            try {
                getRegistry().setStatus(Integer.parseInt(setting.trim()));
            } catch (NumberFormatException e) {
                Logger3.warn(tag, "Not a setting id: ", setting);
            }
        }
        evaluatePolicies(null);
    }

    @Override
    public void changeTouchdownPolicy() {
        // The Exchange configuration is written again and picks up the blocked state stored for
        // the account.
        getRegistry().cleanup();
    }

    @Override
    public void setSecureEmailPolicy(boolean enforced) {
        getPreferences().updateBoolean(SECURE_EMAIL_POLICY_KEY, enforced);
        enforceSecureEmailSettings(false);
    }

    @Override
    public void setProfileEnabled(boolean enabled) {
        PreferenceStore2 preferences = getPreferences();
        if (preferences.contains(PROFILE_ENABLED_KEY) != enabled) {
            preferences.updateBoolean(PROFILE_ENABLED_KEY, enabled);
            evaluatePolicies(null);
        }
    }

    @Override
    public void setDirty(boolean dirty) {
        if (dirty) {
            getPreferences().updateBoolean(DIRTY_KEY, true);
        } else {
            getPreferences().removeKey(DIRTY_KEY);
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        getPreferences().updateBoolean(key, value);
    }

    @Override
    public void showNotification(String message) {
        postPolicyNotification(message);
    }

    @Override
    public void clearState() {
        setDirty(true);
        removePendingIntent(SHOW_UI_FLAG);
    }

    @Override
    public OOCUIParamList getParamList(boolean flag) {
        PolicyUiController registry = getRegistry();
        OOCUIParamList paramList = new OOCUIParamList();
        Map<String, ArrayList<UIPolicyParam>> oocParams = flag ? registry.getParamsFromIntent(null)
                : registry.getAllParams();
        boolean outOfCompliance = oocParams != null && !oocParams.isEmpty();
        paramList.mainParams = oocParams;
        paramList.extraParams = PolicyCompliance.getEnterprisePolicyParams();
        paramList.title = PolicyCompliance.getOutOfComplianceTitle(outOfCompliance);
        paramList.subtitle = getPreferences().getString("OOC_REASONS_STR_LIST");
        if (outOfCompliance) {
            paramList.type = LaunchTarget.OOC_UI;
        } else if (paramList.extraParams != null && !paramList.extraParams.isEmpty()) {
            paramList.type = LaunchTarget.NEW_POLICY_ENFORCEMENT;
        } else {
            paramList.type = LaunchTarget.NONE;
        }
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        if (adminPolicy != null) {
            paramList.policyTypes = adminPolicy.outOfComplianceActions;
        }
        paramList.timestamp = getPreferences().getLong(OOC_SINCE_KEY);
        return paramList;
    }

    @Override
    public ArrayList<UIPolicyParam> getOocReasons() {
        ArrayList<UIPolicyParam> reasons = new ArrayList<UIPolicyParam>();
        Map<String, ArrayList<UIPolicyParam>> oocParams = getRegistry().getParamsFromIntent(null);
        if (oocParams != null) {
            for (ArrayList<UIPolicyParam> params : oocParams.values()) {
                if (params != null) {
                    reasons.addAll(params);
                }
            }
        }
        return reasons;
    }

    @Override
    public boolean isComplianceCheckEnabled() {
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        return adminPolicy != null && adminPolicy.outOfComplianceActions != null
                && !adminPolicy.outOfComplianceActions.isEmpty();
    }

    @Override
    public boolean isComplianceEnforced() {
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        return isComplianceCheckEnabled()
                && !adminPolicy.outOfComplianceActions.contains(DeviceAdminAction.DO_NOTHING);
    }

    @Override
    public boolean isOutOfCompliance() {
        return getPreferences().getInt("ComplianceStatus") == 0;
    }

    @Override
    public boolean isBusy() {
        return getPreferences().contains(AGENT_DOWNLOAD_KEY);
    }

    @Override
    public boolean isKioskActive() {
        return application.getContainerPolicy().isKioskEnabled();
    }

    @Override
    public boolean isAutoResetEnabled() {
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        return adminPolicy != null && adminPolicy.disableRemoveMDM;
    }

    @Override
    public boolean isContainerPolicyActive() {
        return application.getContainerPolicy().isKioskEnabled();
    }

    @Override
    public boolean isSettingsBlockEnforced() {
        return isOutOfCompliance() && isComplianceEnforced();
    }

    @Override
    public long getSettingsBlockDelay() {
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        int minutes = adminPolicy != null ? adminPolicy.outOfComplianceNotificationMinutes : 0;
        return minutes > 0 ? minutes * 60000L : 0L;
    }

    // ---------------------------------------------------------------- server actions

    /**
     * Runs the actions still executing that were saved with this download time, or queued again
     * under it as their execution time (see KnoxContainerManager), and stores each result as the
     * action's status, which sendActionResults reports.
     */
    @Override
    public void executeActions(String downloadTime) {
        ActionStore actionManager = application.getAccountService().getActionStore();
        List<Action> actions = new ArrayList<Action>();
        for (Action action : actionManager.getAllActions()) {
            if (downloadTime != null && (downloadTime.equals(action.getDownloadTime())
                    || downloadTime.equals(action.getExecutionTime()))) {
                actions.add(action);
            }
        }
        Collections.sort(actions, new ActionOrderComparator(this));
        for (Action action : actions) {
            String result = executeAction(action);
            if (result != null) {
                setActionStatus(action.getId(), result);
            }
        }
        if (!actions.isEmpty()) {
            application.getServiceStore().sendActionResults();
        }
    }

    /**
     * Runs one action and returns its result, or null while the action is still running and
     * reports its result later through an intent.
     */
    private String executeAction(Action action) {
        Logger3.info(tag, "Executing action " + action.getActionName() + " of type " + action.getType());
        switch (action.getType()) {
        case 3:
            Intent intent = new Intent(application, ActionIntentHandler.class);
            intent.setAction("START_LOCATION_SERVICE");
            Bundle bundle = new Bundle();
            bundle.putParcelable("ACTION_BUNDLE", action);
            bundle.putBoolean("EXTRA_NOTIFY_ON_LOCATE_DEVICE_COMPLETE", true);
            intent.putExtra("ACTION_BUNDLE", bundle);
            IntentLauncher.startServiceSafely(application, intent);
            return null;
        case 9:
            return applyPolicyAction(action);
        default:
            break;
        }
        String name = action.getActionName() == null ? "" : action.getActionName();
        if ("REMOVE_APP".equalsIgnoreCase(name)) {
            return MdmActionHandler.removeApp(action);
        } else if ("SEND_MESSAGE".equalsIgnoreCase(name)) {
            return MdmActionHandler.showMessageNotification(action.getData(), action.getId());
        } else if ("INSTALL_APP".equalsIgnoreCase(name)) {
            return MdmActionHandler.installAppFromUrl(action.getData());
        } else if ("RESET_PASSCODE".equalsIgnoreCase(name)) {
            return MdmActionHandler.resetPassword(action.getData());
        } else if ("WIPE_DEVICE".equalsIgnoreCase(name)) {
            return MdmActionHandler.wipeDevice();
        } else if ("REMOVE_CONTROL".equalsIgnoreCase(name)) {
            return MdmActionHandler.removeMdmControl(true);
        } else if ("UPLOAD_LOGS".equalsIgnoreCase(name)) {
            return MdmActionHandler.uploadLogs(action.getData());
        } else if ("REFRESH_DEVICE".equalsIgnoreCase(name)) {
            return MdmActionHandler.requestCoreAttributes(true);
        } else if ("SYNC_DEVICE_STATE".equalsIgnoreCase(name)) {
            return MdmActionHandler.syncDeviceState();
        } else if ("BUZZ_DEVICE".equalsIgnoreCase(name)) {
            startBuzz();
            return "COMPLETE";
        } else if ("SELECTIVE_WIPE".equalsIgnoreCase(name)) {
            selectiveWipe(false, true, SelectiveWipeReasons.ADMIN_ACTION);
            return "COMPLETE";
        } else if ("REVOKE_SELECTIVE_WIPE".equalsIgnoreCase(name)) {
            revokeSelectiveWipe(false, true, SelectiveWipeReasons.ADMIN_ACTION);
            return "COMPLETE";
        } else if ("REMOTE_CONTROL".equalsIgnoreCase(name)) {
            return application.isActionAllowed(action) ? "COMPLETE" : "ERROR";
        } else if ("REMOTE_VIEW".equalsIgnoreCase(name)) {
            return application.isActionRestricted(action) ? "COMPLETE" : "ERROR";
        } else if (CONTAINER_COMMANDS.contains(name)) {
            Intent command = new Intent(application, KnoxContainerIntentHandler.class).setAction(name);
            command.putExtra("ACTION_ID", action.getId());
            IntentLauncher.startServiceSafely(application, command);
            // Each container command reports its own result through the action acknowledgement.
            return null;
        }
        Logger3.warn(tag, "Unknown action ", name);
        return "ERROR";
    }

    /**
     * A policy action: the device policy document that its data carries becomes the master
     * policy, is loaded and evaluated. A document that does not parse is reported as an error.
     */
    private String applyPolicyAction(Action action) {
        String data = action.getData() == null ? "" : action.getData();
        int start = data.indexOf("<Policies");
        int end = data.lastIndexOf("</Policies>");
        String policyXml = start >= 0 && end > start ? data.substring(start, end + "</Policies>".length()) : data;
        if (PolicyManager.getInstance().applyMasterPolicy(policyXml) == PolicyApplyResult.INVALID) {
            return "ERROR";
        }
        getPreferences().updateString("policy.device.PolicyAvailable", Boolean.toString(true));
        evaluatePolicies(null);
        return "COMPLETE";
    }

    @Override
    public void handleLocateNow(Intent intent) {
        String actionId = intent.getStringExtra("EXTRA_ACTION_ID");
        if (TextUtils.isEmpty(actionId)) {
            if (intent.hasExtra("location")) {
                Logger3.info(tag, "Location update received");
            }
            return;
        }
        String responseCode = intent.getStringExtra("EXTRA_RESPONSE_CODE");
        String status = "0".equals(responseCode) ? "COMPLETE" : "ERROR";
        // The position goes with the result: ActionResultXmlBuilder sends each named param as data.
        StringBuilder result = new StringBuilder("<data>");
        for (String key : LOCATION_EXTRAS) {
            Object value = intent.getExtras().get(key);
            result.append("<param name=\"").append(key).append("\">")
                    .append(TextUtils.htmlEncode(value == null ? "" : value.toString())).append("</param>");
        }
        ActionStore actionStore = application.getAccountService().getActionStore();
        Action action = actionStore.getActionById(actionId);
        if (action != null) {
            actionStore.insertActionWithDetails(actionId, action.getValue(), status,
                    DeviceUtils.currentGmtTimeString(), result.append("</data>").toString());
        }
        application.getServiceStore().sendActionResults();
    }

    /** Stores the status an action ended with (the row is found by its id and publish time). */
    private void setActionStatus(String actionId, String status) {
        ActionStore actionStore = application.getAccountService().getActionStore();
        Action action = actionStore.getActionById(actionId);
        if (action != null) {
            actionStore.insertAction(actionId, action.getValue(), status, DeviceUtils.currentGmtTimeString());
        }
    }

    @Override
    public void onActionAckComplete(Intent intent) {
        Bundle extras = intent.getBundleExtra(BaseResponseListener.EXTRAS);
        String actionId = extras != null ? extras.getString("EXTRA_ACTION_ID") : null;
        if (intent.getBooleanExtra("RequestSuceeded", false)) {
            Logger3.info(tag, "Action acknowledged: ", actionId);
            removePendingIntent("ACTION_ACK_" + actionId);
        } else if (actionId != null) {
            Logger3.warn(tag, "Action acknowledgement failed, retrying: ", actionId);
            Intent retry = new Intent(application, ActionIntentHandler.class);
            retry.setAction("ACTION_ACKNOWLEDGE_INTENT");
            retry.putExtras(extras);
            putPendingIntent("ACTION_ACK_" + actionId, IntentLauncher.scheduleIntent(application,
                    60000L, retry, android.app.AlarmManager.RTC));
        }
    }

    @Override
    public void onActionAcknowledge(Intent intent) {
        String actionId = intent.getStringExtra("EXTRA_ACTION_ID");
        String status = intent.getStringExtra("EXTRA_ACTION_STATUS");
        String message = intent.getStringExtra("EXTRA_ACTION_MESSAGE");
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        ActionManager actionManager = application.getAccountService().getActionManager();
        setActionStatus(actionId, status);
        Action action = actionManager.getActionById(actionId);
        List<Action> acknowledged = new ArrayList<Action>();
        if (action != null) {
            acknowledged.add(action);
        }
        String payload = new ActionResultXmlBuilder(acknowledged).buildResultsXml();
        String serverUrl = ServerRequests.getMdmServer(application);
        if (serverUrl.length() == 0) {
            Logger3.warn(tag, "Empty mdm server url, acknowledgement not sent");
            return;
        }
        ActionAckIntentResolver resolver = new ActionAckIntentResolver(this);
        Bundle extras = new Bundle();
        extras.putString("EXTRA_ACTION_ID", actionId);
        extras.putString("EXTRA_ACTION_STATUS", status);
        extras.putString("EXTRA_ACTION_MESSAGE", message);
        resolver.extrasByRequest.put("ACTIONS_ACK_REQUEST", extras);
        HttpRequestQueue.getInstance().submit(ServerRequestFactory.createFormUploadRequest(
                "ACTIONS_ACK_REQUEST", serverUrl, resolver,
                ServerRequests.toNameValuePairs(ServerRequests.buildActionsAckParams(payload))), 1);
    }

    @Override
    public void onRemoveAppAcknowledge(Intent intent) {
        onActionAcknowledge(intent);
        evaluatePolicies(intent);
    }

    @Override
    public void onCommandComplete(Intent intent) {
        String command = intent.getStringExtra("Command");
        boolean succeeded = intent.getBooleanExtra("CommandStatus", false);
        Logger3.info(tag, "Command " + command + " complete, success: " + succeeded);
        // The email, VPN and registration results are recorded before the policies are evaluated.
        ServiceResponse response = intent.getParcelableExtra("ServiceResponse");
        String correlationId = intent.getStringExtra("CorrelationId");
        if (ControlAction.CONFIGURE_EMAIL.toString().equals(command)) {
            PolicyCompliance.handleWipeEmailResponse(succeeded, response, correlationId, intent);
        } else if (ControlAction.DELETE_EMAIL.toString().equals(command)) {
            PolicyCompliance.onEmailConfigComplete(succeeded, response, correlationId);
        } else if (ControlAction.CONFIGURE_GENERIC_EMAIL.toString().equals(command)) {
            PolicyCompliance.onGenericEmailConfigComplete(succeeded, response, correlationId);
        } else if (ControlAction.DELETE_GENERIC_EMAIL.toString().equals(command)) {
            PolicyCompliance.handleGenericWipeEmail(succeeded, response, correlationId);
        } else if (ControlAction.CONFIGURE_VPN.toString().equals(command)) {
            PolicyCompliance.onVpnConfigComplete(succeeded, response, correlationId);
        } else if (ControlAction.DELETE_VPN.toString().equals(command)) {
            PolicyCompliance.clearVpnConfig(succeeded, response, correlationId);
        } else if (ControlAction.REGISTER.toString().equals(command)) {
            PolicyCompliance.onPolicyResponse(succeeded, response);
        }
        // The screens that wait for a command listen for it locally.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(intent).setComponent(null));
        evaluatePolicies(null);
    }

    @Override
    public void onNotificationClicked(Intent intent) {
        String action = intent.getAction();
        if ("POLICY_NOTIFICATION_CLICKED_INTENT".equals(action)) {
            showPolicyEnforcementUi();
        } else if ("CISCO_AC_UPGRADE_NOTIFICATION_CLICKED_INTENT".equals(action)) {
            openStorePage("com.cisco.anyconnect.vpn.android.avf");
        } else if ("F5_EDGE_UPGRADE_NOTIFICATION_CLICKED_INTENT".equals(action)) {
            openStorePage("com.f5.edge.client_ics");
        } else {
            Intent launch = new Intent(application, DelegatorActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.getExtras() != null) {
                launch.putExtras(intent.getExtras());
            }
            application.startActivity(launch);
        }
        NotificationHelper.cancel(getNotificationManager(), POLICY_NOTIFICATION_TYPE, MESSAGE_NOTIFICATION_ID);
    }

    private void openStorePage(String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(market);
    }

    @Override
    public void onDeviceEvent() {
        stopBuzz();
        if (getPreferences().contains(SHOW_UI_FLAG)) {
            getPreferences().removeKey(SHOW_UI_FLAG);
            showPolicyEnforcementUi();
        }
    }

    @Override
    public void onPasswordChanged() {
        PolicyCompliance.applyPasswordExpiry(true);
        setDirty(true);
    }

    @Override
    public void onPackageChanged(Intent intent) {
        evaluatePolicies(intent);
    }

    @Override
    public void markAppRemoved(String packageName, String appName, boolean fromContainer) {
        PreferenceStore2 preferences = getPreferences();
        String pending = preferences.getString("talratia.malware.pendingUninstall");
        if (TextUtils.isEmpty(pending) || !Arrays.asList(pending.split(",")).contains(packageName)) {
            return;
        }
        CreateActionHistory history = new CreateActionHistory();
        history.setActionName(packageName);
        history.setComment("Malware app " + appName + " removed" + (fromContainer ? " from the container" : ""));
        CreateActionHistory request = new RequestBuilder<CreateActionHistory>().build(history);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submitDirect(request);
        components.getTicketEventBus().subscribe(ticket,
                new DevicePolicyEnforcer$3(this, ticket, components, preferences, packageName));
    }

    @Override
    public void onAccountsChanged() {
        evaluatePolicies(null);
    }

    @Override
    public void onEmailAccountDeleted() {
        getRegistry().cleanup();
        evaluatePolicies(null);
    }

    @Override
    public void onEmailAccessDenied() {
        // The mail server turned the device away: ask the server to approve it.
        sendSecureEmailAutoApprove();
    }

    @Override
    public void onEmailCredentialsSaved() {
        enforceSetting(18);
    }

    @Override
    public void downloadAgent() {
        // Writing the email configuration again prompts for the email agent when it is missing.
        getRegistry().cleanup();
    }

    @Override
    public void onAgentDownloadStarted() {
        getPreferences().updateBoolean(AGENT_DOWNLOAD_KEY, true);
    }

    @Override
    public void onAgentDownloadStopped() {
        getPreferences().removeKey(AGENT_DOWNLOAD_KEY);
        evaluatePolicies(null);
    }

    @Override
    public void onFileUpload(Intent intent) {
        if (intent.getBooleanExtra("RequestSuceeded", false)) {
            Logger3.info(tag, "Upload complete: ", intent.getAction());
            LogCollector.instance.deleteOldLogs();
            endLogUpload("COMPLETE");
        } else {
            Logger3.warn(tag, "Upload failed: ", intent.getAction(), " error " + intent.getIntExtra("ErrorCode", -1));
            endLogUpload("ERROR");
        }
    }

    @Override
    public void onLogCollectionFailed(Intent intent) {
        Logger3.warn(tag, "Log collection failed: ", intent.getStringExtra("LogCollectionFailureErrorCode"));
        LogCollector.instance.deleteOldLogs();
        endLogUpload("ERROR");
    }

    /** The upload-logs actions still executing end with this status, and the results are sent. */
    private void endLogUpload(String status) {
        LogCollector.instance.setInProgress(false);
        for (Action action : application.getAccountService().getActionStore().getActionsByPackage("EXECUTING")) {
            if ("UPLOAD_LOGS".equalsIgnoreCase(action.getActionName())) {
                setActionStatus(action.getId(), status);
            }
        }
        application.getServiceStore().sendActionResults();
    }

    @Override
    public void onManifestAvailable() {
        downloadSigningCert();
        evaluatePolicies(null);
    }

    @Override
    public void onNewAppsAvailable(Intent intent) {
        evaluatePolicies(intent);
    }

    @Override
    public void refreshUi(Intent intent) {
        // The screens showing policy state listen for it locally and reload.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(intent).setComponent(null));
    }

    @Override
    public void onPushNotificationReceived(Intent intent) {
        Logger3.info(tag, "Push notification received: ", intent.getStringExtra("PUSH_NOTIFICATION_TYPE"));
        application.getServiceStore().sendHeartbeatRequest();
        application.getServiceStore().sendMdmRequest();
    }

    @Override
    public void showCertBasedGatewayNotification() {
        Notification notification = buildNotification(
                application.getString(R.string.gateway_cert_updated), null);
        NotificationHelper.notify(getNotificationManager(), POLICY_NOTIFICATION_TYPE, GATEWAY_NOTIFICATION_ID,
                notification);
    }

    @Override
    public void checkSupportInfoStatus() {
        AppAllowedStatusChecker.checkAppAllowedStatus();
    }

    @Override
    public void startBuzz() {
        getPreferences().putInt("BUZZ_PHONE_ACTIVE", 1);
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        if (buzzRingtone == null) {
            buzzRingtone = RingtoneManager.getRingtone(application,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (buzzRingtone != null && !buzzRingtone.isPlaying()) {
            buzzRingtone.play();
        }
    }

    @Override
    public void stopBuzz() {
        getPreferences().removeKey("BUZZ_PHONE_ACTIVE");
        if (buzzRingtone != null && buzzRingtone.isPlaying()) {
            buzzRingtone.stop();
        }
    }

    @Override
    public void requestDeviceUpdate() {
        refreshCoreAttributes(true);
        fetchDeviceIdentityAttributes();
        application.getServiceStore().sendHeartbeatRequest();
    }

    // ---------------------------------------------------------------- web service requests

    @Override
    public void fetchCoreAttributes(Intent intent) {
        PreferenceStore2 preferences = getPreferences();
        Device device = new Device();
        device.setDeviceId(preferences.getString("CSN"));
        Device request = new RequestBuilder<Device>().build(device);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submit(request);
        components.getTicketEventBus().subscribe(ticket,
                new DevicePolicyEnforcer$6(this, components, preferences, intent));
    }

    @Override
    public void refreshCoreAttributes(boolean refreshData) {
        Intent intent = new Intent(application, ActionIntentHandler.class);
        intent.setAction("GET_CORE_ATTRIBUTES_INTENT");
        intent.putExtra("RefreshDataGetCoreAttributes", refreshData);
        putPendingIntent("GET_CORE_ATTRIBUTES_INTENT",
                IntentLauncher.scheduleIntent(application, 0, intent, android.app.AlarmManager.RTC));
    }

    @Override
    public void fetchDeviceIdentityAttributes() {
        PreferenceStore2 preferences = getPreferences();
        DeviceIdentityAttributesResource resource = new DeviceIdentityAttributesResource();
        resource.setDeviceId(preferences.getString("CSN"));
        DeviceIdentityAttributesResource request =
                new RequestBuilder<DeviceIdentityAttributesResource>().build(resource);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submit(request);
        components.getTicketEventBus().subscribe(ticket, new DevicePolicyEnforcer$5(this, preferences));
    }

    @Override
    public void refreshDeviceIdentityAttributes() {
        putPendingIntent("GET_DEVICE_IDENTITY_ATTRIBUTES_INTENT", IntentLauncher.scheduleServiceAction(
                application, 0, ONE_DAY_MILLIS, "GET_DEVICE_IDENTITY_ATTRIBUTES_INTENT", ActionIntentHandler.class));
    }

    @Override
    public void refreshAdUserGroups() {
        putPendingIntent("GET_AD_USER_GROUPS_WS_INTENT", IntentLauncher.scheduleServiceAction(
                application, 0, ONE_DAY_MILLIS, "GET_AD_USER_GROUPS_WS_INTENT", ActionIntentHandler.class));
    }

    @Override
    public void refreshGroups() {
        Intent intent = new Intent(application, ActionIntentHandler.class);
        intent.setAction("GET_AD_USER_GROUPS_WS_INTENT");
        IntentLauncher.startServiceSafely(application, intent);
        evaluatePolicies(null);
    }

    @Override
    public void requestIntegrationKeys() {
        IntegrationKeysAuth keysAuth = new IntegrationKeysAuth();
        keysAuth.setBillingId(getPreferences().getString("BILLING_ID"));
        IntegrationKeysAuth request = new RequestBuilder<IntegrationKeysAuth>().build(keysAuth);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submit(request);
        components.getTicketEventBus().subscribe(ticket, new DevicePolicyEnforcer$2(this, components));
    }

    @Override
    public void sendSecureEmailAutoApprove() {
        PreferenceStore2 preferences = getPreferences();
        ApproveDeviceMessagingSystemAction action = new ApproveDeviceMessagingSystemAction();
        action.setDeviceId(preferences.getString("CSN"));
        action.setActivesyncDeviceID(application.getAgentDeviceId());
        action.setBillingId(preferences.getString("BILLING_ID"));
        ApproveDeviceMessagingSystemAction request =
                new RequestBuilder<ApproveDeviceMessagingSystemAction>().build(action);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submitDirect(request);
        components.getTicketEventBus().subscribe(ticket,
                new DevicePolicyEnforcer$11(this, ticket, components, preferences));
    }

    @Override
    public void handleDeviceMailsAction(String action) {
        PreferenceStore2 preferences = getPreferences();
        MailServerActionForDevice mailAction = new MailServerActionForDevice(action);
        mailAction.setDeviceId(preferences.getString("CSN"));
        mailAction.setBillingId(preferences.getString("BILLING_ID"));
        MailServerActionForDevice request = new RequestBuilder<MailServerActionForDevice>().build(mailAction);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submitDirect(request);
        components.getTicketEventBus().subscribe(ticket,
                new DevicePolicyEnforcer$10(this, ticket, components, action, preferences));
    }

    @Override
    public void downloadAppConfig() {
        postTask(new DevicePolicyEnforcer$8(this));
    }

    @Override
    public void downloadSmimeTrustedCertificates() {
        postTask(new DevicePolicyEnforcer$9(this));
    }

    @Override
    public void downloadSigningCert() {
        postTask(new DevicePolicyEnforcer$7(this));
    }

    /**
     * The download tasks are AsyncTasks, which start on the main thread.
     */
    private void postTask(Runnable task) {
        prepare();
        handler.post(task);
    }

    // ---------------------------------------------------------------- selective wipe

    @Override
    public void selectiveWipe(boolean notifyServer, boolean notifyUser, SelectiveWipeReasons reason) {
        PreferenceStore2 preferences = getPreferences();
        String cachedReason = preferences.getString("SELECTIVE_WIPE_REASON");
        if (reason == null) {
            reason = SelectiveWipeHelper.getWipeReason();
            if (reason == null) {
                Logger3.warn(tag, "Selective wipe requested without a reason");
                return;
            }
            cachedReason = null;
        }
        if (!SelectiveWipeHelper.isWipeReasonChanged(reason, cachedReason)) {
            Logger3.info(tag, "Device already wiped for " + cachedReason);
            return;
        }
        preferences.updateString("SELECTIVE_WIPE_REASON", reason.toString());
        String status = getRegistry().getLabel();
        Logger3.info(tag, "Selective wipe for " + reason + ": " + status);
        if (notifyUser) {
            postPolicyNotification(SelectiveWipeHelper.getWipeMessage());
        }
        if (notifyServer) {
            preferences.putInt("selectiveWipe.retryAttempt", 0);
            applySelectiveWipe();
        }
    }

    @Override
    public void revokeSelectiveWipe(boolean notifyServer, boolean notifyUser, SelectiveWipeReasons reason) {
        PreferenceStore2 preferences = getPreferences();
        if (!SelectiveWipeHelper.isRevokeAllowed(reason, preferences.getString("SELECTIVE_WIPE_REASON"))) {
            Logger3.info(tag, "Revoke of the selective wipe not allowed for " + reason);
            return;
        }
        preferences.removeKey("SELECTIVE_WIPE_REASON");
        String status = getRegistry().describeState(true);
        Logger3.info(tag, "Selective wipe revoked for " + reason + ": " + status);
        if (notifyUser) {
            cancelPolicyNotification();
        }
        if (notifyServer) {
            preferences.putInt("revokeSelectiveWipe.retryAttempt", 0);
            revokeSelectiveWipe();
        }
    }

    @Override
    public void applySelectiveWipe() {
        SelectiveWipeReasons reason = SelectiveWipeHelper.getWipeReason();
        if (reason == null) {
            return;
        }
        SelectiveWipeAction action = new SelectiveWipeAction();
        action.setDeviceId(getPreferences().getString("CSN"));
        action.setBillingId(getPreferences().getString("BILLING_ID"));
        action.setSelectiveWipeReason(reason.toString());
        SelectiveWipeAction request = new RequestBuilder<SelectiveWipeAction>().build(action);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submitDirect(request);
        components.getTicketEventBus().subscribe(ticket, new DevicePolicyEnforcer$4(this, ticket, components));
    }

    @Override
    public void revokeSelectiveWipe() {
        PreferenceStore2 preferences = getPreferences();
        RevokeSelectiveWipeAction action = new RevokeSelectiveWipeAction();
        action.setDeviceId(preferences.getString("CSN"));
        action.setBillingId(preferences.getString("BILLING_ID"));
        RevokeSelectiveWipeAction request = new RequestBuilder<RevokeSelectiveWipeAction>().build(action);
        ComponentFactory components = getComponents();
        Ticket ticket = components.getWebServicesClient().submitDirect(request);
        components.getTicketEventBus().subscribe(ticket,
                new DevicePolicyEnforcer$1(this, ticket, components, preferences));
    }

    /**
     * Sends the selective wipe again later, waiting twice as long after each failure.
     */
    void retrySelectiveWipe() {
        int attempt = Math.max(0, getPreferences().getInt("selectiveWipe.retryAttempt"));
        scheduleRetry(60 * (int) Math.pow(2, Math.min(attempt, 10)), 10, "SELECTIVE_WIPE_WEBSERVICE_ACTION",
                "selectiveWipe.retryAttempt", WebserviceRetryIntentHandler.class);
    }

    void retryRevokeSelectiveWipe() {
        int attempt = Math.max(0, getPreferences().getInt("revokeSelectiveWipe.retryAttempt"));
        scheduleRetry(60 * (int) Math.pow(2, Math.min(attempt, 10)), 10, "REVOKE_SELECTIVE_WIPE_WEBSERVICE_ACTION",
                "revokeSelectiveWipe.retryAttempt", WebserviceRetryIntentHandler.class);
    }

    // ---------------------------------------------------------------- helpers

    private DeviceStatus getDeviceAdminPolicy() {
        DevicePolicies policies = getRegistry().getPrimaryState();
        return policies != null ? policies.getDeviceAdminPolicy() : null;
    }

    private void scheduleOutOfComplianceTimeout() {
        removePendingIntent("ENFORCE_OOC_TIMEOUT_INTENT");
        DeviceStatus adminPolicy = getDeviceAdminPolicy();
        if (adminPolicy == null || adminPolicy.outOfComplianceActions == null
                || adminPolicy.outOfComplianceActions.isEmpty()) {
            return;
        }
        long delay = Math.max(0, adminPolicy.outOfComplianceNotificationMinutes) * 60000L;
        putPendingIntent("ENFORCE_OOC_TIMEOUT_INTENT", IntentLauncher.scheduleDelayedAction(application, delay,
                "ENFORCE_OOC_TIMEOUT_INTENT", ActionIntentHandler.class, null));
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildNotification(String message, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application, POLICY_NOTIFICATION_TYPE)
                .setSmallIcon(R.drawable.maas_notify_small)
                .setContentTitle(application.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }

    private void postPolicyNotification(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent clicked = new Intent(application, ActionIntentHandler.class);
        clicked.setAction("POLICY_NOTIFICATION_CLICKED_INTENT");
        PendingIntent contentIntent = PendingIntent.getService(application, 0, clicked,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.notify(getNotificationManager(), POLICY_NOTIFICATION_TYPE, POLICY_NOTIFICATION_ID,
                buildNotification(message, contentIntent));
    }

    private void cancelPolicyNotification() {
        NotificationHelper.cancel(getNotificationManager(), POLICY_NOTIFICATION_TYPE, POLICY_NOTIFICATION_ID);
    }
}
