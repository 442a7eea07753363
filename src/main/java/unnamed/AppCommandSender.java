/*
 * Sends intents and commands from this control app to its companion apps: Docs, PIM, Browser, Chat
 * and Kiosk. Each broadcast method pins the intent to one companion package and broadcasts it. The
 * command methods first check that the target app is installed. They then read a key from the
 * account RecordStore, stored under the companion's package name, run encryptBundle on the extras
 * with it, and hand the bundle to DocsAppCommandService or ChatAppCommandService. Sends are either
 * fire-and-forget or blocking calls that return a Map. syncChatWorkplaceAccount builds on the
 * blocking chat call and decrypts the reply with the same stored key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.docs.DocsAppCommandService;
import com.zalrenex.maas360.android.securechat.ChatAppCommandService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.Map;

/**
 * Sends broadcasts and commands to the companion applications (Docs, PIM,
 * Browser, Chat and Kiosk).
 */
public class AppCommandSender {

	private static final String logTag = AppCommandSender.class.getSimpleName();

	/**
	 * setPackage changes the caller's intent, so after this call it stays targeted at the Docs
	 * package. That package is worked out from this app's own package name.
	 */
	public static void broadcastToDocsApp(Context ctx, Intent intent) {
		String actionName = intent.getAction();
		intent.setPackage(MaaS360AppUtils.getDocsPackage(ctx.getPackageName()));
		ctx.sendBroadcast(intent);
		Logger3.info(logTag, "Broadcast sent to Docs app for action ", actionName);
	}

	public static void broadcastToPimApp(Context ctx, Intent intent) {
		String actionName = intent.getAction();
		intent.setPackage(MaaS360AppUtils.getPimPackage(ctx.getPackageName()));
		ctx.sendBroadcast(intent);
		Logger3.info(logTag, "Broadcast sent to PIM app for action ", actionName);
	}

	public static void broadcastToBrowserApp(Context ctx, Intent intent) {
		String actionName = intent.getAction();
		intent.setPackage(MaaS360AppUtils.getSecureBrowserPackage(ctx.getPackageName()));
		ctx.sendBroadcast(intent);
		Logger3.info(logTag, "Broadcast sent to Browser app for action ", actionName);
	}

	public static void broadcastToChatApp(Context ctx, Intent intent) {
		String actionName = intent.getAction();
		intent.setPackage(MaaS360AppUtils.getSecureChatPackage(ctx.getPackageName()));
		ctx.sendBroadcast(intent);
		Logger3.info(logTag, "Broadcast sent to Chat app for action ", actionName);
	}

	public static void broadcastToKioskApp(Context ctx, Intent intent) {
		String actionName = intent.getAction();
		// Unlike the other companions, the Kiosk package does not depend on this app's package
		// name.
		intent.setPackage(MaaS360AppUtils.getKioskPackageName());
		ctx.sendBroadcast(intent);
		Logger3.info(logTag, "Broadcast sent to Kiosk app for action ", actionName);
	}

	/**
	 * The same Intent object goes to all four calls, and each call overwrites its package before
	 * sending, so afterwards it is left targeted at PIM. Kiosk is not included.
	 */
	public static void broadcastToAllApps(Context ctx, Intent intent) {
		broadcastToBrowserApp(ctx, intent);
		broadcastToChatApp(ctx, intent);
		broadcastToDocsApp(ctx, intent);
		broadcastToPimApp(ctx, intent);
	}

	/**
	 * Sends the command to docs application. The data in the bundle is
	 * encrypted using docs key, except for the revoke selective wipe command.
	 * 
	 * @param command
	 * @param extras
	 */
	public static void sendDocsCommand(String command, Bundle extras) {
		ControlApplication ctx = ControlApplication.getInstance();
		if (MaaS360AppUtils.isDocsInstalled(ctx, ctx.getPackageName())) {
			RecordStore recStore = ControlApplication.getInstance().getAccountService().getRecordStore();
			String docsControlPackageName = MaaS360AppUtils.getDocsPackage(ctx.getPackageName());
			// The key is looked up under the Docs package name and drives the branch below.
			String key = recStore.getRecord(docsControlPackageName);
			// With no stored key the requested command is not sent at all; only a dummy_call with
			// an empty Bundle goes out, and nothing here keeps the original command for later.
			if (TextUtils.isEmpty(key)) {
				// Sending a dummy command to docs just to wake it up.
				Logger3.info(logTag, "Sending a dummy call to wake up the docs app");
				String dummyCommand = "dummy_call";
				DocsAppCommandService.sendCommand(ctx, dummyCommand, new Bundle(), docsControlPackageName);
			} else {
				// revoke_selective_wipe is the one command sent without running encryptBundle; the
				// same extras object is passed on to sendCommand below.
				if (!"revoke_selective_wipe".equals(command)) {
					Logger3.info(logTag, "Encrypting the docs command bundle");
					DocsAppCommandService.encryptBundle(extras, key);
				}

				// Once the app is selectively wiped, only the selectivewipe command passes; others
				// are skipped without a log line. For example, isSelectiveWiped true with command
				// "si_changed" sends nothing.
				if (!ctx.isSelectiveWiped() || "com.zalrenex.maas360.android.selectivewipe".equals(command)) {
					Logger3.info(logTag, "Sending docs command: ", command);
					DocsAppCommandService.sendCommand(ctx, command, extras, docsControlPackageName);
				}
			}
		} else {
			Logger3.info(logTag, "Docs App not Installed. Command: ", command);
		}
	}

	public static Map<String, String> sendDocsCommandAndWait(String command, Bundle extras) {
		// Comparing the current Looper with the main Looper detects the UI thread, where this
		// blocking call is refused with IllegalStateException.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Logger3.error(logTag, "Someone tried to send a synchronous aidl call from the main thread");
			throw new IllegalStateException("You cannot call this method from the Main/UI thread");
		}
		// Stays null when Docs is not installed.
		Map<String, String> result = null;
		ControlApplication ctx = ControlApplication.getInstance();
		if (MaaS360AppUtils.isDocsInstalled(ctx, ctx.getPackageName())) {
			RecordStore recStore = ControlApplication.getInstance().getAccountService().getRecordStore();
			String packageName = MaaS360AppUtils.getDocsPackage(ctx.getPackageName());
			String key = recStore.getRecord(packageName);
			
			// Here an empty key just means the bundle is sent without running encryptBundle. There
			// is no dummy call, no revoke exception and no selective-wipe check.
			if (!TextUtils.isEmpty(key)) {
				DocsAppCommandService.encryptBundle(extras, key);
			}
			
			Logger3.info(logTag, "Sending docs command: ", command);

			result = new DocsAppCommandService().sendCommandForResult(ctx, command, extras, packageName);
		} else {
			Logger3.info(logTag, "Command, ", command, ", not sent as the docs app isn't installed");
		}
		return result;
	}

	/**
	 * Intent to send command to SecureChat application
	 * 
	 * @param command
	 * @param extras
	 */
	public static void sendChatCommand(String command, Bundle extras) {
		ControlApplication ctx = ControlApplication.getInstance();
		if (MaaS360AppUtils.isSecureChatInstalled(ctx, ctx.getPackageName())) {
			// For this command, CHAT_CONFIGURATION_STATUS is set to "2" only if the preference
			// already exists. This happens before the key check, so it occurs even when the
			// command itself is then replaced by a dummy call.
			if ("selective_wipe_status_change".equals(command)) {
				Logger3.info(logTag, "setting chat configuration status to delete in progress on selective wipe command");
				PreferenceStore2 prefStore = ctx.getAccountService().getPreferenceStore();
				if (prefStore.contains("CHAT_CONFIGURATION_STATUS")) {
					prefStore.putString("CHAT_CONFIGURATION_STATUS", Integer.toString(2));
				}
			}
			
			RecordStore recStore = ControlApplication.getInstance().getAccountService().getRecordStore();
			String chatControlPackageName = MaaS360AppUtils.getSecureChatPackage(ctx.getPackageName());
			String key = recStore.getRecord(chatControlPackageName);
			// The same rule as for Docs applies: no key means only a dummy_call is sent and the
			// real command is dropped.
			if (TextUtils.isEmpty(key)) {
				// Sending a dummy command to chat just to wake it up.
				Logger3.info(logTag, "Sending a dummy call to wake up the chat app");
				String dummyCommand = "dummy_call";
				ChatAppCommandService.sendCommand(ctx, dummyCommand, new Bundle(), chatControlPackageName);
			} else {
				if (!"revoke_selective_wipe".equals(command)) {
					Logger3.info(logTag, "Encrypting the chat command bundle");
					ChatAppCommandService.encryptBundle(extras, key);
				}
				
				// While selectively wiped, only selective_wipe_status_change is delivered; every
				// other command, revoke_selective_wipe included, is only logged.
				if (ctx.isSelectiveWiped() && !"selective_wipe_status_change".equals(command)) {
					Logger3.info(logTag, " App in selective wipe state, not sending command to chat");
				} else {
					Logger3.info(logTag, "Sending chat command");
					ChatAppCommandService.sendCommand(ctx, command, extras, chatControlPackageName);
				}
			}
		} else {
			Logger3.info(logTag, "Chat App not Installed. ");
		}
	}

	public static Map<String, String> sendChatCommandAndWait(String command, Bundle extras) {
		// The same main-thread guard as sendDocsCommandAndWait, since executeCommand blocks for a
		// result.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Logger3.error(logTag, "Someone tried to send a synchronous aidl call from the main thread");
			throw new IllegalStateException("This method cannot be called from the Main/UI thread");
		}
		Map<String, String> result = null;
		ControlApplication ctx = ControlApplication.getInstance();

		if (MaaS360AppUtils.isSecureChatInstalled(ctx, ctx.getPackageName())) {
			// Repeats the status update of sendChatCommand, without the log line.
			if ("selective_wipe_status_change".equals(command)) {
				PreferenceStore2 prefStore = ctx.getAccountService().getPreferenceStore();
				if (prefStore.contains("CHAT_CONFIGURATION_STATUS")) {
					prefStore.putString("CHAT_CONFIGURATION_STATUS", Integer.toString(2));
				}
			}
			RecordStore recStore = ControlApplication.getInstance().getAccountService().getRecordStore();
			String packageName = MaaS360AppUtils.getSecureChatPackage(ctx.getPackageName());
			String key = recStore.getRecord(packageName);

			if (!TextUtils.isEmpty(key)) {
				ChatAppCommandService.encryptBundle(extras, key);
			}

			Logger3.info(logTag, "Sending chat command");

			// Returns whatever executeCommand gives back; the result stays null when Chat is not
			// installed.
			result = new ChatAppCommandService().executeCommand(ctx, command, extras, packageName);
		} else {
			Logger3.info(logTag, "Command not sent as the chat app isn't installed");
		}
		return result;
	}

	/**
	 * Fetches the workplace account data from the chat app and stores it.
	 */
	public static void syncChatWorkplaceAccount() {
		WorkplaceAccountManager app_wpAccountManager = ContainerContext.getInstance().getAppHandler();
		// Nothing is fetched unless the workplace account manager reports itself valid for the
		// current status handler.
		if (!app_wpAccountManager.isValid(ContainerContext.getInstance().getStatusHandler())) {
			Logger3.info(logTag, " workplace account use is not enabled for chat, hence not fetching the data from chat");
			return;
		}
		Logger3.info(logTag, "Sending chat command WPAD");
		try {
			// This blocking call throws on the main thread; the catch below logs and swallows
			// that, so calling from the UI thread silently syncs nothing.
			Map<String, String> response = sendChatCommandAndWait("fetch_workplace_account_data", new Bundle());
			RecordStore recStore = ControlApplication.getInstance().getAccountService().getRecordStore();
			String packageName = MaaS360AppUtils.getSecureChatPackage(ControlApplication.getInstance().getPackageName());
			String key = recStore.getRecord(packageName);

			// The key is read again here, after the call, and used to decrypt the response map.
			boolean result = ChatAppCommandService.decryptMap(response, key);
			// The response is used only when decryptMap returns true, response is not null and
			// result_code equals "success".
			if (result && response != null && "success".equals(response.get("result_code"))) {
				// With no stored accounts, a new "AD" account is created, but only if both WPAN
				// and WPAP are non-empty. With existing accounts, only the password from WPAP is
				// updated and WPAN is ignored.
				if (!app_wpAccountManager.hasAccounts()) {
					String wpanUsername = response.get("WPAN");
					String pwd = response.get("WPAP");
					if (!TextUtils.isEmpty(wpanUsername) && !TextUtils.isEmpty(pwd)) {
						WorkplaceAccount workplaceAccount = new WorkplaceAccount("AD", wpanUsername);
						workplaceAccount.setPassword(pwd);
						app_wpAccountManager.addAccount(workplaceAccount);
					}
				} else {
					String pwd = response.get("WPAP");
					if (!TextUtils.isEmpty(pwd)) {
						app_wpAccountManager.updatePassword(pwd);
					}
				}
			} else {
				Logger3.info(logTag, "Error occured during sending chat command ");
			}
		} catch (Exception e) {
			Logger3.error(logTag, e, "Failed sending chat command ");
		}

	}

	/**
	 * Method to send the new SI to Chat app.
	 * 
	 * @param siValue
	 */
	public static void notifySiChanged(String siValue) {
		Bundle bundle = new Bundle();
		bundle.putString("SI", siValue);
		// Goes through sendChatCommand, so delivery is subject to the install check, the key check
		// and the selective-wipe check.
		sendChatCommand("si_changed", bundle);
	}

	/**
	 * Sends a command to SecureChat application to update the branded app
	 * name and branded app icon.
	 * 
	 * @param brandedAppName Branded name for SecureChat
	 * @param brandedAppIconChanged whether the branded logo of SecureChat changed
	 */
	public static void notifyChatBrandingChanged(String brandedAppName, boolean brandedAppIconChanged) {
		Bundle bundle = new Bundle();
		bundle.putString("chat_branded_app_name", brandedAppName);
		bundle.putBoolean("chat_branded_app_icon_changed", brandedAppIconChanged);
		// The icon flag only says whether the icon changed; no icon data is put in the bundle.
		sendChatCommand("chat_branding_data_changed", bundle);
	}

}
