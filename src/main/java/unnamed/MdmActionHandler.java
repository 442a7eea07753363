/*
 * Executes device-management actions that arrive as XML parameter strings, and reports each
 * outcome as a status string such as "COMPLETE" or "ERROR". Most public methods parse their input
 * with parseParams. They then either start a handler service through an Intent or call components
 * reached through the shared controlApplication reference. Lock, passcode and wipe work is routed
 * the same way in three places: to the sync scheduler while enrollment is pending, to the device
 * admin helper once app setup is done, and otherwise to the DevicePolicyStore returned by
 * getBroadcaster. Failures are mostly caught, logged and written to the account error log, so
 * callers usually get a status string rather than an exception. The static synchronized methods
 * share the class monitor, so none of them runs while another one holds it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.RemoveControlNotificationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.NotificationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SyncIntentHandler;
import com.zalrenex.maas360.android.control.ui.BoxForEMMConfigUpdateActivity;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Suppresses lint's InlinedApi check for every member of the class, so platform constants
 * referenced here are not flagged against the minimum API level.
 */
@SuppressLint("InlinedApi")
public class MdmActionHandler {

    /**
     * Tag built from the class's simple name and passed to nearly all of the Logger3 calls here;
     * the catch inside the SD card wipe loop logs under a different tag.
     */
    private static final String TAG = DeviceUtils
            .getSimpleClassName(MdmActionHandler.class);

    /**
     * Read once when the class is initialised, so ControlApplication.getInstance() must already
     * return the running application by the first use of any member of this class; most methods
     * reach their services through this reference.
     */
    private static ControlApplication controlApplication = 
            ControlApplication.getInstance();

    /**
     * These three texts are sent as EXTRA_ACTION_MESSAGE in the acknowledgement built by
     * uninstallAppIfEligible, one for each reason an app is refused.
     */
    private static String NOT_FOUND_MESSAGE = "Application not found on the device";
    private static String UNINSTALL_MDM_MESSAGE = "Cannot uninstall MDM App";
    private static String SYSTEM_APP_MESSAGE = "System installed App cannot be uninstalled";

    /**
     * Locks the device through whichever component matches the current enrollment state, and
     * returns "ERROR" only when that call throws.
     */
    public static String applyDeviceActions() {
        String result = "COMPLETE";
        try {
            // Branch order matters: a pending enrollment wins even if setup is also reported done,
            // and the DevicePolicyStore path is taken only when neither check holds.
            if (DeviceUtils.isEnrollmentPending()) {
                controlApplication.getSyncScheduler().lockDevice();
            } else if(DeviceUtils.isAppSetupDone()) {
                controlApplication.getDeviceAdminHelper().lockDevice();
            } else {
                controlApplication.getBroadcaster()
                        .lockNow();
            }
        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            result = "ERROR";
            // Besides the logcat entry, the throwable is stored in the account's error log, as
            // most catch blocks in this class do.
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
        }
        return result;
    }

    /**
     * Method to execute the task for requesting Core Attributes
     * 
     * @return result "COMPLETE" or "ERROR"
     */
    public static String requestCoreAttributes(boolean refreshData) {
        // Starts as "ERROR" and becomes "COMPLETE" only after all three service intents are
        // dispatched, so an exception from any of them leaves the error result.
        String result = "ERROR";
        //Request pending Integration Keys from server
        requestIntegrationKeys();
        try {
            // Intent to get Core Attribute from Server.
            Intent coreAttributeIntent = new Intent(controlApplication,
                    ActionIntentHandler.class);
            coreAttributeIntent
                    .setAction("GET_CORE_ATTRIBUTES_INTENT");
            // Both refresh extras carry the negation of refreshData: a call with refreshData true
            // sends false in each, and false sends true.
            coreAttributeIntent.putExtra(
                    "RefreshDataGetCoreAttributes",
                    !refreshData);
            coreAttributeIntent
                    .putExtra("com.zalrenex.maas360.control.refreshData.forceRefresh",
                            !refreshData);
            // Each of the three requests goes to ActionIntentHandler with its own action string,
            // which is how the handler tells the core, identity and group requests apart.
            IntentLauncher.startServiceSafely(controlApplication,
                    coreAttributeIntent);

            // Intent to get Device Identity attributes from Server.
            Intent deviceIdentityAttributesIntent = new Intent(
                    controlApplication, ActionIntentHandler.class);
            deviceIdentityAttributesIntent
                    .setAction("GET_DEVICE_IDENTITY_ATTRIBUTES_INTENT");
            IntentLauncher.startServiceSafely(controlApplication,
                    deviceIdentityAttributesIntent);

            Intent adUsersGroupsWsIntent = new Intent(controlApplication,
                    ActionIntentHandler.class);
            adUsersGroupsWsIntent
                    .setAction("GET_AD_USER_GROUPS_WS_INTENT");
            IntentLauncher.startServiceSafely(controlApplication,
                    adUsersGroupsWsIntent);

            result = "COMPLETE";
        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
        }

        return result;
    }

    private static void requestIntegrationKeys() {
    	// Looks the application up again into a local variable that shadows the static field, and
    	// sends a bare ACTION_GET_INTEGRATION_KEYS_REQUEST intent with no extras through
    	// startService.
    	ControlApplication controlApplication = ControlApplication.getInstance();
        Intent actionIntent = new Intent(controlApplication, ActionIntentHandler.class);
        actionIntent.setAction("ACTION_GET_INTEGRATION_KEYS_REQUEST");
        controlApplication.startService(actionIntent);
    }

    /**
     * Method to execute the task for syncing DeviceState.
     * 
     * @return result "COMPLETE" or "ERROR"
     */
    public static String syncDeviceState() {
        String result = "COMPLETE";
        try {
            // Delegates to the sync scheduler; "ERROR" is returned only if that call throws.
            controlApplication.getSyncScheduler().syncDeviceState();
        } catch (Exception e) {
            Logger3.error(TAG, e);
            result = "ERROR";
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), e);
        }
        return result;
    }

    /**
     * @param sendParams
     * @return result "COMPLETE" or "ERROR". This method passes the app
     *         download URL and CRC from the action data on for installation
     */
    public static String installAppFromUrl(String sendParams) {
        String result = "ERROR";
        try {
            // Expects param elements named appDownloadURL and appCRC. parseParams returns an empty
            // map for malformed XML, so bad input reaches the null check below rather than the
            // catch.
            Map<String, String> params = parseParams(sendParams);

            String appURL = params.get("appDownloadURL");
            String appCRC = params.get("appCRC");

            // If either value is missing nothing is installed, yet the method still reports
            // "COMPLETE"; only an exception from installApp yields "ERROR".
            if (null != appURL && null != appCRC) {
                controlApplication.getSyncScheduler().installApp(appURL, appCRC);
            }
            result = "COMPLETE";
        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            result = "ERROR";
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
        }
        return result;
    }

    /**
     * @param sendParams
     * @return result "COMPLETE" or "ERROR". This method shows a
     *         notification to the user with the text given in the MessageText
     *         parameter
     */
    public static String showMessageNotification(final String sendParams,
            final String actionId) {
        String result = "COMPLETE";
        try {
            // The raw action data is logged at debug level before it is parsed.
            Logger3.debug(TAG, new String[] { sendParams });
            Map<String, String> params = parseParams(sendParams);
            final String messageText = params.get("MessageText");
            String title = params.get("MessageTitle");
            // A null or empty MessageTitle falls back to the fixed default title.
            if(DeviceUtils.isNullOrEmpty(title)) {
            	title = "Maas360 Notification";
            }
            // With an empty or missing MessageText no notification is posted, and the method still
            // returns "COMPLETE".
            if (!DeviceUtils.isNullOrEmpty(messageText)) {
                MessageRepository messageRepository = controlApplication.getAccountService().getMessageRepository();
               
                // The record is passed to indexOfItem, and the returned index travels as MSG_ID in
                // the delete and mark-as-read intents built below.
                TaskRecord messageItem = new TaskRecord();
                messageItem.setTitle(title);
                messageItem.setDescription(messageText);
                messageItem.setCreatedAt(DeviceUtils.currentTimestamp().getTime());
                messageItem.setState(TaskRecord.STATE_DONE);
                final int msgIndex = messageRepository.indexOfItem(messageItem);
                // The same drawable supplies the large icon in both layouts. It is cast to
                // BitmapDrawable, so a non-bitmap resource makes the cast throw and the method
                // return "ERROR".
                final int idNotification = ResourceIds.notification_big_messages;
                NotificationManager notificationManager = (NotificationManager) controlApplication
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // Intent to broadcast if the user clicks on the notification
                Intent notificationClickedIntent = new Intent(controlApplication,
                        ActionIntentHandler.class);
                notificationClickedIntent
                        .setAction("MSG_NOTIFICATION_CLICKED_INTENT");
                // RequestId carries the same value, 3, as the id the notification is posted under
                // below.
                notificationClickedIntent.putExtra("RequestId", 3);
                notificationClickedIntent.putExtra("MessageTitle", title);
                notificationClickedIntent.putExtra("MessageText", messageText);

                // Request code 0 is shared with the delete and mark-as-read PendingIntents, but
                // the actions differ, so Android keeps them as separate PendingIntents.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing match, so the latest
                // title and text win.
                PendingIntent notificationIntent = PendingIntentFactory2.getService(controlApplication, 0, notificationClickedIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                ChangeNotifier.updateMessagesItem();
				// The total is read after updateMessagesItem, and it picks the layout that
				// follows.
				int msgSize = messageRepository.getTotal();
                Notification notification;
                // For example, with 3 messages the inbox layout is used, titled "3" plus the
                // localized messages string; with a total of 1 or 0 the single big-text layout is
                // built.
                if(msgSize > 1) {
                	
					//build intent for view messages
					Bundle bundle = new Bundle();
					// The fragment bundle names the messages container and rides in
					// EXTRA_FRAGMENT_BUNDLE on a NAVIGATE_DIRECT launch of DelegatorActivity.
					bundle.putString("container_key", "container_messages");
					Intent intentViewMessages = new Intent(controlApplication, DelegatorActivity.class);
					intentViewMessages.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
					intentViewMessages.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
					// NEW_TASK is required to start an activity from the application context, and
					// CLEAR_TASK clears any existing task for that activity before it opens.
					intentViewMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentViewMessages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// Request code 3 keeps this activity PendingIntent apart from the service
					// ones; both the body tap and the View action use it.
					PendingIntent contentPendingIntent = PendingIntentFactory2.getActivity(controlApplication, 3, intentViewMessages,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// build intent for mark all as read
					Intent intentMarkAllAsRead = new Intent(controlApplication,
							NotificationIntentHandler.class);
					intentMarkAllAsRead.setAction("ACTION_MSG_MARK_ALL_AS_READ");
					// Only the index from this call is attached, although this is the mark-all
					// action.
					intentMarkAllAsRead.putExtra("MSG_ID", msgIndex);

					PendingIntent pendingIntentMarkAllAsRead = PendingIntentFactory2.getService(controlApplication, 0, intentMarkAllAsRead,
							PendingIntent.FLAG_UPDATE_CURRENT);
					String text = msgSize + " " + controlApplication.getString(StringRes.messages);
					List<TaskRecord> messageList = messageRepository.getEnabled();
					NotificationCompat.InboxStyle notificationBuilderWrapper = new NotificationCompat.InboxStyle(new NotificationCompat.Builder(controlApplication)
							.setContentTitle(text)
							.setContentIntent(contentPendingIntent)
							.setSmallIcon(ResourceIds.notification_small_messages)
							.setLargeIcon(((BitmapDrawable) controlApplication.getResources().getDrawable(idNotification)).getBitmap())
							.setTicker(text)
							.setPriority(NotificationCompat.PRIORITY_MAX)
							.addAction(ResourceIds.view_message, controlApplication.getString(StringRes.view), contentPendingIntent)
							.addAction(ResourceIds.mark_as_read, controlApplication.getString(StringRes.mark_as_read), pendingIntentMarkAllAsRead));
					// One line of title, " : " and description is added for each enabled record;
					// the inbox style shows these lines when the notification is expanded.
					for(TaskRecord dataItem : messageList) {
						notificationBuilderWrapper.addLine(dataItem.getTitle() + " : " + dataItem.getDescription());
					}
					notification = notificationBuilderWrapper.build();
                } else {

					// Delete notification intent
					Intent deleteIntent = new Intent(controlApplication, NotificationIntentHandler.class);
					deleteIntent.setAction("ACTION_DELETE_MESSAGE");
					deleteIntent.putExtra("MSG_ID", msgIndex);
					PendingIntent pendingIntentDeleteNotification = PendingIntentFactory2.getService(controlApplication, 0, deleteIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Mark as read intent
					Intent intentMarkAsRead = new Intent(controlApplication, NotificationIntentHandler.class);
					intentMarkAsRead.setAction("ACTION_MSG_MARK_AS_READ");
					intentMarkAsRead.putExtra("MSG_ID", msgIndex);
					PendingIntent pendingIntentMarkAsRead = PendingIntentFactory2.getService(controlApplication, 0, intentMarkAsRead,
							PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(controlApplication)
							.setContentTitle(title)
							.setContentIntent(notificationIntent)
							.setSmallIcon(ResourceIds.notification_small_messages)
							.setLargeIcon(((BitmapDrawable) controlApplication.getResources().getDrawable(idNotification)).getBitmap())
							.setTicker(title)
							.setPriority(NotificationCompat.PRIORITY_MAX)
							.addAction(ResourceIds.delete, controlApplication.getString(StringRes.delete), pendingIntentDeleteNotification)
							.addAction(ResourceIds.mark_as_read, controlApplication.getString(StringRes.mark_as_read), pendingIntentMarkAsRead);
					notification = new NotificationCompat.BigTextStyle(notificationBuilder)
							.bigText(messageText)
							.build();
				}
                // Plain assignment replaces any flags the builder set with FLAG_AUTO_CANCEL alone,
                // so a tap dismisses the notification; the OR on defaults keeps the other defaults
                // and adds sound.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                // Tag "MDM" with id 3 is fixed, so each new message replaces the notification
                // already shown instead of stacking beside it.
                NotificationHelper.notify(notificationManager,
                        "MDM", 3, notification);
            }

        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            result = "ERROR";
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
        }
        return result;
    }

    /**
     * Method to execute the task for Removing MDM Control
     * 
     * @return result "COMPLETE" or "ERROR"
     */
    public static String removeMdmControl(boolean removeFromBackend) {
        String result;
        // Logs are flushed first, so earlier entries are written out before teardown begins.
        DeviceUtils.flushLogs();
        Logger3.info(TAG, new String[] { "Is remove MDM control triggered form portal : "
                + removeFromBackend });
        Logger3.info(TAG, new String[] { "Start: Removing Corp Control" });
        // Steps run in order inside one try. An exception at any step skips every later step in
        // the block and sets "ERROR", but the SDK broadcast after the block still goes out.
        try {
            SyncIntentHandler.pauseDownloadService();
            NotificationHelper.cancelAll((NotificationManager) ControlApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE));

            // This service intent is addressed by action alone, with no package or component set.
            Intent intent = new Intent("com.zalrenex.samsungmigration.STOP_NOTIFICATION");
            IntentLauncher.startServiceSafely(controlApplication, intent);

            Logger3.info(TAG, new String[] { "cancelling notifications, removing shortcuts, clearing image caches." });

            // removeFromBackend is forwarded, so the removal notification service gets the same
            // origin flag that the log line above records.
            RemoveControlNotificationService.requestStart(controlApplication,
                    removeFromBackend);

            // Both broadcasts go through LocalBroadcastManager, so only receivers registered with
            // it inside this process get them; the log that follows records that open activities
            // are closed in response.
            LocalBroadcastManager.getInstance(controlApplication).sendBroadcast(
                    new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));

            LocalBroadcastManager.getInstance(controlApplication).sendBroadcast(
                    new Intent("com.zalrenex.maas360.MAAS360_REMOVE_CORP_CONTROL"));
            Logger3.info(TAG, new String[] { "Closing all open activities as remove Corp Control is called." });

            PreferenceAccessor statusPreferenceService = controlApplication.getStatusService();

            // Status "7" is written, and the dereg retry shown, only while the service is active;
            // an inactive service keeps its stored status.
            if (statusPreferenceService.isServiceActive()) {
                statusPreferenceService
                        .setServiceStatus("7");
                controlApplication.getProfileRepository().showDeregRetry();
                Logger3.info(TAG, new String[] { "Remove Corp Control: setting db status as de-activation in progress." });
            }
            ComplianceActionListener deviceActionListener = controlApplication
                    .getControlService();
            // The same listener is used again near the end to apply the admin actions, so
            // onRemoveControl runs before them.
            deviceActionListener.onRemoveControl();

            ChangeNotifier.removeAllHomeShortcuts();

            ChangeNotifier.clearBrandableFiles();

            Logger3.info(TAG, new String[] { "Informing remote control app on remove MDM Control" });

            Intent startRemoteControl = new Intent();
            startRemoteControl
                    .setAction("com.zalrenex.maas360.android.remoteControl.MDMremoved");
            // Setting both package and class makes this an explicit broadcast that only that
            // receiver can get; if that app is not installed, nothing receives it.
            startRemoteControl
                    .setComponent(new ComponentName(
                            "com.zalrenex.maas360.android.remoteControl",
                            "com.zalrenex.remotecontrol.receivers.StartRCIntentReceiver"));
            controlApplication.sendBroadcast(startRemoteControl);

            boolean deleteSecureEmailSuccess = false;
            SettingsExtension settings = ContainerContext.getInstance()
                    .getConfiguration().getSettingsExtension();
            // Secure email is deleted only for status values 1 or 3. When the email client is
            // null, deletion is scheduled as a command instead, and that still counts as success.
            if (settings.getStatus() == 1
                    || settings.getStatus() == 3) {

                Logger3.info(TAG, new String[] { "Deleting Secure Email." });
                // A policy entry with status 4 is added for the host before the delete is
                // attempted, whichever branch runs below.
                controlApplication.getAccountService().getPolicyItemRepository()
                        .add(new SettingsStatus("Enterprise DLP policy", settings.getHost(),
                                4));

                ExportRestrictionManager emailClient2 = ControlApplication.getInstance().getModuleCore().getSecureEmailClient();
                if (emailClient2 != null) {
                    Logger3.info(TAG, new String[] { "Deleting Secure Email now." });
                    emailClient2.deleteSecureEmail(true);
                    deleteSecureEmailSuccess = true;
                } else {
                    Logger3.info(TAG, new String[] { "Deleting Secure Email retry setting it for a minute." });
                    Bundle bundle = SecureEmailConfigBundles.buildEmailIdBundle();
                    SecureEmailConfigBundles.scheduleCommand(ControlAction.DELETE_SECURE_EMAIL
                            .toString(), bundle, true);
                    deleteSecureEmailSuccess = true;
                }
            }
            // Reached when the status is neither 1 nor 3; logging the delete note is the only step
            // taken then.
            if (!deleteSecureEmailSuccess) {
                Logger3.info(TAG, new String[] { "regular pim wipe missed, forcing pim wipe" });
                SecureEmailConfigBundles.logDeleteNote();
            }

            // The enrollment status goes out before the stored public key for that integration is
            // removed from the preference store.
            sendEnrollmentStatusToBox("UNENROLLED");
            controlApplication.getAccountService().getPreferenceStore().remove("boxForEMM.configuredPublicKey");

            Logger3.info(TAG, new String[] { "Sending a selective wipe command to docs" });
            // One status object, carrying the PIN-or-timebomb check and the DEACTIVATED_MAAS
            // reason, is serialized twice under the same key, once for the docs command and once
            // for the chat command.
            final MaaS360SelectiveWipeStatus status = new MaaS360SelectiveWipeStatus(true,
                    SelectiveWipeHelper.isPinOrTimebombWipe(), SelectiveWipeReasons.DEACTIVATED_MAAS);
            final Bundle bundle = new Bundle();
            bundle.putByteArray("selective_wipe_status_byte_array",
                    status.writeToString());
            AppCommandSender.sendDocsCommand("com.zalrenex.maas360.android.selectivewipe", bundle);
            
            Logger3.info(TAG, new String[] { "Sending a selective wipe command to chat" });
            final Bundle chatbundle = new Bundle();
            chatbundle.putByteArray("selective_wipe_status_byte_array",
                    status.writeToString());
            AppCommandSender.sendChatCommand("selective_wipe_status_change", chatbundle);
            
            // Local wipes follow the remote commands in a fixed order: legacy docs data, PIM data,
            // the secure database, then the image cache and the in-memory stores.
            SelectiveWipeHelper.wipeLegacyDocsData();

            SelectiveWipeHelper.wipePimData();

            SelectiveWipeHelper.wipeSecureDatabase();

            // Delete the cached Images on disk
            deleteImageCache();

            MultiValueStore.getInstance().clear();

            PersonaLocationTimeGate.getInstance().reset();

            DevicePolicies devPolicies = controlApplication
                    .getDeviceRegistry().getPrimaryState();
            // A null primary state skips admin enforcement entirely, and a policy with a null or
            // empty action list only logs.
            if (devPolicies != null) {
                Logger3.info(TAG, new String[] { "Remove MDM Control : Device Policies are not empty." });
                DeviceStatus deviceAdminPolicy = devPolicies
                        .getDeviceAdminPolicy();
                if (deviceAdminPolicy != null) {
                    List<DeviceAdminAction> oocActions = deviceAdminPolicy.disableDeviceAdminActions;
                    if (oocActions != null && oocActions.size() > 0) {
                        // The map stays null unless LOCK_DEVICE is among the actions. It then
                        // holds the configured passcode, and a null or empty
                        // disableDMDevicePasscode is stored as the empty string.
                        Map<DeviceAdminAction, Object> ooccActionParams = null;
                        if (oocActions.contains(DeviceAdminAction.LOCK_DEVICE)) {
                            String lockDevicePasscode = deviceAdminPolicy.disableDMDevicePasscode;
                            if (DeviceUtils.isNullOrEmpty(lockDevicePasscode)) {
                                lockDevicePasscode = "";
                            }
                            ooccActionParams = new HashMap<DeviceAdminAction, Object>();
                            ooccActionParams
                                    .put(DeviceAdminAction.LOCK_DEVICE,
                                            lockDevicePasscode);
                        }
                        Logger3.debug(TAG,
                                "Enforcing device disable action on the device.");
                        // The listener receives the action list, the parameter map (which may be
                        // null) and the removal origin flag.
                        deviceActionListener
                                .applyAdminActions(oocActions,
                                        ooccActionParams,
                                        removeFromBackend);
                    } else {
                        Logger3.info(TAG, new String[] { "No device admin ooc actions specified" });
                    }
                }
            } else {
                Logger3.info(TAG, new String[] { "Remove MDM Control : Device Policies are empty." });
            }

            PreferenceStore2 identityStore = controlApplication
                    .getAccountService().getPreferenceStore();
            // The data policy is revoked only while it is currently enforced.
            if (controlApplication.getDataPolicy().isEnforced()) {
                controlApplication.getDataPolicy().revoke();
            }
            // inform the lock service.
            Intent lockServiceUpdate = new Intent(controlApplication,
                    LockServiceIntentHandler.class);
            lockServiceUpdate.setAction("UPDATE_APP_LIST");
            // The lock service is told to refresh its app list, with LOCK_TYPE 0, before the
            // cleanup decision below.
            lockServiceUpdate.putExtra("LOCK_TYPE", 0);
            IntentLauncher.startServiceSafely(controlApplication,
                    lockServiceUpdate);

            Logger3.info(
                    TAG,
                    new String[] { "Remove MDM Control : updating app list for lock service as apps are being removed" });

            // Cleanup is skipped when ENFORCEWIPE_ON_DEREGISTRATION is set to 1.
            boolean platformPerformdsWipeOnRemoveMdmControl = false;
            if (identityStore
                    .getInt("ENFORCEWIPE_ON_DEREGISTRATION") == 1) {
                platformPerformdsWipeOnRemoveMdmControl = true;
            }

            if (!platformPerformdsWipeOnRemoveMdmControl) {
                Intent wipeDataIntent = new Intent(controlApplication,
                        ControlAgentIntentHandler.class);
                wipeDataIntent
                        .setAction("CLEANUP_ON_REMOVE_MDM_CONTROL");
                result = "COMPLETE";

                IntentLauncher.startServiceSafely(controlApplication,
                        wipeDataIntent);
            } else {
                // Only the cleanup path sets "COMPLETE"; with ENFORCEWIPE_ON_DEREGISTRATION at 1
                // the method reports "ERROR".
                result = "ERROR";
            }

        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
            result = "ERROR";
        }

        // Notify SDK based apps about the remove MDM control action.
        Logger3.info(TAG, new String[]{"Remove MDM Control : Sending broadcast to sdk based app about remove MDM control action."});
        // Runs after the try/catch, so SDK-based apps are notified whether or not the teardown
        // steps failed.
        controlApplication.sendBroadcast(BroadcastIntents.forEvent(Event.REMOVE_MDM_CONTROL));

        Logger3.info(TAG, new String[] { "End: Removing Corp Control" });
        
        // The broadcast queue is cleared last, after the SDK event has been sent.
        BroadcastQueue.getInstance().clear();
        return result;
    }

    /**
     * @param sendParams
     * @return result "COMPLETE" or "ERROR_PASSCODE_OOC". This method sets the
     *         password on the device
     */
    public static String resetPassword(String sendParams) {
        // The result changes from "COMPLETE" only when applyPasscodePolicy returns false. That
        // includes an exception inside it, because that method catches and returns false. A
        // missing newPassword param passes null on.
        String result = "COMPLETE";
        try {
            Map<String, String> params = parseParams(sendParams);
            String newPwd = params.get("newPassword");

            if (!applyPasscodePolicy(newPwd)) {
                result = "ERROR_PASSCODE_OOC";
                // The quality read here is only logged for diagnosis and does not change the
                // result.
                DevicePolicyStore passcodePolicy = controlApplication
                        .getBroadcaster();
                Logger3.warn(TAG, 
                        "Reset password doesn't match required criteria ");
                Logger3.warn(
                        TAG,
                        "Currnt Pwd Quality after setting:"
                                + passcodePolicy.getIntFor((String) null));
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), e);
        }
        return result;
    }

    public static void sendEnrollmentStatusToBox(String status)
    {
        // The real config intent, addressed by package and action, is wrapped in an extra of an
        // intent for BoxForEMMConfigUpdateActivity. That activity is started with NEW_TASK because
        // the caller is the application context.
        Intent configIntent = new Intent();
        configIntent.setPackage("com.box.emm.android");
        configIntent.setAction("com.emm.management_config_action");
        configIntent.putExtra("com.emm.intent.extra.ENROLLMENT_STATUS", status);
        Intent forwardingIntent = new Intent(ControlApplication.getInstance(), BoxForEMMConfigUpdateActivity.class);
        forwardingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        forwardingIntent.putExtra("com.emm.intent.extra.ENROLLMENT_STATUS", configIntent);
        // A missing activity is logged as a warning and swallowed; other exceptions reach the
        // caller, which for removeMdmControl is its teardown catch.
        try {
            controlApplication.startActivity(forwardingIntent);
            Logger3.info(TAG, "Box for EMM status updated to ", status);
        } catch (ActivityNotFoundException e) {
            Logger3.warn(TAG, e, "Box for EMM app not found");
        }
    }

    /**
     * @param newPwd
     *            This method sets the password on the device
     * @return true if the password was applied
     */
    static boolean applyPasscodePolicy(String newPwd) {
        // Returns false when the chosen component rejects the passcode or when any exception is
        // thrown.
        boolean result = false;
        try {
            if (DeviceUtils.isEnrollmentPending()) {
                result = controlApplication.getSyncScheduler().resetPassword(newPwd);
            } else if(DeviceUtils.isAppSetupDone()) {
               result = controlApplication.getDeviceAdminHelper().resetPassword(newPwd);
            } else {
                DevicePolicyStore passcodePolicy = controlApplication
                        .getBroadcaster();
                // RESET_PASSWORD_REQUIRE_ENTRY keeps other admins from changing the password again
                // until the user has entered it, and the lock follows only a successful reset.
                result = passcodePolicy.resetPassword(newPwd,
                        DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                if (result) {
                    // If passcode is applied successfully then also lock the
                    // device.
                    passcodePolicy.lockNow();
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), e);
        }
        return result;
    }

    /**
     * Method to execute the task for Wiping Device
     * 
     * @return result "COMPLETE" or "ERROR"
     */
    public static String wipeDevice() {
        Logger3.error(TAG, "Executing wipe");
        String result;
        // prepareForWipe runs before the try block, so an exception there reaches the caller
        // instead of producing "ERROR".
        controlApplication.getDeviceRegistry().prepareForWipe();
        try {
            if (DeviceUtils.isEnrollmentPending()) {
                controlApplication.getSyncScheduler().wipeDevice();
            } else if (DeviceUtils.isAppSetupDone()) {
                controlApplication.getDeviceAdminHelper().wipeDevice();
            } else {
                DevicePolicyStore passcodePolicy = controlApplication
                        .getBroadcaster();
                // Repeat the external storage wipe, pausing ten seconds
                // after each attempt.
                int maxWipeAttempts = 10;
                // The sdcardWipe feature decides whether external storage is wiped first; API
                // levels 11 and 12 (Honeycomb and Honeycomb MR1) are excluded below regardless of
                // the feature.
                boolean doSdcardWipe = controlApplication.getFeatureService()
                        .evaluateFeature("sdcardWipe");
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                if (sdkVersion == android.os.Build.VERSION_CODES.HONEYCOMB
                        || sdkVersion == android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    doSdcardWipe = false;
                    Logger3.info(TAG, new String[]{"Not doing sdcard wipe since it is not supported on android 3.1 and 3.0"});
                }
                if (doSdcardWipe) {          
                    // Each pass sleeps 10000 ms after its external wipe, so ten passes can block
                    // the calling thread for about 100 seconds. An interrupt only logs and moves
                    // to the next pass, while any other exception ends the loop early.
                    for (int i = 0; i < maxWipeAttempts; i++) {
                        try {
                            passcodePolicy
                                    .wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Logger3.info(TAG, new String[]{"Action enforcement thread interuppted while waiting for sd card wipe"});
                        } catch (Exception e) {
                            Logger3.error("EXCEPTION", e);
                            break;
                        }
                    }
                    // Flag 0 wipes the device's own data after the external passes; it runs
                    // whether the loop finished or broke early.
                    passcodePolicy.wipeData(0);
                } else {
                    passcodePolicy.wipeData(0);
                }
                
            }
            // "COMPLETE" here only means the wipe calls returned without throwing.
            result = "COMPLETE";
        } catch (Exception ex) {
            Logger3.error(TAG, ex);
            result = "ERROR";
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), ex);
        }
        return result;
    }

    /**
     * Turns param elements into a map from the name attribute to the text content; for example, a
     * param named appCRC with text 12 gives {appCRC=12}. A param without a name is stored under
     * "", a repeated name keeps the last value, and a parse error returns what was collected so
     * far. The returned map is never null.
     */
    public static Map<String, String> parseParams(String sendParams) {
        Map<String, String> params = new HashMap<String, String>();

        try {
            NodeList nlist = XmlDocumentBase.parseXML(sendParams).getElementsByTagName("param");
            for (int i = 0; i < nlist.getLength(); i++) {
                Node elem = nlist.item(i);

                NamedNodeMap attrs = elem.getAttributes();
                String paramValue = elem.getTextContent();
                Node paramNode = attrs.getNamedItem("name");

                String paramName = "";
                if (paramNode != null) {
                    paramName = paramNode.getTextContent();
                }

                // Save into the hashmap
                params.put(paramName, paramValue);
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
            Logger3.debug(TAG, new String[] { "Error parsing message data" });
        }

        return params;
    }

    /** Checks passcode compliance. Ensures only one thread is active
     *   at any one time.
     * 
     * @param newPassword password used in checking compliance
     */
    public static synchronized void checkPasscodeCompliance(final String newPassword) {
    	// The class-level lock makes concurrent compliance checks run one after another, and the
    	// boolean from applyPasscodePolicy is discarded.
    	try {
    		applyPasscodePolicy(newPassword);
    	} catch (Exception e) {
    		Logger3.error(TAG, e);
    		ErrorLogWriter.logThrowable(controlApplication.getAccountService().getErrorLog(), e);
    	}
    }

    /** Converts the string describing the log level to a value understood by Android.
     * 
     * @param logLevelStr string describing logLevel
     */
    public static synchronized int logLevelFromString(final String logLevelStr) {
        // Matching ignores case, so "warn" gives Log.WARN (5), while null, empty or unknown text
        // such as "TRACE" gives Log.DEBUG (3).
        int logLevel = Log.DEBUG; // default log level if logLevel is null or not recognized.
        if (!TextUtils.isEmpty(logLevelStr)) {
            if ("ASSERT".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.ASSERT;
            } else if ("ERROR".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.ERROR;
            } else if ("WARN".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.WARN;
            } else if ("INFO".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.INFO;
            } else if ("DEBUG".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.DEBUG;
            } else if ("VERBOSE".equalsIgnoreCase(logLevelStr)) {
                logLevel = Log.VERBOSE;
            }
        }
        return logLevel;
    }
    /** Updates the state of debug logging
     * 
     * @param enableDebugFlag enable the debug logging flag if passed,
     * else disable. */
    public static synchronized String setDebugLogging(final boolean enableDebugFlag) {
    	try {
            // Update the debug flag
            PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
            // writeLogsToFile is stored as 1 or 0 before refreshLoggingState runs, so the refresh
            // sees the new value; the method returns "COMPLETE" even if one of these steps throws.
            if (enableDebugFlag) {
                prefs.putInt("writeLogsToFile", 1);
            } else {
                prefs.putInt("writeLogsToFile", 0);
            }
            Logger3.info(TAG, new String[]{"Setting debug log state to " + enableDebugFlag});
            LogCollector.instance.refreshLoggingState();
            // The DEVICE_SECURITY_INFO_CHANGE event is broadcast only after the logging state has
            // been refreshed.
            controlApplication.sendBroadcast(BroadcastIntents.forEvent(Event.DEVICE_SECURITY_INFO_CHANGE));
        } catch (Exception e) {
            Logger3.error(TAG, e);
            ErrorLogWriter.logThrowable(controlApplication.getAccountService()
                    .getErrorLog(), e);
        }
    	return "COMPLETE";
    }

	/** 
	 * Parses the data obtained from an action, and starts the upload of logs.
	 * 
	 * @param actionData String data that specifies time ranges for the log upload to take place 
	 * @return returns "EXECUTING" if the upload of the logs is started, else it indicates the error.
	 */
	public static synchronized String uploadLogs(final String actionData) {
		String result = "EXECUTING";
		// Null or empty data is rejected before parsing, without logging.
		if (DeviceUtils.isNullOrEmpty(actionData)) {
			result = "Invalid action data";
			return result;
		}
		try {
			Map<String, String> params = parseParams(actionData);
			if (params != null) {
				UploadStatus status = LogCollector.instance.startLogCollection(ActionIntentHandler.class, params);

				// Only IN_PROGRESS changes the result; any other UploadStatus is reported as
				// "EXECUTING".
				if (status == UploadStatus.IN_PROGRESS) {
					result = "Upload logs already in progress";
				}
			} else {
				result = "Invalid action data";
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
			ErrorLogWriter.logThrowable(controlApplication.getAccountService().getErrorLog(), e);
			result = "ERROR";
		}
		return result;
	}

	/**
	 * This method removes App with the packageName provided in the action data.
	 *
	 * @param action Action object from AE
	 * @return result "ERROR", "STATUS_APP_REMOVAL_SCHEDULED" or "EXECUTING"
	 */
	 public static String removeApp(Action action) {
		 // Outcomes: an empty RemoveAppId gives "ERROR"; an eligible app is scheduled and gives
		 // "STATUS_APP_REMOVAL_SCHEDULED"; an ineligible one keeps "EXECUTING" after
		 // uninstallAppIfEligible has already sent its acknowledgement.
		 String result = "EXECUTING";
		 Map<String, String> params = parseParams(action.getData());
		 String packageName = params.get("RemoveAppId");
		 // A missing param becomes "" and surrounding whitespace is trimmed, so both a missing
		 // value and a blank one reach the empty check.
		 packageName = packageName == null ? "" : packageName.trim();
		 Logger3.debug(TAG, new String[]{"Executing Remove App for app with bundle id" , packageName});

		 if (TextUtils.isEmpty(packageName)) {
			 Logger3.error(TAG, "Package Name empty in Remove App Action Received");
			 result = "ERROR";
		 } else {
			 boolean appEligible = uninstallAppIfEligible(packageName, action);
			 if(appEligible) {
				 controlApplication.getClock().scheduleAppRemoval(packageName, action);
				 result = "STATUS_APP_REMOVAL_SCHEDULED";
			 }
		 }
		 return result;
	 }

	/**
	 * Checks in order that the package exists, is neither a system nor an updated system app, and
	 * is not this agent's own package; only then is it eligible.
	 */
	public static boolean uninstallAppIfEligible(String bundleId, Action action) {

		boolean isAppEligible = false;
		String errorMessage = null;

		try {
			// A null PackageInfo and a NameNotFoundException both map to the not-found message;
			// other exceptions are not caught here.
			PackageInfo packageInfo = controlApplication.getAccountProvider().requirePackageInfo(bundleId);
			if (packageInfo == null) {
				Logger3.warn(TAG, "Error while uninstalling Application. Application not found", bundleId);
				errorMessage = NOT_FOUND_MESSAGE;
			} else if (isUserApp(packageInfo.applicationInfo)) {
				if(bundleId.equals(ControlApplication.getInstance().getPackageName())) {
					Logger3.error(TAG, "Error while uninstalling Application. Agent uninstall not possible");
					errorMessage = UNINSTALL_MDM_MESSAGE;
				} else {
					Logger3.info(TAG, "Application found.", bundleId);
					isAppEligible = true;
				}
			} else {
				Logger3.warn(TAG, "Error while uninstalling Application. App is System App", bundleId);
				errorMessage = SYSTEM_APP_MESSAGE;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger3.error(TAG, "Error while uninstalling Application. Application not found", bundleId);
			errorMessage = NOT_FOUND_MESSAGE;
		}

		// Each ineligible app is acknowledged at once with status "COMPLETE" and the reason text,
		// so the action is closed without a removal being scheduled.
		if(!isAppEligible) {
			Intent sendAckActionIntent = new Intent(controlApplication, ActionIntentHandler.class);
			sendAckActionIntent.setAction("REMOVE_APP_ACKNOWLEDGE_INTENT");
			sendAckActionIntent.putExtra("EXTRA_ACTION_ID", action.getId());
			sendAckActionIntent.putExtra("EXTRA_ACTION_STATUS", "COMPLETE");
			sendAckActionIntent.putExtra("EXTRA_ACTION_MESSAGE", errorMessage);
			IntentLauncher.startServiceSafely(controlApplication, sendAckActionIntent);
		}

		return isAppEligible;
	}

	/**
	 * Both flags must be clear: a preinstalled app carries FLAG_SYSTEM, an updated preinstalled
	 * app carries FLAG_UPDATED_SYSTEM_APP, and either one makes this return false.
	 */
	public static boolean isUserApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

    /**
     * Clears the image loader's cache for the application instance; removeMdmControl calls it
     * during teardown.
     */
    public static void deleteImageCache() {
        Logger3.info(TAG,new String[]{"Deleting cached image Database."});
        ImageLoader.clearImageCache(ControlApplication.getInstance());
    }

}
