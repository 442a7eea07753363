/*
 * Evaluates the device's active policy set into per-policy lists of out-of-compliance items and
 * applies or removes policy settings when the set changes, a selective wipe runs or a wipe is
 * revoked. It also drives email-configuration status, app risk-rating requests, UPN lookup and
 * malware notifications. Policy sets come from the PolicyManager singleton: getPrimaryState is the
 * active set and getSecondaryState the previous one, and most methods do nothing when the active
 * set is null. getParamsFromIntent builds the item map, then storeOocReasons and syncOocItems
 * persist it to a preference and to the out-of-compliance content provider, which getAllParams
 * reads back. Many hooks return null or do nothing here and can be overridden by a subclass.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsOutOfComplianceProvider;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TalratiaIntentHandler;
import com.zalrenex.maas360.android.control.ui.InstallAppActivity;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.application.DeviceSoftware;
import com.zalrenex.maas360.android.webservices.resources.v10.application.RiskRating;
import com.zalrenex.maas360.android.webservices.resources.v10.device.policies.AssignPolicyToDevice;
import com.zalrenex.maas360.android.webservices.resources.v10.device.policies.UPN;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;
import com.garravel.android.aidl.ServiceResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * Extends PendingRetryScheduler, whose putPendingIntent, removePendingIntent and scheduleRetry are
 * used for alarms, and implements every PolicyUiController callback, many of them as empty bodies.
 * syncOocItems, reconcilePolicies, performSelectiveWipe, updateStatus, setStatus, swapStates and
 * clearCache are synchronized on this instance, so they never interleave with each other. Because
 * the lock is reentrant, swapStates can call setStatus and performSelectiveWipe can call
 * reconcilePolicies while holding it. getSessionStore and dismissDialog lock on interned string
 * literals instead of on this instance.
 */
public class BasePolicyEvaluator extends PendingRetryScheduler implements PolicyUiController {
	static final String TAG = DeviceUtils.getSimpleClassName(BasePolicyEvaluator.class);
	/**
	 * Parsed policy configuration, loaded lazily by getSessionStore from an asset file. It is
	 * volatile so that a value published inside the lock is visible to threads that test it
	 * outside the lock. firewallParams returns null for as long as this is still null, so no
	 * firewall entry can appear before getSessionStore has loaded it.
	 */
	private volatile PolicyConfig policyConfig;
	/**
	 * Cached PII policy. getRequest parses it from stored entries on first use, and setRequest
	 * replaces it. Setting it to null makes the next getRequest parse it again and reset the
	 * control service's dirty flag.
	 */
	private volatile PiiPolicy piiPolicy;

	/**
	 * Rebuilds the out-of-compliance items that insertOocItem stored, grouped by the _key column,
	 * which holds a policy name or the fixed key "Device Admin". Rows are read in cursor order,
	 * and each key's list keeps that order. A null cursor or an empty table gives an empty map,
	 * never null, so callers can iterate the result without a check.
	 */
	@Override
	public Map<String, ArrayList<UIPolicyParam>> getAllParams() {
		Logger3.info(TAG, "Getting OOC Param Items");
		final Map<String, ArrayList<UIPolicyParam>> oocItemsData = new HashMap<String, ArrayList<UIPolicyParam>>();
		final Cursor cursor = ControlApplication.getInstance().getContentResolver().query(SettingsOutOfComplianceProvider.contentUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					UIPolicyParam oocData = new UIPolicyParam();
					final String key = cursor.getString(cursor.getColumnIndex("_key"));
					// The list for a key is created the first time the key appears and reused for
					// later rows. Two rows with key "Security Policy" therefore end up as one list
					// of two items under a single map entry.
					ArrayList<UIPolicyParam> oocDataList = oocItemsData.get(key);

					if (null == oocDataList) {
						oocDataList = new ArrayList<UIPolicyParam>();
						oocItemsData.put(key, oocDataList);
					}

					final String buttonType = cursor.getString(cursor.getColumnIndex("_buttontype"));
					final String details = cursor.getString(cursor.getColumnIndex("_details"));
					final String displaySummary = cursor.getString(cursor.getColumnIndex("_displaysummary"));
					final String displayText = cursor.getString(cursor.getColumnIndex("_displaytext"));
					final boolean inProgress = cursor.getInt(cursor.getColumnIndex("_inprogress")) != 0;
					final boolean installAlways = cursor.getInt(cursor.getColumnIndex("_installalways")) != 0;
					final String launchAction = cursor.getString(cursor.getColumnIndex("_launchaction"));
					final String launchType = cursor.getString(cursor.getColumnIndex("_launchtype"));
					final String priority = cursor.getString(cursor.getColumnIndex("_priority"));
					final String warningText = cursor.getString(cursor.getColumnIndex("_warningtext"));
					final String warningTitle = cursor.getString(cursor.getColumnIndex("_warningtitle"));
					final String intentKey = cursor.getString(cursor.getColumnIndex("_intentkey"));
					final String serialized = cursor.getString(cursor.getColumnIndex("_intentextra"));
					final String name = cursor.getString(cursor.getColumnIndex("_name"));

					// Enum valueOf throws IllegalArgumentException for an unknown name and
					// NullPointerException for null, and nothing here catches either. Every stored
					// row must therefore carry a valid button type and launch type, which
					// insertOocItem writes with toString.
					oocData.buttonType = ViolationType.valueOf(buttonType);
					// The details column holds one string, because joinDetails concatenates the
					// entries without a separator on insert. An item saved with details ["a", "b"]
					// therefore comes back as the one-element list ["ab"].
					oocData.details = new ArrayList<String>();
					oocData.details.add(details);
					oocData.displaySummary = displaySummary;
					oocData.displayText = displayText;
					oocData.inProgress = inProgress;
					oocData.installAlways = installAlways;
					oocData.launchAction = launchAction;
					oocData.launchType = ComponentType.valueOf(launchType);
					oocData.name = name;
					// A null intent-key column maps back to a null intentKey, matching the null
					// that insertOocItem writes for items without an action. This keeps the
					// null-key delete branch in syncOocItems working for rows read here.
					oocData.intentKey = intentKey == null ? null : ComplianceAction.valueOf(intentKey);
					oocData.intentExtra = Base64Serializer.deserializeMap(serialized);
					// insertOocItem stores the priority as text with Integer.toString, and it is
					// parsed back here. A non-numeric value would throw NumberFormatException out
					// of this method and leave the cursor open.
					oocData.priority = Integer.parseInt(priority);
					oocData.warningText = warningText;
					oocData.warningTitle = warningTitle;
					oocDataList.add(oocData);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return oocItemsData;
	}

	/**
	 * Returns a map from policy name to its out-of-compliance items and adds a name only when its
	 * list is non-null and non-empty. The intent is passed on only to the device feature checks.
	 * Enrollment state decides the branch before any name is tested. While enrollment is pending,
	 * only "Android Work Policy" is evaluated, through the sync scheduler. Once app setup is done,
	 * that policy only activates the container kiosk and nothing is collected. Otherwise each
	 * known policy name has its own evaluator. A null active set returns an empty map and leaves
	 * the stored items untouched.
	 */
	@Override
	public Map<String, ArrayList<UIPolicyParam>> getParamsFromIntent(final Intent intent) {
		final DevicePolicies activeSet = getPrimaryState();
		final Map<String, ArrayList<UIPolicyParam>> map = new HashMap<String, ArrayList<UIPolicyParam>>();
		Logger3.info(TAG, "Evaluate And Get OOC Item for " + activeSet);
		if (activeSet != null) {
			for (PolicyBundle policy : activeSet.getPolicies()) {
				if (EnrollmentHelper.isEnrollmentPending()) {
					if ("Android Work Policy".equals(policy.getName())) {
						// applyPolicies on the sync scheduler returns the items for this policy,
						// and they are stored under the policy's own name like those of the other
						// branches.
						final ArrayList<UIPolicyParam> appList = application.getSyncScheduler().applyPolicies();
						if (appList != null && appList.size() > 0) {
							map.put(policy.getName(), appList);
						}
					}
				} else if (EnrollmentHelper.isAppSetupDone()) {
					if ("Android Work Policy".equals(policy.getName())) {
						ControlApplication.getInstance().getContainerPolicy().onKioskActivated();
					}
				} else if (policy.getName().equals("Security Policy")) {
					final ArrayList<UIPolicyParam> list = getSecurityParams(activeSet.getSecurityPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("Device Feature Policy")) {
					final ArrayList<UIPolicyParam> list = getDeviceFeatureParams(activeSet.getDeviceFeaturePolicy(), intent);
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("Bluetooth Policy")) {
					final ArrayList<UIPolicyParam> list = getBluetoothParams(activeSet.getBluetoothPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("Browser Policy")) {
					final ArrayList<UIPolicyParam> list = getBrowserParams(activeSet.getBrowserPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("Firewall Policy")) {
					final ArrayList<UIPolicyParam> list = firewallParams(activeSet.getFirewallPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("App Policy")) {
					final ArrayList<UIPolicyParam> list = getAppPolicyParams(activeSet.getAppPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (policy.getName().equals("Android MDM Talratia Policy")) {
					final ArrayList<UIPolicyParam> list = getTalratiaParams(activeSet.getAndroidMdmTalratiaPolicy());
					if (list != null && list.size() > 0) {
						map.put(policy.getName(), list);
					}
				} else if (!EnrollmentHelper.isEnrollmentPending() && policy.getName().equals("Device Admin Policy")) {
					// The watchdog admin is reconciled only when the actual admin state of the
					// owner component differs from what the policy wants. If the policy wants the
					// admin and it is inactive, one ENABLE item is built, and buildIntent turns
					// its ADD_WATCHDOG_DEVICE_MANAGER key into the add-device-admin screen for the
					// owner component. If the policy does not want the admin but it is active, the
					// admin is removed directly and no item is added.
					final DeviceStatus dmPolicy = activeSet.getDeviceAdminPolicy();
					final ComponentName secComponent = application.getBroadcaster().getOwner();
					final DeviceAdminManager broadcaster = (DeviceAdminManager)application.getBroadcaster();
					if(broadcaster.isAdmin(secComponent) != dmPolicy.enableWatchDogDeviceAdmin){
						if(dmPolicy.enableWatchDogDeviceAdmin){
							final UIPolicyParam watchDogParams = new UIPolicyParam();
							final String watchDogMessage = String.format(ControlApplication.getInstance().getString(R.string.enable_maas360_utilities), 
									ControlApplication.getInstance().getString(R.string.app_name));
							watchDogParams.displayText = watchDogMessage;
							watchDogParams.buttonType = ViolationType.ENABLE;
							watchDogParams.intentKey = ComplianceAction.ADD_WATCHDOG_DEVICE_MANAGER;
							Logger3.info(TAG, "OOC - Maas360 needs to be a device admin, prompting user to add it as a device admin.");
							final ArrayList<UIPolicyParam> dmParams = new ArrayList<UIPolicyParam>();
							dmParams.add(watchDogParams);
							map.put(policy.getName(), dmParams);
						}else{
							broadcaster.removeAdmin(secComponent);
						}
					}
					// Additional admin permission items go under the fixed key "Device Admin", not
					// under the policy name. The map can therefore hold both a "Device Admin
					// Policy" entry and a separate "Device Admin" entry.
					if(dmPolicy != null && dmPolicy.promptDMPermissions){
						final ArrayList<UIPolicyParam> additionalAdminPermParams = getAdditionalAdminParams();
						if(additionalAdminPermParams != null){
							map.put("Device Admin", additionalAdminPermParams);
						}
					}
				}
			}
			// The reasons preference is written before the provider table is synced, and both come
			// from the same map. That same map is returned to the caller, so its contents always
			// match what was just stored.
			storeOocReasons(map);
			syncOocItems(map);
		}
		return map;
	}


	/**
	 * Returns null, not an empty list, until getSessionStore has loaded policyConfig, so the
	 * caller adds no firewall entry in that state. Once the config is loaded it returns a list
	 * that stays empty unless createFirewallParam is overridden to return an item.
	 */
	private ArrayList<UIPolicyParam> firewallParams(FirewallPolicy2 p) {
		ArrayList<UIPolicyParam> params = null;
		if (policyConfig == null) { return null; }
		params = new ArrayList<UIPolicyParam>();
		UIPolicyParam firewallParam = createFirewallParam(p);
		if (firewallParam != null) {
			params.add(firewallParam);
		}

		return params;
	}

	/**
	 * Returns null here, so this class never reports a firewall item.
	 */
	public UIPolicyParam createFirewallParam(FirewallPolicy2 p) {
		return null;
	}

	/**
	 * Store all the OOC items
	 * <ul>
	 * <li>Delete all oocItems which have been resolved
	 * </ul>
	 * @param ooc The user viewable OOC items in the current state
	 */
	protected synchronized void syncOocItems(Map<String, ArrayList<UIPolicyParam>> ooc) {
		// Builds a set of (key, item) pairs from the new map and then walks the stored rows. A
		// stored row that matches a pair is removed from the set, because it is already stored. A
		// stored row with no match is collected as resolved and deleted afterwards. The pairs
		// still in the set at the end are new and are inserted. Pair compares both elements, so a
		// stored row matches a new item only if UIPolicyParam's equals and hashCode treat a param
		// that holds just intentKey, displayText and displaySummary as equal to the full item.
		Set<String> oocKeys = ooc.keySet();
		final ContentResolver resolver = application.getContentResolver();
		Set<Pair<String, UIPolicyParam>> oocItems = new HashSet<Pair<String, UIPolicyParam>>();

		for (String key : oocKeys) {
			for (UIPolicyParam oocParam : ooc.get(key)) {
				oocItems.add(new Pair<String, UIPolicyParam>(key, oocParam));
			}
		}

		Cursor cursor = null;
		try {
			cursor = resolver.query(SettingsOutOfComplianceProvider.contentUri, null, null, null, null);
			if (cursor != null) {
				// Stored rows that match nothing in the new map. These items are no longer out of
				// compliance and are deleted below.
				Set<Pair<String, UIPolicyParam>> oocOldItems = new HashSet<Pair<String, UIPolicyParam>>();
				if (cursor.moveToFirst()) {
					do {
						final String key = cursor.getString(cursor.getColumnIndex("_key"));
						final String oocItem = cursor.getString(cursor.getColumnIndex("_displaytext"));
						final String displaySummary = cursor.getString(cursor.getColumnIndex("_displaysummary"));
						final String intentKey = cursor.getString(cursor.getColumnIndex("_intentkey"));

						UIPolicyParam param = new UIPolicyParam();
						param.intentKey = intentKey == null ? null : ComplianceAction.valueOf(intentKey);
						param.displayText = oocItem;
						param.displaySummary = displaySummary;

						Pair<String, UIPolicyParam> keyValue = new Pair<String, UIPolicyParam>(key, param);
						// Example: stored rows are ("Security Policy", A) and ("Bluetooth Policy",
						// B), and the new map is {"Security Policy": [A, C]}. Row A is removed
						// from the set and stays stored. Row B goes to oocOldItems and is deleted.
						// C is still in the set after the scan and is inserted by the final loop.
						if (oocItems.contains(keyValue)) {
							oocItems.remove(keyValue);
						} else {
							oocOldItems.add(keyValue);
						}
					} while (cursor.moveToNext());
				}
				for (Pair<String, UIPolicyParam> keyValue : oocOldItems) {
					// The delete needs its own where-clause for a null intent key, because SQL "=
					// ?" never matches NULL and "is null" is required. The argument array has
					// three or four entries, one for each placeholder of the clause chosen.
					final boolean noIntentKey = keyValue.second.intentKey == null;
					String[] args = noIntentKey
							? new String[] {keyValue.first, keyValue.second.displayText, keyValue.second.displaySummary}
							: new String[] {keyValue.first, keyValue.second.displayText, keyValue.second.intentKey.toString(), keyValue.second.displaySummary};
					Logger3.info(TAG, "OOC Item resolved: ", keyValue.first, ":", keyValue.second.displayText);
					resolver.delete(SettingsOutOfComplianceProvider.contentUri, noIntentKey
							? "_key = ? and _displaytext = ? and _intentkey is null and _displaysummary = ?"
							: "_key = ? and _displaytext = ? and _intentkey = ? and _displaysummary = ?", args);
				}
			}
		} catch (Exception e) {
			// A failed query or delete is only logged. The cursor is closed in finally, and the
			// insert loop below still runs with whatever the set holds at that point.
			Logger3.warn(TAG, e, "Exception fetching OOC items");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// This loop walks the map rather than the set itself. New items are therefore inserted in
		// map key order and, within a key, in list order.
		for (String key : oocKeys) {
			for (UIPolicyParam param : ooc.get(key)) {
				Pair<String, UIPolicyParam> newKeyValue = new Pair<String, UIPolicyParam>(key, param);
				if (oocItems.contains(newKeyValue)) {
					Logger3.info(TAG, "OOC Item newly identified: ", newKeyValue.first, ":", newKeyValue.second.displayText);
					insertOocItem(resolver, param, key);
				}
			}
		}
	}

	/**
	 * Writes every field of the item as one row under the given key. buildType and launchType must
	 * be non-null because toString is called on them, and details must be non-null for
	 * joinDetails. The booleans are put as Boolean values, and getAllParams reads those columns
	 * with getInt and treats any non-zero value as true.
	 */
	private void insertOocItem(ContentResolver resolver, UIPolicyParam param, String key) {
		ContentValues values = new ContentValues();
		values.put("_key", key);
		values.put("_buttontype", param.buttonType.toString());
		values.put("_details", joinDetails(param.details));
		values.put("_displaysummary", param.displaySummary);
		values.put("_displaytext", param.displayText);
		values.put("_inprogress", Boolean.valueOf(param.inProgress));
		values.put("_installalways", Boolean.valueOf(param.installAlways));
		values.put("_launchaction", param.launchAction);
		values.put("_launchtype", param.launchType.toString());
		values.put("_name", param.name);
		values.put("_intentkey", param.intentKey == null ? null : param.intentKey.toString());
		values.put("_intentextra", Base64Serializer.serializeMap(param.intentExtra));
		values.put("_priority", Integer.toString(param.priority));
		values.put("_warningtext", param.warningText);
		values.put("_warningtitle", param.warningTitle);
		Logger3.info(TAG, "Inserting UI for OOC item: ", param.displayText);
		resolver.insert(SettingsOutOfComplianceProvider.contentUri, values);
	}
	/**
	 * Concatenates the entries with no separator, so ["a", "b"] becomes "ab" and an empty list
	 * becomes "". getAllParams cannot split the result again.
	 */
	private String joinDetails(List<String> actions) {
		final StringBuilder builder = new StringBuilder();
		for (String action : actions) {
			builder.append(action);
		}
		return builder.toString();
	}

	/**
	 * Writes each item's display text followed by a comma to the OOC_REASONS_STR_LIST preference,
	 * in map iteration order. For items "X" and "Y" the stored value is "X,Y,". A null or empty
	 * map stores the empty string, which overwrites any earlier reasons.
	 */
	public void storeOocReasons(Map<String, ArrayList<UIPolicyParam>> ooc){

		final StringBuilder oocReasonStrList = new StringBuilder();
		if(ooc != null && ooc.size() > 0){
			for(final List<UIPolicyParam> params : ooc.values()){
				for(final UIPolicyParam param : params){
					oocReasonStrList.append(param.displayText).append(",");
				}
			}
		}
		final ManagerProvider accountService = application.getAccountService();
		accountService.getPreferenceStore().updateString("OOC_REASONS_STR_LIST", oocReasonStrList.toString());
	}
	
	/**
	 * Returns null for a null policy. Otherwise it returns a list, possibly empty, in the fixed
	 * order passcode item, encryption items, unusedPasscodeParam, keyguard item.
	 * getPasscodeParamWithDefaults may change the passed policy in place, and the encryption and
	 * keyguard calls then read the changed object.
	 */
	public ArrayList<UIPolicyParam> getSecurityParams(DevicePasscodePolicy policy) {
		ArrayList<UIPolicyParam> params = null;
		if (policy == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();

		UIPolicyParam passcodeParam =  getPasscodeParamWithDefaults(policy);
		if(passcodeParam != null){
			params.add(passcodeParam);
		}
		ArrayList<UIPolicyParam> encryptionParams = getEncryptionParams(policy);
		if(encryptionParams != null) {
			params.addAll(encryptionParams);
		}
		UIPolicyParam unusedParam =  unusedPasscodeParam(policy);
		if(unusedParam != null){
			params.add(unusedParam);
		}
		UIPolicyParam keyguardParam =  getKeyguardFeaturesParam(policy);
		if(keyguardParam != null) {
			params.add(keyguardParam);
		}
		return params;
	}

	/**
	 * Returns null for a null policy. Otherwise it collects the eight create*Param hooks in order
	 * and keeps the non-null results. Every hook returns null in this class, so the list is empty
	 * unless an override supplies items.
	 */
	public ArrayList<UIPolicyParam> getBluetoothParams(BluetoothPolicy bluetoothPolicy) {
		ArrayList<UIPolicyParam> params = null;
		if (bluetoothPolicy == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();

		UIPolicyParam discoverableParam = createDiscoverableParam(bluetoothPolicy);
		if(discoverableParam != null){
			params.add(discoverableParam);
		}

		UIPolicyParam pairingModeParam = createPairingParam(bluetoothPolicy);
		if(pairingModeParam !=  null){
			params.add(pairingModeParam);
		}

		UIPolicyParam hspParam = createHspParam(bluetoothPolicy);
		if(hspParam != null){
			params.add(hspParam);
		}

		UIPolicyParam hfpParam = createHfpParam(bluetoothPolicy);
		if(hfpParam != null){
			params.add(hfpParam);
		}

		UIPolicyParam a2dpParam = createA2dpParam(bluetoothPolicy);
		if(a2dpParam != null){
			params.add(a2dpParam);
		}

		UIPolicyParam worksWithAudiParam = createOutgoingCallsParam(bluetoothPolicy);
		if(worksWithAudiParam != null){
			params.add(worksWithAudiParam);
		}

		UIPolicyParam fileTransferParam = createDataTransferParam(bluetoothPolicy);
		if(fileTransferParam != null){
			params.add(fileTransferParam);
		}

		UIPolicyParam workWitOtherParam = createDesktopConnectivityParam(bluetoothPolicy);
		if(workWitOtherParam != null){
			params.add(workWitOtherParam);
		}

		return params;
	}

	/**
	 * Returns null for a null config. Otherwise it returns a list holding the result of
	 * createBrowserParam, which returns null here, so the list is empty unless that method is
	 * overridden.
	 */
	public ArrayList<UIPolicyParam> getBrowserParams(BrowserConfig browserConfig) {
		ArrayList<UIPolicyParam> params = null;
		if (browserConfig == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();
		UIPolicyParam param = createBrowserParam(browserConfig);
		if (param != null) {
			params.add(param);
		}
		return params;
	}

	public UIPolicyParam createBrowserParam(BrowserConfig browserConfig) {
		return null;
	}

	/**
	 * Runs every feature check in a fixed order and keeps the non-null results, so the order of
	 * items in the returned list follows the order of the calls. Unlike the other group builders,
	 * this method has no null guard. The policy must not be null, because the first check already
	 * calls a method on it.
	 */
	public ArrayList<UIPolicyParam> getDeviceFeatureParams(DeviceFeaturePolicy deviceFeatPolicy, Intent intent) {
		ArrayList<UIPolicyParam> params= new ArrayList<UIPolicyParam>();
		UIPolicyParam usbParam = checkUsbMassStorageParam(deviceFeatPolicy, intent);
		if(usbParam != null){
			params.add(usbParam);
		}

		UIPolicyParam unknownParam = unusedParamB(deviceFeatPolicy);
		if (unknownParam != null) {
			params.add(unknownParam);
		}

		UIPolicyParam unusedParam = unusedParamC(deviceFeatPolicy);
		if (unusedParam != null) {
			params.add(unusedParam);
		}

		UIPolicyParam cameraParam = checkCameraParam(deviceFeatPolicy, intent);
		if (cameraParam != null) {
			params.add(cameraParam);
		}

		UIPolicyParam mockLocationParam = checkMockLocationParam(deviceFeatPolicy);
		if (mockLocationParam != null) {
			params.add(mockLocationParam);
		}

		UIPolicyParam automaticRestoreParam = checkAutomaticRestoreParam(deviceFeatPolicy);
		if (automaticRestoreParam != null) {
			params.add(automaticRestoreParam);
		}

		UIPolicyParam backgroundDataSyncParam = checkBackgroundDataSyncParam(deviceFeatPolicy);
		if (backgroundDataSyncParam != null) {
			params.add(backgroundDataSyncParam);
		}

		UIPolicyParam enableDataBackupParam = checkBackupDataParam(deviceFeatPolicy);
		if (enableDataBackupParam != null) {
			params.add(enableDataBackupParam);
		}

		UIPolicyParam allowDataNetworkParam = checkDataNetworkParam(deviceFeatPolicy);
		if (allowDataNetworkParam != null) {
			params.add(allowDataNetworkParam);
		}

		UIPolicyParam enableDataRoamingParam = checkDataRoamingParam(deviceFeatPolicy);
		if (enableDataRoamingParam != null) {
			params.add(enableDataRoamingParam);
		}

		UIPolicyParam enableMobileApParam = checkMobileApParam(deviceFeatPolicy);
		if (enableMobileApParam != null) {
			params.add(enableMobileApParam);
		}

		UIPolicyParam enableNfcParam = checkNfcParam(deviceFeatPolicy);
		if (enableNfcParam != null) {
			params.add(enableNfcParam);
		}

		UIPolicyParam unknownSourcesParam = checkUnknownSourcesParam(deviceFeatPolicy);
		if (unknownSourcesParam != null) {
			params.add(unknownSourcesParam);
		}

		UIPolicyParam ownerInfoParam = checkOwnerInfoParam(deviceFeatPolicy);
		if (ownerInfoParam != null) {
			params.add(ownerInfoParam);
		}

		UIPolicyParam disallowTextOnlockScrnParam = checkTextOnLockScreenParam(deviceFeatPolicy);
		if (disallowTextOnlockScrnParam != null) {
			params.add(disallowTextOnlockScrnParam);
		}

		UIPolicyParam allowUsbTetheringParam = checkUsbTetheringParam(deviceFeatPolicy);
		if (allowUsbTetheringParam != null) {
			params.add(allowUsbTetheringParam);
		}

		UIPolicyParam enableGpsLocationParam = checkGpsLocationParam(deviceFeatPolicy);
		if (enableGpsLocationParam != null) {
			params.add(enableGpsLocationParam);
		}

		UIPolicyParam enableSensorAidingParam = checkSensorAidingParam(deviceFeatPolicy);
		if (enableSensorAidingParam != null) {
			params.add(enableSensorAidingParam);
		}

		UIPolicyParam enableWirelessLocationParam = checkWirelessLocationParam(deviceFeatPolicy);
		if (enableWirelessLocationParam != null) {
			params.add(enableWirelessLocationParam);
		}

		UIPolicyParam smsParam = checkSmsParam(deviceFeatPolicy);
		if (smsParam != null) {
			params.add(smsParam);
		}

		UIPolicyParam showPwdParam = checkShowPasswordParam(deviceFeatPolicy);
		if (showPwdParam != null) {
			params.add(showPwdParam);
		}

		UIPolicyParam autoTimeParam = checkAutoTimeParam(deviceFeatPolicy);
		if (autoTimeParam != null) {
			params.add(autoTimeParam);
		}

		UIPolicyParam unicodeParamZ = unusedParamA(deviceFeatPolicy);
		if(unicodeParamZ != null){
			params.add(unicodeParamZ);
		}
		UIPolicyParam unicodeParamD = unusedParamD(deviceFeatPolicy);
		if(unicodeParamD != null){
			params.add(unicodeParamD);
		}
		UIPolicyParam unicodeParamE = unusedParamE(deviceFeatPolicy);
		if(unicodeParamE != null){
			params.add(unicodeParamE);
		}
		UIPolicyParam unicodeParamF = unusedParamF(deviceFeatPolicy);
		if(unicodeParamF != null){
			params.add(unicodeParamF);
		}
		UIPolicyParam unicodeParamG = unusedParamG(deviceFeatPolicy);
		if(unicodeParamG != null){
			params.add(unicodeParamG);
		}
		UIPolicyParam unicodeParamH = unusedParamH(deviceFeatPolicy);
		if(unicodeParamH != null){
			params.add(unicodeParamH);
		}
		UIPolicyParam unicodeParamI = unusedParamI(deviceFeatPolicy);
		if(unicodeParamI != null){
			params.add(unicodeParamI);
		}
		UIPolicyParam unicodeParamJ = unusedParamJ(deviceFeatPolicy);
		if(unicodeParamJ != null){
			params.add(unicodeParamJ);
		}
		UIPolicyParam unicodeParamS = unusedParamS(deviceFeatPolicy);
		if(unicodeParamS != null){
			params.add(unicodeParamS);
		}
		UIPolicyParam unicodeParamU = getWifiStateParam(deviceFeatPolicy);
		if(unicodeParamU != null){
			params.add(unicodeParamU);
		}
		UIPolicyParam unicodeParamQ = unusedParamQ(deviceFeatPolicy);
		if(unicodeParamQ != null){
			params.add(unicodeParamQ);
		}
		UIPolicyParam unicodeParamP = unusedParamP(deviceFeatPolicy);
		if(unicodeParamP != null){
			params.add(unicodeParamP);
		}
		UIPolicyParam unicodeParamO = unusedParamO(deviceFeatPolicy);
		if(unicodeParamO != null){
			params.add(unicodeParamO);
		}
		UIPolicyParam unicodeParamN = unusedParamN(deviceFeatPolicy);
		if(unicodeParamN != null){
			params.add(unicodeParamN);
		}
		UIPolicyParam unicodeParamM = unusedParamM(deviceFeatPolicy);
		if(unicodeParamM != null){
			params.add(unicodeParamM);
		}
		UIPolicyParam unicodeParamL = unusedParamL(deviceFeatPolicy);
		if(unicodeParamL != null){
			params.add(unicodeParamL);
		}
		UIPolicyParam unicodeParamK = unusedParamK(deviceFeatPolicy);
		if(unicodeParamK != null){
			params.add(unicodeParamK);
		}
		UIPolicyParam unicodeParamJ2 = unusedParamJ2(deviceFeatPolicy);
		if(unicodeParamJ2 != null){
			params.add(unicodeParamJ2);
		}
		UIPolicyParam packageVerifierParam = checkPackageVerifierParam(deviceFeatPolicy);
		if(packageVerifierParam != null){
			params.add(packageVerifierParam);
		}
		UIPolicyParam unicodeParamP2 = checkPersistentServiceParam(deviceFeatPolicy);
		if(unicodeParamP2 != null){
			params.add(unicodeParamP2);
		}
		UIPolicyParam unicodeParamI2 = unusedParamI2(deviceFeatPolicy);
		if(unicodeParamI2 != null){
			params.add(unicodeParamI2);
		}
		
		// Master sync, Bluetooth and wake-lock handling run after all item checks and add nothing
		// to the returned list. Any change they make takes effect only after the items have been
		// collected.
		applyMasterSyncSetting(deviceFeatPolicy);

		checkBluetoothSetting(deviceFeatPolicy);
		
		manageWakeLockSetting(deviceFeatPolicy);
		return params;
	}

	/**
	 * Returns one REENABLE item when the ADDITONAL_DEVICE_ADMIN_PERMISSIONS preference asks for it
	 * and the handler component is not an active admin. In every other case it returns null, and
	 * the caller then adds no "Device Admin" entry. The item's ADD_SECONADARY_DEVICE_MANAGER key
	 * makes buildIntent request admin rights for the handler component, not the owner.
	 */
	public ArrayList<UIPolicyParam> getAdditionalAdminParams(){
		final ManagerProvider accountService = application.getAccountService();
		final PreferenceStore2 prefStore = accountService.getPreferenceStore();
		String dpcActiveSyncPrefs = prefStore.getString("ADDITONAL_DEVICE_ADMIN_PERMISSIONS");
		// The same key is read twice: as a string, which must be non-empty, and as an int, which
		// must equal 1. Both conditions must hold for the admin check to run.
		if(TextUtils.isEmpty(dpcActiveSyncPrefs) || prefStore.getInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS") != 1) {
			Logger3.info(TAG, "additional device permissions not required : " + dpcActiveSyncPrefs);
			return null;
		}
		Logger3.info(TAG, "additional device permission required");
		final ComponentName secondaryComponentName = application.getBroadcaster().getHandler();
		Logger3.info(TAG, "secondary component Name is " + secondaryComponentName);
		final boolean isAdditionalAdminActive = 
				((DeviceAdminManager) application.getBroadcaster()).isAdmin(secondaryComponentName);
		Logger3.info(TAG, "Secondary component active status " + isAdditionalAdminActive);
		if(!isAdditionalAdminActive){
			Logger3.info(TAG, "OOC - Maas360 needs to be a reenabled as device admin, " +
					"prompting user to re enabling it as a device admin.");
			final UIPolicyParam watchDogParams = new UIPolicyParam();
			final String watchDogMessage = String.format(ControlApplication.getInstance().getString(R.string.reenable_maas360_deviceadmin), 
					ControlApplication.getInstance().getString(R.string.app_name));
			watchDogParams.displayText = watchDogMessage;
			watchDogParams.buttonType = ViolationType.REENABLE;
			watchDogParams.intentKey = ComplianceAction.ADD_SECONADARY_DEVICE_MANAGER;
			final ArrayList<UIPolicyParam> oocItems = new ArrayList<UIPolicyParam>();
			oocItems.add(watchDogParams);
			return oocItems;
		}
		return null;
	}
	/**
	 * Forwards to the policy without a null check. getSecurityParams has already returned when the
	 * policy is null.
	 */
	public ArrayList<UIPolicyParam> getEncryptionParams(DevicePasscodePolicy policy){
		return policy.getEncryptionParams();
	}

	/**
	 * Returns null here, so getSecurityParams adds nothing in its place.
	 */
	public UIPolicyParam unusedPasscodeParam(DevicePasscodePolicy policy) {
		return null;
	}

	/**
	 * On API levels above JELLY_BEAN_MR1, a passcode is forced into the passed policy before its
	 * item is built. This happens when the active set's Wi-Fi policy has a root certificate
	 * profile or a certificate template, the keyguard is not secure, and the policy does not
	 * already enforce a passcode. The change is made to the policy object itself, so later readers
	 * of the active set see it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public UIPolicyParam getPasscodeParamWithDefaults(DevicePasscodePolicy policy) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DevicePolicies policySet = getPrimaryState();
			if (policySet != null) {
				WifiProfiles wifiPolicy = policySet.getWifiProfilePolicy();
				// Certificate based Wi-Fi needs a secure lock screen, so force a passcode when none is set
				if (wifiPolicy != null && (wifiPolicy.hasRootCertProfile() || wifiPolicy.isCertTemplateConfigured())
						&& !((KeyguardManager) ControlApplication.getInstance().getSystemService("keyguard")).isKeyguardSecure()
						&& !policy.enforcePasscodePolicy) {
					policy.enforcePasscodePolicy = true;
					// Only a quality below PASSWORD_QUALITY_SOMETHING is raised. Example: quality
					// PASSWORD_QUALITY_UNSPECIFIED (0) with minimum length 0 becomes the
					// "Alpha-numeric" quality with length 4. A policy already at
					// PASSWORD_QUALITY_NUMERIC keeps its quality and length and only gets
					// enforcePasscodePolicy set.
					if (policy.passwordQuality < DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
						policy.passwordQuality = DevicePasscodePolicy.toPasswordQuality("Alpha-numeric");
						if (policy.minPasswordLength < 4) {
							policy.minPasswordLength = 4;
						}
					}
				}
			}
		}
		return policy.getPasscodeParam(application);
	}
	/**
	 * Returns whatever applyKeyguardFeatures returns. The caller adds it only when it is non-null.
	 */
	public UIPolicyParam getKeyguardFeaturesParam(DevicePasscodePolicy policy){
		return policy.applyKeyguardFeatures();
	}

	/**
	 * The eight Bluetooth hooks below all return null in this class, so getBluetoothParams always
	 * returns an empty list unless they are overridden.
	 */
	public UIPolicyParam createDiscoverableParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createPairingParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createHspParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createHfpParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createA2dpParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createOutgoingCallsParam(BluetoothPolicy policy) {
		return null;
	}

	public UIPolicyParam createDataTransferParam(BluetoothPolicy policy) {
		return null;
	}	

	public UIPolicyParam createDesktopConnectivityParam(BluetoothPolicy policy) {
		return null;
	}

	/**
	 * Each public check*Param wrapper forwards to the matching DeviceFeaturePolicy method and
	 * returns its item or null. One check can be overridden without touching
	 * getDeviceFeatureParams. The USB mass storage and camera checks also receive the intent given
	 * to getParamsFromIntent.
	 */
	public UIPolicyParam checkUsbMassStorageParam(DeviceFeaturePolicy policy,Intent intent) {
		return policy.checkUsbMassStorage(intent);
	}

	/**
	 * unusedParamB and unusedParamC return null here, so getDeviceFeatureParams adds nothing at
	 * their positions.
	 */
	public UIPolicyParam unusedParamB(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamC(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam checkCameraParam(DeviceFeaturePolicy policy,Intent intent) {
		return policy.checkCamera(intent);
	}

	public UIPolicyParam checkMockLocationParam(DeviceFeaturePolicy policy) {
		return policy.checkMockLocation();
	}

	public UIPolicyParam checkAutomaticRestoreParam(DeviceFeaturePolicy policy) {
		return policy.checkAutomaticRestore();
	}

	public UIPolicyParam checkBackgroundDataSyncParam(DeviceFeaturePolicy policy) {
		return policy.checkBackgroundDataSync();
	}

	public UIPolicyParam checkBackupDataParam(DeviceFeaturePolicy policy) {
		return policy.checkBackupData();
	}

	public UIPolicyParam checkDataNetworkParam(DeviceFeaturePolicy policy) {
		return policy.checkDataNetwork();
	}

	public UIPolicyParam checkDataRoamingParam(DeviceFeaturePolicy policy) {
		return policy.checkDataRoaming();
	}

	public UIPolicyParam checkMobileApParam(DeviceFeaturePolicy policy) {
		return policy.checkMobileAp();
	}

	public UIPolicyParam checkOwnerInfoParam(DeviceFeaturePolicy policy) {
		return policy.checkOwnerInfo();
	}

	public UIPolicyParam checkUnknownSourcesParam(DeviceFeaturePolicy policy) {
		return policy.checkUnknownSources();
	}

	public UIPolicyParam checkNfcParam(DeviceFeaturePolicy policy) {
		return policy.checkNfc();
	}

	public UIPolicyParam checkTextOnLockScreenParam(DeviceFeaturePolicy policy) {
		return policy.checkTextOnLockScreen();
	}

	public UIPolicyParam checkUsbTetheringParam(DeviceFeaturePolicy policy) {
		return policy.checkUsbTethering();
	}

	public UIPolicyParam checkGpsLocationParam(DeviceFeaturePolicy policy) {
		return policy.checkGpsLocation();
	}

	public UIPolicyParam checkSensorAidingParam(DeviceFeaturePolicy policy) {
		return policy.checkSensorAiding();
	}

	public UIPolicyParam checkWirelessLocationParam(DeviceFeaturePolicy policy) {
		return policy.checkWirelessLocation();
	}

	public UIPolicyParam checkSmsParam(DeviceFeaturePolicy policy) {
		// SMS and MMS can only be restricted through a vendor SDK, so the plain evaluator reports nothing.
		return null;
	}

	public UIPolicyParam checkShowPasswordParam(DeviceFeaturePolicy policy) {
		return policy.checkShowPassword();
	}

	public UIPolicyParam checkAutoTimeParam(DeviceFeaturePolicy policy) {
		return policy.checkAutoTime();
	}

	/**
	 * applyMasterSyncSetting, checkBluetoothSetting and manageWakeLockSetting return nothing.
	 * getDeviceFeatureParams calls them only after every item check.
	 */
	public void applyMasterSyncSetting(DeviceFeaturePolicy policy){
		policy.applyMasterSync();
	}

	public void checkBluetoothSetting(DeviceFeaturePolicy policy) {
		policy.checkBluetooth();
	}

	public UIPolicyParam checkPackageVerifierParam(DeviceFeaturePolicy policy) {
		return policy.checkPackageVerifier();
	}

	public UIPolicyParam checkPersistentServiceParam(DeviceFeaturePolicy policy) {
		return policy.checkPersistentService();
	}

	public void manageWakeLockSetting(DeviceFeaturePolicy policy) {
		policy.manageWakeLock();
	}

	/**
	 * No null guard here. getParamsFromIntent passes the active set's app policy whenever "App
	 * Policy" is listed, so a listed policy must be present in the active set.
	 */
	public ArrayList<UIPolicyParam> getAppPolicyParams(RestrictedAppPolicy policy) {
		return policy.getActionablePolicyParams();
	}

	/**
	 * No null guard here either. The policy for "Android MDM Talratia Policy" must be present
	 * whenever that name is listed.
	 */
	public ArrayList<UIPolicyParam> getTalratiaParams(TalratiaPolicy talratiaPolicy) {
		return talratiaPolicy.collectMalwareItems();
	}

	/**
	 * Runs the selective wipe and then sends a local broadcast. A PIN or time-bomb wipe sends the
	 * shutdown intent; otherwise the launch intent is sent unless the first shared user is still
	 * pending. The method returns "COMPLETE", or "ERROR" if any step throws. A throw inside
	 * performSelectiveWipe skips both the broadcasts and the alarm cleanup.
	 */
	@Override
	public String getLabel() {
		try {
			String statusLabel = "COMPLETE";
			performSelectiveWipe();
			if (SelectiveWipeHelper.isPinOrTimebombWipe()) {
				final Intent shutdownIntent = new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT");
				BroadcastHelper.getLocalBroadcaster(application).sendBroadcast(shutdownIntent);
			} else {
				if (!EnrollmentHelper.isPendingFirstSharedUser()) {
					Logger3.debug(TAG, "Sending MaaS360 Launch intent broadcast");
					final Intent mdmLaunchIntent = new Intent("com.zalrenex.maas360.MAAS360_LAUNCH_INTENT");
					BroadcastHelper.getLocalBroadcaster(application).sendBroadcast(mdmLaunchIntent);
				}
			}
			// The two pending alarms are cancelled only when the stored ComplianceStatus is 0 and
			// kiosk is active, and in addition either the license is inactive with a wipe reason
			// other than ADMIN_ACTION, or the wipe reason is not MDM_OOC. Because && binds tighter
			// than ||, the MDM_OOC test alone is enough once the first two conditions hold.
			int complianceStatus = application.getAccountService().getPreferenceStore().getInt("ComplianceStatus");
			SelectiveWipeReasons selectiveWipeReason = SelectiveWipeHelper.getWipeReason();
			if (complianceStatus == 0 && application.getControlService().isKioskActive() && 
					(!application.getProfileProvider().getLicense().isActive() && selectiveWipeReason != SelectiveWipeReasons.ADMIN_ACTION
							|| selectiveWipeReason != SelectiveWipeReasons.MDM_OOC)) {
				removePendingIntent("ENFORCE_OOC_TIMEOUT_INTENT");
				removePendingIntent("SHOW_POLICY_ENFORCEMENT_UI_INTENT");
			}
			return statusLabel;
		} catch (Exception e) {
			Logger3.error(TAG,  e);
			return "ERROR";
		}
	}

	/**
	 * Applies or removes the named policies of the active policy set.
	 * @param policyNames The policy names to reconcile
	 * @param applyPolicy true to apply the policies, false to remove them
	 */
	public synchronized void reconcilePolicies(List<String> policyNames, boolean applyPolicy) {
		// Names not handled below are ignored, and a null active set does nothing. The names come
		// from the caller, but every policy object is looked up in the active set.
		// swapStatesInternal passes the previous set's names, so a name is handled only if the
		// active set or, in some branches, the previous set has a matching policy. With
		// applyPolicy true most branches remove leftovers, such as stale Wi-Fi profiles, deleted
		// VPN profiles or changed APNs. With false they remove or query what the policy set up.
		final DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			for (String policyName : policyNames) {
				if (policyName.equals("Wifi Profile Policy")) {
					WifiProfiles policy = activeSet.getWifiProfilePolicy();
					if (policy != null) {
						if (applyPolicy) {
							policy.removeStaleProfiles();
						} else {
							policy.removeAllProfiles();
						}
					}
					
				} else if (policyName.equals("Proxy Policy")) {
					// A proxy policy is only removed, never re-applied here. removeProxySettings,
					// reached through setStatus(2), applies it.
					ProxySettings policy = activeSet.getProxyPolicy();
					if(policy != null && !applyPolicy) {
						policy.remove();
					}
				} else if (policyName.equals("Exchange Active Sync")) {
					ExchangeConfig policy = activeSet.getExchangeActiveSyncPolicy();
					if (policy != null) {
						if (!applyPolicy){ 
							policy.queryEmailAccount();
						} else {
							policy.applyPolicyChanges();
						}
					} else if (applyPolicy) {
						DevicePolicies oldSet = getSecondaryState();
						if (oldSet != null) {
							ExchangeConfig oldPolicy = oldSet.getExchangeActiveSyncPolicy();
							if (oldPolicy != null) {
								oldPolicy.queryEmailAccount();
							}
						}
					}
				} else if (policyName.equals("Generic Email Policy")) {
					GenericEmailPolicy policy = activeSet.getGenericEmailPolicy();
					if (policy != null) {
						if (!applyPolicy){ 
							policy.clear();
						} else {
							policy.enforce(false);
						}
					} else if (applyPolicy) {
						DevicePolicies oldSet = getSecondaryState();
						if (oldSet != null) {
							GenericEmailPolicy oldPolicy = oldSet.getGenericEmailPolicy();
							if (oldPolicy != null) {
								oldPolicy.clear();
							}
						}
					}
				} else if (policyName.equals("Enterprise DLP policy")) {
					DlpPolicy policy = activeSet.getDlpPolicy();
					if (policy != null) {
						if (!applyPolicy) {
							policy.clearSecureEmail();
						} else {
							policy.removeStaleSecureEmail();
						}
					}
				} else if (policyName.equals("VPN Profiles")) {
					VpnPolicy2 policy = activeSet.getVpnPolicy();
					if (policy != null) {
						if (!applyPolicy) {
							policy.removeProfiles();
						} else {
							policy.deleteRemovedProfiles();
						}
					} else if (applyPolicy) {
						DevicePolicies oldSet = getSecondaryState();
						if (oldSet != null) {
							VpnPolicy2 oldPolicy = oldSet.getVpnPolicy();
							if (oldPolicy != null) {
								oldPolicy.removeProfiles();
							}
						}
					}
				} else if (policyName.equals("APN Policy")) {
					ApnEnforcer policy = activeSet.getApnPolicy();
					if (policy != null) {
						if (!applyPolicy){ 
							policy.deleteAllApns();
						} else {
							policy.deleteChangedApns();
						}
					}
				} else if (policyName.equals("Bookmark Settings")) {
					// Applying clears the previous set's bookmarks even when the active set has
					// bookmarks of its own, while removing clears the active set's bookmarks. The
					// new bookmarks are not applied here; setBookmarks does that through
					// setStatus(6).
					final BookmarkSettings policy = activeSet.getBookmarkSettings();
					if (applyPolicy) {
						final DevicePolicies oldSet = getSecondaryState();
						if (oldSet != null) {
							final BookmarkSettings oldSetting = oldSet.getBookmarkSettings();
							if (oldSetting != null) {
								oldSetting.clearBookmarkSettings();
							}
						}
					} else {
						if(policy != null){
							policy.clearBookmarkSettings();
						}
					}
				}else if (policyName.equals("Wallpapers")) {
					final WallpaperPolicy policy = activeSet.getWallpaperPolicy();
					if (policy != null) {
						if (applyPolicy) {
							policy.reconcileWallpaper();
						} else {
							policy.resetWallpaper();
						}
					}
				} else if (policyName.equals("Lockscreen Policy")) {
					// The lockscreen branch calls clearKioskState, which is empty in this class,
					// for both values of applyPolicy.
					clearKioskState();
				} else if (policyName.equals("KNOX ActiveSync")) {
					KnoxEmailPolicy policy = activeSet.getKnoxActiveSyncPolicy();
					if (policy != null) {
						if (applyPolicy){ 
							policy.removeOldEmailConfiguration();
						}
					} else if (applyPolicy) {
						DevicePolicies oldSet = getSecondaryState();
						if (oldSet != null) {
							KnoxEmailPolicy oldPolicy = oldSet.getKnoxActiveSyncPolicy();
							if (oldPolicy != null) {
								oldPolicy.removeOldEmailConfiguration();
							}
						}
					}
				} else if ("Android Work Policy".equals(policyName)) {
					// The two paths are mirrored. Applying enables Android Work first and then
					// resumes the status listener; removing pauses the listener first and then
					// disables Android Work.
					final StatusListener statusListener = application.getAlertService();
					if (applyPolicy) {
						enableAndroidWork();
						statusListener.resume();
					} else {
						statusListener.pause();
						disableAndroidWork();
					}
				}
			}
		}
	}

	/**
	 * Clears the sync scheduler's policies only while enrollment is pending. In any other state it
	 * does nothing.
	 */
	private void disableAndroidWork() {
		final ControlApplication controlApplication  = ControlApplication.getInstance();
		if (EnrollmentHelper.isEnrollmentPending()) {
			final ProvisioningListener syncScheduler = controlApplication.getSyncScheduler(); 
			syncScheduler.clearPolicies();
		}
	}

	/**
	 * Uses the same enrollment tests as getParamsFromIntent. While enrollment is pending, policies
	 * are applied through the sync scheduler. Once app setup is done, the container kiosk is
	 * activated instead.
	 */
	private void enableAndroidWork() {
		final ControlApplication controlApplication  = ControlApplication.getInstance();
		if (EnrollmentHelper.isEnrollmentPending()) {
			final ProvisioningListener syncScheduler = controlApplication.getSyncScheduler();
			syncScheduler.applyPolicies();
		} else if (EnrollmentHelper.isAppSetupDone()) {
			controlApplication.getContainerPolicy().onKioskActivated();
		}
	}

	/**
	 * Order matters here. If a previous set exists, resetPolicyChanges first reconciles it with
	 * apply true, which can also remove the watchdog admin. Every enabled policy of the active set
	 * is then reconciled with false, and PolicySettingsEnforced is set to "false". swapStates and
	 * describeState later set that preference back to "true". Secure email, the docs marker,
	 * notification channels and the disabled items are handled next, and the wipe service, the
	 * compliance intents and kiosk activation come last.
	 */
	public synchronized void performSelectiveWipe() {
		if (getSecondaryState() != null) {
			resetPolicyChanges();
		}

		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			reconcilePolicies(activeSet.getEnabledPolicyNames(), false);
			application.getAccountService().getPreferenceStore().updateString("PolicySettingsEnforced", "false");
		}

		AppSettings settings = ContainerContext.getInstance().getStatusHandler();
		// When the copy-paste settings name a policy, a SettingsStatus record for "Enterprise DLP
		// policy" is cached and the default secure email account is deleted. The deletion is done
		// directly if the email module is loaded, or through a scheduled DELETE_SECURE_EMAIL
		// command otherwise. With no policy name, only a note is logged.
		if (settings.getCopyPasteSettings().getPolicyName() != null) {			
			application.getAccountService().getRecordCache().add(
					new SettingsStatus("Enterprise DLP policy", settings.getCopyPasteSettings().getPolicyName(), 4));

			ExportRestrictionManager emailManager = application.getModuleCore().getSecureEmail();
			if (emailManager != null) {
				emailManager.deleteDefaultEmailAccount(false);
			} else {
				final Bundle args = SecureEmailConfigBundles.buildEmailIdBundle();
				SecureEmailConfigBundles.scheduleCommand(ControlAction.DELETE_SECURE_EMAIL.toString(), args, true);
			}
		} else {
			Logger3.info(TAG, "Regular email wipe missed, will try force wipe");
			SecureEmailConfigBundles.logDeleteNote();
		}

		refreshDocMarkers();
		AppCatalogUtils.setupNotificationChannels(application);
		ChangeNotifier.disableAll();

		// The wipe service is started only after local policy state has been cleared, and kiosk
		// activation is the very last step.
		final Intent intent = new Intent(application, DeviceManagerIntentHandler.class);
		intent.setAction("SELECTIVE_WIPE_INTENT");
		IntentLauncher.startServiceSafely(application, intent);

		PolicyCompliance.sendSecurityComplianceIntent();
		PolicyCompliance.sendHardwareInventoryIntent();
		
		application.getContainerPolicy().onKioskActivated();
	}

	/**
	 * Removes the stored document marker so that it is loaded again.
	 */
	private void refreshDocMarkers() {
		Logger3.info(TAG, "Refreshing Doc Markers on Selective Wipe.");
		ManagerProvider accountService = ControlApplication.getInstance().getAccountService();
		PreferenceStore2 prefStore = accountService.getPreferenceStore();
		prefStore.removeKey("docs.marker");
	}

	/**
	 * Re-applies one setting by id and passes evicted through: it becomes the locked flag for
	 * wallpaper and bookmarks and the blocked flag for generic email. Id 11 reaches
	 * configureSecureEmail even without an active set; every other id needs one. Id 4 takes the
	 * first matching VPN case in order: an uninstalled profile of the first client type prompts an
	 * install, and otherwise the active profiles are removed when a profile's client is supported
	 * or installed. Unlisted ids do nothing.
	 */
	@Override
	public synchronized void updateStatus(int settingId, boolean evicted) {
		if (settingId == 11) {
			configureSecureEmail(evicted);
		}
		if (getPrimaryState() != null) {
			if (settingId == 7) {
				setWallpaper(evicted);
			} else if (settingId == 6) {
				setBookmarks(evicted);
			} else if (settingId == 9) {
				if (!PolicyCompliance.isEmailCredentialsRequired()) {
					configureGenericEmail(evicted);
				}
			} else if (settingId == 4) {
				if (VpnPolicy2.hasUninstalledProfileOfType(VpnType.CISCO_ANYCONNECT)) {
					VpnClientDetector.promptAnyConnectInstall();
				} else if (VpnPolicy2.hasProfileOfType(VpnType.CISCO_ANYCONNECT) && VpnClientDetector.isAnyConnectSupported()) {
					getPrimaryState().getVpnPolicy().removeProfiles();
				} else if (VpnPolicy2.hasProfileOfType(VpnType.ARUBA_VIA)) {
					if (VpnClientDetector.isArubaViaSupported()){
						getPrimaryState().getVpnPolicy().removeProfiles();
					}
				} else if (VpnPolicy2.hasProfileOfType(VpnType.F5_EDGE_CLIENT) && VpnClientDetector.isF5EdgeInstalled()) {
					getPrimaryState().getVpnPolicy().removeProfiles();
				}
			}
		}
	}

	/**
	 * Applies one setting by id without the eviction flag. swapStates calls it with ids 1, 2, 5,
	 * 6, 7, 17 and 18 for the matching enabled policies. Ids 1 and 9 are skipped while credentials
	 * are still required. Example: id 7 calls setWallpaper(false). A null active set or an
	 * unlisted id does nothing.
	 */
	@Override
	public synchronized void setStatus(int settingId) {
		if (getPrimaryState() != null) {
			if (settingId == 1) {
				if (!PolicyCompliance.isWifiCredentialsRequired()) {
					removeWifiProfiles();
				}
			}else if (settingId == 2) {
				removeProxySettings();
			} else if (settingId == 9) {
				if (!PolicyCompliance.isGenericEmailCredentialsRequired()) {
					configureGenericEmail(false);
				}
			} else if (settingId == 5) {
				removeApnSettings();
			} else if (settingId == 6) {
				setBookmarks(false);
			} else if (settingId == 7) {
				setWallpaper(false);
			} else if (settingId == 10) {
				registerKioskObserver();
			} else if (settingId == 11) {
				configureSecureEmail(false);
			} else if (settingId == 15) {
				setKioskMode(false);
			} else if(settingId == 17){
				reconnect();
			} else if (settingId == 18) {
				final PolicyQueueManager manager = PolicyQueueManager.getInstance();
				manager.evaluateDpcActiveSync();
			}
		}
	}

	/**
	 * Calls configureAllProfiles on the active set's Wi-Fi policy. The active set must not be
	 * null; setStatus and describeState check it before calling.
	 */
	public void removeWifiProfiles() {  
		DevicePolicies activeSet = getPrimaryState();
		WifiProfiles wifiPolicy = activeSet.getWifiProfilePolicy();
		if (wifiPolicy != null) {
			wifiPolicy.configureAllProfiles();
		}
	}
	
	/**
	 * Calls enforce on the active set's proxy policy. As with the other helpers, the active set
	 * must not be null.
	 */
	public void removeProxySettings() {
		final DevicePolicies activeSet = getPrimaryState();
		final ProxySettings proxyPolicy = activeSet.getProxyPolicy();
		if(proxyPolicy != null) {
			proxyPolicy.enforce();
		}
	}
	
	/**
	 * Reconfigures email through the active set's ExchangeConfig policy, and does nothing when
	 * either the set or the policy is absent.
	 */
	@Override
	public void cleanup() {
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			ExchangeConfig exchangeActiveSyncPolicy = activeSet.getExchangeActiveSyncPolicy();
			if (exchangeActiveSyncPolicy != null) { 
				exchangeActiveSyncPolicy.configureEmail();
			}
		}
	}

	/**
	 * Passes isBlocked straight to GenericEmailPolicy.enforce. reconcilePolicies instead calls
	 * enforce(false) directly when applying.
	 */
	@Override
	public void configureGenericEmail(boolean isBlocked) {
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			GenericEmailPolicy policy = activeSet.getGenericEmailPolicy();
			if (policy != null) {
				policy.enforce(isBlocked);
			}
		}
	}

	/**
	 * The pending email retry is always cancelled first. The method then stops when secure email
	 * is disabled for the account or the device is selectively wiped. With the email module
	 * loaded, exactly one path runs. Evicted wipes the data and reapplies policies. An app that is
	 * not installed gets the install activity with identifier 4. An installed app that is not
	 * configured gets the credentials activity. Otherwise nothing happens. FLAG_ACTIVITY_NEW_TASK
	 * is needed because the activities are started from the application context rather than from
	 * an activity.
	 */
	public void configureSecureEmail(boolean evicted) {
		final DeviceState profileRegistry = ControlApplication.getInstance().getProfileProvider();
		final AccountPolicy accountSetting = profileRegistry.getAccountInfo();
		new EmailRetryScheduler().cancelRetrySchedule(getControlApplication());
		if (!accountSetting.isSecureEmailEnabled()) {
			Logger3.info(TAG, "Secure Email not enabled for device");
			return;
		}
		if (ControlApplication.getInstance().isSelectiveWiped()) {
			Logger3.info(TAG,"Cannot configure email since selective wipe is enforced");
			return;
		}
		ExportRestrictionManager emailHandler = ControlApplication.getInstance().getModuleCore().getSecureEmail();
		if (emailHandler != null) {
			Logger3.info(TAG, "Configuring Secure Email Setting");
			final ControlApplication controlApplication = ControlApplication.getInstance();
			final SettingsExtension restrictionSettings = ControlApplication.getInstance().getProfileProvider().getRestrictionSettings();
			String email_perm = restrictionSettings.getEmailAddress();
			if (evicted) {
				Logger3.info(TAG, "Secure email Reset is set. So deleting Secure Email before reconfiguring");
				controlApplication.getAccountService().getRecordCache().add(
						new SettingsStatus("Enterprise DLP policy", email_perm, 4));
				SelectiveWipeHelper.wipePimData();
				emailHandler.applyPolicies();
			} else if (!MaaS360AppUtils.isPimInstalled(controlApplication, controlApplication.getPackageName())) {
				Logger3.info(TAG, "MaaS360 PIM app Not installed. Prompting the User. ");
				Intent intent = new Intent(controlApplication, InstallAppActivity.class);
				intent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 4);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				controlApplication.startActivity(intent);
			} else if (!controlApplication.getProfileProvider().getRestrictionSettings().isSecureEmailConfigured()){
				Logger3.info(TAG, "Start secure email credentials activity.");
				Intent intent = SecureEmailHelper.newIntent(controlApplication);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				controlApplication.startActivity(intent);
			} else {
				Logger3.info(TAG, "Secure email already configured, so no need to launch creds activity.");
			}
		}
	}

	/**
	 * Calls enforce on the active set's APN policy, which must come from a non-null active set.
	 */
	public void removeApnSettings() {
		DevicePolicies activeSet = getPrimaryState();
		ApnEnforcer policy = activeSet.getApnPolicy();
		if (policy != null) {
			policy.enforce();
		}
	}
	/**
	 * locked is passed to the bookmark policy. setStatus passes false and describeState passes
	 * true.
	 */
	@Override
	public void setBookmarks(boolean locked) {
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			BookmarkSettings policy = activeSet.getBookmarkSettings();
			if (policy != null) {
				policy.evaluateAndSetBookmarkProfiles(locked);
			}
		}
	}

	/**
	 * locked is passed to the wallpaper policy, with the same callers and values as setBookmarks.
	 */
	@Override
	public void setWallpaper(boolean locked) {
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			WallpaperPolicy policy = activeSet.getWallpaperPolicy();
			if (policy != null) {
				policy.applyWallpaper(locked);
			}
		}
	}

	/**
	 * reconnect, clearKioskState and applyPasswordLockDelay are empty here. setStatus(17) and the
	 * lockscreen branches of reconcilePolicies and describeState therefore have no effect in this
	 * class.
	 */
	@Override
	public void reconnect() { }

	@Override
	public void clearKioskState() { }

	@Override
	public void applyPasswordLockDelay(DevicePasscodePolicy met) { }

	public void prepareView() {
	}

	/**
	 * Always registers the container receivers. When the platform package is installed and the
	 * account's advanced-management flag is set, it also observes the
	 * enabled-accessibility-services setting. Observer callbacks run on the main looper through
	 * the Handler given to KioskModeObserver.
	 */
	@Override
	public void registerKioskObserver() {
		application.getContainerPolicy().registerReceivers();

		if (application.isAndroidPlatformInstalled()
				&& ContainerContext.getInstance().getStatusHandler().getAccountInfo().isLenovoAdvancedManagementEnabled()) {
			Logger3.info(TAG, "Lenovo kiosk mode supported, registering for enabled accessibility services db changed.");
			application.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false,
					new KioskModeObserver(this, new Handler(application.getMainLooper())));
		}
	}

	/**
	 * With a previous set, its enabled names are reconciled with apply true, and the watchdog
	 * admin is removed when the previous set's device admin policy enabled it and the new set's
	 * does not. A null previous set does nothing, and a null new set or a null admin policy on
	 * either side skips the admin step.
	 */
	public void swapStatesInternal(DevicePolicies oldSet, DevicePolicies newSet) {
		if (oldSet != null) {
			this.reconcilePolicies(oldSet.getEnabledPolicyNames(), true); 
			DeviceStatus oldDevicePolicy = oldSet.getDeviceAdminPolicy();
			if (newSet != null) {
				DeviceStatus newDevicePolicy = newSet.getDeviceAdminPolicy();
				if (oldDevicePolicy != null && newDevicePolicy != null) {
					if (!newDevicePolicy.enableWatchDogDeviceAdmin && oldDevicePolicy.enableWatchDogDeviceAdmin) {
						Logger3.info(TAG, "Removing watchdog admin since policy disabled it");
						DevicePolicyManager devicePolManager =
								(DevicePolicyManager)application.getSystemService("device_policy");
						devicePolManager.removeActiveAdmin(application.getBroadcaster().getOwner());
					}
				}
			}
		}
	}

	/**
	 * Runs swapStatesInternal with the current previous and active sets, without re-applying any
	 * settings.
	 */
	public void resetPolicyChanges() {
		DevicePolicies oldSet = getSecondaryState();
		DevicePolicies newSet = getPrimaryState();
		this.swapStatesInternal(oldSet, newSet);
	}

	/**
	 * Reloads policies from the store returned by getClock, and skips the reload when that store
	 * is null.
	 */
	@Override
	public void notifyChanged() {
		final PolicyStore persistenceManager = application.getClock();
		if (persistenceManager != null) {
			persistenceManager.load();
		}
	}

	/**
	 * Runs the full swapStates with the current previous and active sets, so settings are
	 * re-applied as well.
	 */
	@Override
	public synchronized void clearCache() {
		DevicePolicies oldSet = getSecondaryState();
		DevicePolicies newSet = getPrimaryState();
		swapStates(oldSet, newSet);
	}

	/**
	 * After cleaning up the previous set, each enabled name of the new set is mapped to a
	 * setStatus id in the set's own order. For example "Wallpapers" becomes 7.
	 * PolicySettingsEnforced becomes "true" only when a new set exists.
	 */
	@Override
	public synchronized void swapStates(DevicePolicies oldSet, DevicePolicies newSet) {
		this.swapStatesInternal(oldSet, newSet);

		Logger3.warn(TAG, "Enforcing policy settings");
		if (newSet != null) {
			Iterator<String> names = newSet.getEnabledPolicyNames().iterator();
			while (names.hasNext()) {
				String name = names.next();
				if (name.equals("Wifi Profile Policy")) {
					setStatus(1);

				} else if (name.equals("Proxy Policy")) {
					setStatus(2);

				} else if (name.equals("APN Policy")) {
					setStatus(5);

				} else if (name.equals("Bookmark Settings")) {
					setStatus(6);

				} else if (name.equals("Wallpapers")) {
					setStatus(7);

				} else if (name.equals("Lockscreen Policy")) {
					setStatus(17);
				} else if ("Android Work Policy".equals(name)) {
					setStatus(18);
				}
			}
			application.getAccountService().getPreferenceStore().updateString("PolicySettingsEnforced", "true");
		}
		Logger3.info(TAG, "Enforcing policy settings complete");
	}

	/**
	 * Undoes a selective wipe. Container items and home shortcuts are always restored. When the
	 * device is in compliance, the revoke service starts and the enabled settings are re-applied
	 * with locked true. Otherwise REVOKE_WIPE_ON_COMPLIANCE is stored as "1" and nothing is
	 * re-applied. The result is "COMPLETE" even when out of compliance; only an exception gives
	 * "ERROR".
	 */
	@Override
	public String describeState(boolean selectiveWipe) {
		String statusLabel = "ERROR";
		try {
			final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();

			Logger3.info(TAG, "Enable Container DB value on revoke selective wipe");
			ChangeNotifier.enableAllItems();
			
			Logger3.info(TAG, "Add launcher shortcuts to home screen on revoke selective wipe");
			ChangeNotifier.addAllHomeShortcuts();

			Logger3.warn(TAG, "Enforcing policy settings");
			DevicePolicies activeSet = getPrimaryState();

			boolean inCompliance = PolicyCompliance.getComplianceActions((Intent) null).contains(ComplianceAction2.IN_COMPLIANCE);
			if (inCompliance) {
				Intent intent = new Intent(application, DeviceManagerIntentHandler.class);
				intent.setAction("REVOKE_SELECTIVE_WIPE_INTENT");
				IntentLauncher.startServiceSafely(application, intent);
			} else {
				preferenceStore.updateString("REVOKE_WIPE_ON_COMPLIANCE", "1");
			}


			// Both an active set and compliance are required here. A null active set skips
			// re-enforcement even when in compliance, and then kiosk activation and the
			// PolicySettingsEnforced update are skipped as well.
			if (activeSet != null && inCompliance) {
				Iterator<String> names = activeSet.getEnabledPolicyNames().iterator();
				while (names.hasNext()) {
					String name = names.next();
					if (name.equals("Wifi Profile Policy")) {
						removeWifiProfiles();
					} else if (name.equals("Proxy Policy")) {
						removeProxySettings();
					} else if (name.equals("APN Policy")) {
						removeApnSettings();
					} else if (name.equals("Wallpapers")) {
						setWallpaper(true);
					} else if (name.equals("Lockscreen Policy")) {
						reconnect();
					} else if (name.equals("Bookmark Settings")) {
						setBookmarks(true);
					}
				}
				preferenceStore.updateString("PolicySettingsEnforced", "true");
				// The corporate-settings flag is set only for a selective wipe with kiosk disabled
				// and at least one enterprise policy item.
				if (selectiveWipe &&
						!application.getContainerPolicy().isKioskEnabled()) {
					Map<String, ArrayList<UIPolicyParam>> corpPolicyParams = PolicyCompliance.getEnterprisePolicyParams();
					if (corpPolicyParams != null && corpPolicyParams.size() > 0) {
						application.getControlService().putBoolean("container_corporate_settings", true);
					}
				}
				application.getContainerPolicy().onKioskActivated();
			} else {
				Logger3.info(TAG, "cannot re-enforce policy on revoke selective wipe since we are ooc");
			}
			statusLabel = "COMPLETE";
		} catch (Exception e) {
			Logger3.error(TAG,  e);
			statusLabel = "ERROR";
		}
		return statusLabel;
	}

	@Override
	public void scheduleRefresh() {
		// Builds a lock-type bit mask. Blocked apps give 1, blocked app parameters give 8, a
		// stored ComplianceStatus of 0 gives 2, and an enabled catalog gives 4. Any bit means the
		// lock service must run. Example: blocked apps while out of compliance give 1 | 2 = 3.
		// With no bits the service is stopped only if running; with bits it is started, or told to
		// update its app list if already running.
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			StringListHolder platformStatus = application.getPolicyEngine();
			RestrictedAppPolicy appPolicy = activeSet.getAppPolicy();
			boolean showLock = false;
			int appType = 0;
			if(appPolicy != null && appPolicy.hasBlockedApps()) {
				appType |= 1;
				showLock = true;
			}
			if(appPolicy != null && appPolicy.hasBlockedAppParams()) {
				appType |= 8;
				showLock = true;
			}
			final PreferenceStore2 prefString = application.getAccountService().getPreferenceStore();
			final boolean isOoc = prefString.getInt("ComplianceStatus") == 0;
			if(isOoc){
				appType |= 2;
				showLock = true;
			}
			
			final AppCatalogRouter appCatalogRouter = AppCatalogRouter.getInstance();
			if(appCatalogRouter.isCatalogEnabled()){
				appType |= 4;
				showLock = true;
			}

			if (!showLock) { 
				if(platformStatus.isServiceRunning()){
					Intent intent = new Intent(application.getApplicationContext(), LockServiceIntentHandler.class);
					intent.setAction("STOP_LOCK_SERVICE");
					intent.putExtra("LOCK_TYPE", appType);
					IntentLauncher.startServiceSafely(application, intent);
				}
			} else {
				if(!platformStatus.isServiceRunning()){
					Intent intent = new Intent(application.getApplicationContext(), LockServiceIntentHandler.class);
					intent.setAction("START_LOCK_SERVICE");
					intent.putExtra("LOCK_TYPE", appType);
					IntentLauncher.startServiceSafely(application, intent);
				}else{
					final Intent updateAppListIntent = new Intent(application.getApplicationContext(), LockServiceIntentHandler.class);
					updateAppListIntent.setAction("UPDATE_APP_LIST");
					updateAppListIntent.putExtra("LOCK_TYPE", appType);
					IntentLauncher.startServiceSafely(application, updateAppListIntent);
				}
			}
		}
	}

	public UIPolicyParam unusedParamA(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamD(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamE(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamF(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamG(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamH(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamI(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamJ(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamI2(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamJ2(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamK(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamL(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamM(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamN(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamO(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamP(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam unusedParamQ(DeviceFeaturePolicy policy) {
		return null;
	}

	/**
	 * Unlike the neighbouring hooks, this one forwards to DeviceFeaturePolicy.checkWifiState, so
	 * getDeviceFeatureParams can add a Wi-Fi item.
	 */
	public UIPolicyParam getWifiStateParam(DeviceFeaturePolicy policy){
		return policy.checkWifiState();
	}

	public UIPolicyParam unusedParamS(DeviceFeaturePolicy policy) {
		return null;
	}

	/**
	 * Feature checks that only a vendor evaluator can apply through its SDK. The plain evaluator
	 * has no way to enforce them, so it reports nothing for them.
	 */
	public UIPolicyParam evaluateUsbDebugging(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateUsbMediaPlayer(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceSdCard(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceSdCardWrite(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceClipboard(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceScreenCapture(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceGoogleCrashReport(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetFactoryReset(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetFirmwareRecovery(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetDeviceState(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetBluetoothTethering(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetVoiceRoaming(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetSyncDuringRoaming(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetAddWifiNetworks(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetChangeWifiSettings(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetWifiMinSecurityLevel(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateBlacklistedSsids(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateWhitelistedSsids(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateAndSetWiFi(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateEmergencyCalls(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceMicrophone(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateMicrophone(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceOtaUpgrade(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceWifiSettings(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceEmergencyCalls(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceSyncSettings(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateNetworkDateAndTime(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam evaluateUnknownSources(DeviceFeaturePolicy policy) {
		return null;
	}

	public UIPolicyParam enforceUsbStorage(DeviceFeaturePolicy policy) {
		return null;
	}

	/**
	 * Empty here; nothing in this class calls it.
	 */
	public void enforceBrowserSettings() {
	}

	/**
	 * Returns null in this class.
	 */
	public ArrayList<UIPolicyParam> getAllowedAppsUnused() {
		return null;
	}

	@Override
	public void onComplianceChanged(boolean changed) { }

	@Override
	public void onEnrollmentChanged(boolean changed) { }

	/**
	 * Passes false, so fetchResult does not ask the email client for a fresh count.
	 */
	@Override
	public ConfigStatus2 getResult() {
		return fetchResult(false);
	}

	/**
	 * Decides whether the email account should be blocked from the response XML and records the
	 * result under the ExchangeConfig server address. A stored 1 triggers the policy-change
	 * intent, a stored 2 marks a failed check, and a stored -1 marks success. emailBlock starts as
	 * isSystemApp, and every Configuration element overwrites it. Any exception, for example from
	 * parsing or a missing email attribute, is logged and leaves the preferences unchanged.
	 */
	@Override
	public void onServiceResult(boolean isSystemApp, ServiceResponse result, String pkgName, ControlAction action) {
		try {
			boolean emailBlock = isSystemApp;
			ConfigStatus2 status = getEmailConfigStatus();

			final PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
			String emailAccountDisplayName = null;
			ExchangeConfig exchangePolicy = getPrimaryState().getExchangeActiveSyncPolicy();
			if (exchangePolicy != null) {
				emailAccountDisplayName = exchangePolicy.emailConfig.serverAddress;
			}
			NodeList list = XmlDocumentBase.parseXML(result.getResponseMessage()).getElementsByTagName("Configuration");
			int size = list.getLength();
			// Only the last Configuration element decides. Example: server address "S" with
			// elements whose email attributes are "T" and then "s" gives true, because
			// equalsIgnoreCase matches the last one. An empty email attribute gives false, and no
			// elements leave the isSystemApp value.
			for (int i = 0; i < size; i++) {
				String exchangeEmailId = list.item(i).getAttributes().getNamedItem("email").getNodeValue();
				if (exchangeEmailId != null && exchangeEmailId.length() > 0) {
					emailBlock = DeviceUtils.isNotEmpty(emailAccountDisplayName) &&
							emailAccountDisplayName.equalsIgnoreCase(exchangeEmailId);
				} else {
					emailBlock = false;
				}
			}
			// getEmailConfigStatus reads 1 back as SUCCESS and 2 as FAILURE, but only when its
			// configured address key equals this server address.
			if (emailBlock && (status == ConfigStatus2.IN_PROGRESS ||
					status == ConfigStatus2.FAILURE ||
					status == ConfigStatus2.NOT_RELEVANT)) {
				prefStore.putInt(emailAccountDisplayName, 1);
				Intent actionIntent = new Intent(application, ActionIntentHandler.class);
				actionIntent.setAction("CHANGE_TOUCHDOWN_POLICY_INTENT");
				IntentLauncher.startServiceSafely(application, actionIntent);
			}
			if (!emailBlock  && action == ControlAction.CHECK_TOUCH_CONFIG_STATUS &&
					(status == ConfigStatus2.IN_PROGRESS ||
					status == ConfigStatus2.FAILURE ||
					status == ConfigStatus2.NOT_RELEVANT)) {
				prefStore.putInt(emailAccountDisplayName, 2);
			}
			if (status == ConfigStatus2.SUCCESS && !emailBlock) {
				prefStore.putInt(emailAccountDisplayName, -1);
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
	}

	/**
	 * Uses the device admin policy's warning message when it is non-empty. Otherwise it uses the
	 * formatted default string with the app name.
	 */
	@Override
	public String getSummary() {
		final String defaultMsg = String.format(application.getString(R.string.msg_on_remove_mdm_def),
				application.getString(R.string.app_name));
		final DevicePolicies activeSet = getPrimaryState();
		DeviceStatus adminPolicy;
		if (activeSet != null && ((adminPolicy = activeSet.getDeviceAdminPolicy()) != null) &&
				DeviceUtils.isNotEmpty(adminPolicy.disableWarningMessage)) {
			return adminPolicy.disableWarningMessage;
		}
		return defaultMsg;
	}

	/**
	 * The policy argument is only tested for null, and its fields are never read. Up to three
	 * SETTING items are added, each depending on the profile provider: an available license,
	 * copy-paste restriction, and secure email with attachment restriction.
	 */
	@Override
	public ArrayList<UIPolicyParam> loadGroup(DlpPolicy policy) {
		ArrayList<UIPolicyParam> params = null;
		if (policy == null) {
			return null;
		}

		DeviceState passcodePolicy = application.getProfileProvider();
		params = new ArrayList<UIPolicyParam>();

		final Resources resources = application.getResources();
		if (passcodePolicy.getLicense().isAvailable()) {
			UIPolicyParam emailRestrictionsParam = new UIPolicyParam();
			emailRestrictionsParam.buttonType = ViolationType.SETTING;
			final String emailRestrictionsMessage = String.format(resources.getString(R.string.blocked_workplace_on_OOC), 
					resources.getString(R.string.app_name));
			emailRestrictionsParam.displayText = emailRestrictionsMessage;
			params.add(emailRestrictionsParam);
		}

		if (passcodePolicy.getCopyPasteSettings().isDataProtectionRestrictCopyPaste()) {
			UIPolicyParam copyPasteRestrictionsParam = new UIPolicyParam();
			copyPasteRestrictionsParam.buttonType = ViolationType.SETTING;
			final String copyPasteRestricitonsMessage = String.format(resources.getString(R.string.disabled_copy_paste),
					resources.getString(R.string.app_name));
			copyPasteRestrictionsParam.displayText = copyPasteRestricitonsMessage;
			params.add(copyPasteRestrictionsParam);
		}

		if (passcodePolicy.getAccountInfo().isSecureEmailEnabled()
				&& passcodePolicy.getRestrictionSettings().isMailAttachmentRestricted()) {
			UIPolicyParam attachmnetParam = new UIPolicyParam();
			attachmnetParam.buttonType = ViolationType.SETTING;
			attachmnetParam.displayText = resources.getString(R.string.restricted_email_attachment);
			params.add(attachmnetParam);
		}

		return params;
	}

	/**
	 * Returns null for a null policy. Otherwise it returns the passcode, keyguard and encryption
	 * items in that order, skipping any that are null.
	 */
	@Override
	public ArrayList<UIPolicyParam> collectEvents(DevicePasscodePolicy policy) {
		ArrayList<UIPolicyParam> params = null;
		if (policy == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();

		final UIPolicyParam devParam = policy.getDevicePasscodeParam();
		if (devParam != null) {
			params.add(devParam);
		}

		final UIPolicyParam keyguardParam = policy.getKeyguardParam();
		if (keyguardParam != null) {
			params.add(keyguardParam);
		}

		final UIPolicyParam encParam = policy.getEncryptionParam();
		if (encParam != null) {
			params.add(encParam);
		}

		return params;
	}

	/**
	 * Most settings follow one pattern. TriState.USER means the setting is left to the user and
	 * adds no item; TRUE adds an ENABLE item with the "enabled" text, and FALSE adds a DISABLE
	 * item. USB mass storage and camera add a DISABLE item only for FALSE. Some items also need a
	 * feature flag: camera needs "cameraCheck", the data items need "dataRoaming", Bluetooth needs
	 * "bluetoothCheck", and the mobile AP item also needs a SIM card.
	 */
	@Override
	public List<UIPolicyParam> loadCertPolicies(DeviceFeaturePolicy policy) {
		ArrayList<UIPolicyParam> params = null;
		if (policy == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();
		final IFeatureService featureService = ControlApplication.getInstance().getFeatureService();

		if (policy.allowUsbMassStorage == TriState.FALSE) {
			UIPolicyParam allowUsbMassStorageParam = new UIPolicyParam();
			allowUsbMassStorageParam.buttonType = ViolationType.DISABLE;
			allowUsbMassStorageParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_usb_mass_storage);
			params.add(allowUsbMassStorageParam);
		}

		if (featureService.evaluateFeature("cameraCheck") &&
				policy.allowCamera == TriState.FALSE) {
			UIPolicyParam allowCameraParam = new UIPolicyParam();
			allowCameraParam.buttonType = ViolationType.DISABLE;
			allowCameraParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_camera);
			params.add(allowCameraParam);
		}

		if (policy.allowMockLocations != TriState.USER) {
			boolean enforceValue = policy.allowMockLocations == TriState.TRUE;
			UIPolicyParam allowMockLocationsParam = new UIPolicyParam();
			if (!enforceValue) {
				allowMockLocationsParam.buttonType = ViolationType.DISABLE;
				allowMockLocationsParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_mock_locations);
			} else {
				allowMockLocationsParam.buttonType = ViolationType.ENABLE;
				allowMockLocationsParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_mock_locations);
			}
			params.add(allowMockLocationsParam);
		}

		if (policy.enableAutomaticRestore != TriState.USER) {
			boolean enforceValue = policy.enableAutomaticRestore == TriState.TRUE;
			UIPolicyParam enableRestoreParam = new UIPolicyParam();
			if (!enforceValue) {
				enableRestoreParam.buttonType = ViolationType.DISABLE;
				enableRestoreParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_automatic_restore);
			} else {
				enableRestoreParam.buttonType = ViolationType.ENABLE;
				enableRestoreParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_automatic_restore);
			}
			params.add(enableRestoreParam);
		}

		// Background data is listed only below ICE_CREAM_SANDWICH. On later API levels this
		// setting adds no item.
		if ((policy.backgroundDataSync != TriState.USER) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			boolean enforceValue = policy.backgroundDataSync == TriState.TRUE;
			UIPolicyParam backgroudnDataSyncParam = new UIPolicyParam();
			if (!enforceValue) {
				backgroudnDataSyncParam.buttonType = ViolationType.DISABLE;
				backgroudnDataSyncParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_background_data);
			} else {
				backgroudnDataSyncParam.buttonType = ViolationType.ENABLE;
				backgroudnDataSyncParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_background_data);
			}
			params.add(backgroudnDataSyncParam);
		}

		if (policy.enableDataBackup != TriState.USER) {
			boolean enforceValue = policy.enableDataBackup == TriState.TRUE;
			UIPolicyParam enableDataBackupParam = new UIPolicyParam();
			if (!enforceValue) {
				enableDataBackupParam.buttonType = ViolationType.DISABLE;
				enableDataBackupParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_data_backup);
			} else {
				enableDataBackupParam.buttonType = ViolationType.ENABLE;
				enableDataBackupParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_data_backup);
			}
			params.add(enableDataBackupParam);
		}

		if (featureService.evaluateFeature("dataRoaming") &&
				policy.enableDataNetwork != TriState.USER) {
			boolean enforceValue = policy.enableDataNetwork == TriState.TRUE;
			UIPolicyParam enableDataNetworkParam = new UIPolicyParam();
			if (!enforceValue) {
				enableDataNetworkParam.buttonType = ViolationType.DISABLE;
				enableDataNetworkParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_data_network);
			} else {
				enableDataNetworkParam.buttonType = ViolationType.ENABLE;
				enableDataNetworkParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_data_network);
			}
			params.add(enableDataNetworkParam);
		}

		if (featureService.evaluateFeature("dataRoaming") &&
				policy.enableDataRoaming != TriState.USER) {
			boolean enforceValue = policy.enableDataRoaming == TriState.TRUE;
			UIPolicyParam enableDataRoamingParam = new UIPolicyParam();
			if (!enforceValue) {
				enableDataRoamingParam.buttonType = ViolationType.DISABLE;
				enableDataRoamingParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_data_roaming);
			} else {
				enableDataRoamingParam.buttonType = ViolationType.ENABLE;
				enableDataRoamingParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_data_roaming);
			}
			params.add(enableDataRoamingParam);
		}

		if (featureService.evaluateFeature("dataRoaming") &&
				DeviceUtils.hasSimCard() && policy.enableMobileAp != TriState.USER) {
			boolean enforceValue = policy.enableMobileAp == TriState.TRUE;
			UIPolicyParam enableMobileApParam = new UIPolicyParam();
			if (!enforceValue) {
				enableMobileApParam.buttonType = ViolationType.DISABLE;
				enableMobileApParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_mobile_ap);
			} else {
				enableMobileApParam.buttonType = ViolationType.ENABLE;
				enableMobileApParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_mobile_ap);
			}
			params.add(enableMobileApParam);
		}

		if (policy.allowUnknownSources != TriState.USER) {
			boolean enforceValue = policy.allowUnknownSources == TriState.TRUE;
			UIPolicyParam allowUnknownSourcesParam = new UIPolicyParam();
			if (!enforceValue) {
				allowUnknownSourcesParam.buttonType = ViolationType.DISABLE;
				allowUnknownSourcesParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_unknown_sources);
			} else {
				allowUnknownSourcesParam.buttonType = ViolationType.ENABLE;
				allowUnknownSourcesParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_unknown_sources);
			}
			params.add(allowUnknownSourcesParam);
		}

		if (policy.enableTethering != TriState.USER) {
			boolean enforceValue = policy.enableTethering == TriState.TRUE;
			UIPolicyParam enableTetheringParam = new UIPolicyParam();
			if (!enforceValue) {
				enableTetheringParam.buttonType = ViolationType.DISABLE;
				enableTetheringParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_usb_tethering);
			} else {
				enableTetheringParam.buttonType = ViolationType.ENABLE;
				enableTetheringParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_usb_tethering);
			}
			params.add(enableTetheringParam);
		}

		if (policy.useGpsForLocationDetection != TriState.USER) {
			boolean enforceValue = policy.useGpsForLocationDetection == TriState.TRUE;
			UIPolicyParam useGpsParam = new UIPolicyParam();
			if (!enforceValue) {
				useGpsParam.buttonType = ViolationType.DISABLE;
				useGpsParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_gps_satellites_for_location);
			} else {
				useGpsParam.buttonType = ViolationType.ENABLE;
				useGpsParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_gps_satellites_for_location);
			}
			params.add(useGpsParam);
		}

		if (policy.useWirelessNetworksForLocationDetection != TriState.USER) {
			boolean enforceValue = policy.useWirelessNetworksForLocationDetection == TriState.TRUE;
			UIPolicyParam useWirelessNwLocationParam = new UIPolicyParam();
			// The feature flag only chooses which text is shown; the ENABLE or DISABLE decision is
			// the same in both branches.
			if (featureService.evaluateFeature("iceCreamSandwich")) {
				if (!enforceValue) {
					useWirelessNwLocationParam.buttonType = ViolationType.DISABLE;
					useWirelessNwLocationParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_google_location_service);
				} else {
					useWirelessNwLocationParam.buttonType = ViolationType.ENABLE;
					useWirelessNwLocationParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_google_location_service);
				}
			} else {
				if (!enforceValue) {
					useWirelessNwLocationParam.buttonType = ViolationType.DISABLE;
					useWirelessNwLocationParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_wireless_networks_for_location);
				} else {
					useWirelessNwLocationParam.buttonType = ViolationType.ENABLE;
					useWirelessNwLocationParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_wireless_networks_for_location);
				}
			}
			params.add(useWirelessNwLocationParam);
		}

		if (policy.useNetworkDateAndTime != TriState.USER) {
			boolean enforceValue = policy.useNetworkDateAndTime == TriState.TRUE;
			UIPolicyParam useNetworkDateTime = new UIPolicyParam();
			if (!enforceValue) {
				useNetworkDateTime.buttonType = ViolationType.DISABLE;
				useNetworkDateTime.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_system_auto_time);
			} else {
				useNetworkDateTime.buttonType = ViolationType.ENABLE;
				useNetworkDateTime.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_system_auto_time);
			}
			params.add(useNetworkDateTime);
		}

		if (policy.enableBluetooth != TriState.USER &&
				featureService.evaluateFeature("bluetoothCheck")) {
			boolean enforceValue = policy.enableBluetooth == TriState.TRUE;
			UIPolicyParam bluetoothParam = new UIPolicyParam();
			if (!enforceValue) {
				bluetoothParam.buttonType = ViolationType.DISABLE;
				bluetoothParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_bluetooth);
			} else {
				bluetoothParam.buttonType = ViolationType.ENABLE;
				bluetoothParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_bluetooth);
			}
			params.add(bluetoothParam);
		}

		if (policy.enableVisiblePasswords != TriState.USER) {
			boolean enforceValue = policy.enableVisiblePasswords == TriState.TRUE;
			UIPolicyParam enableVisiblePwdParam = new UIPolicyParam();
			if (!enforceValue) {
				enableVisiblePwdParam.buttonType = ViolationType.DISABLE;
				enableVisiblePwdParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_visible_password);
			} else {
				enableVisiblePwdParam.buttonType = ViolationType.ENABLE;
				enableVisiblePwdParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_visible_password);
			}
			params.add(enableVisiblePwdParam);
		}

		if (policy.enableAutoSync != TriState.USER) {
			boolean enforceValue = policy.enableAutoSync == TriState.TRUE;
			UIPolicyParam enableAutoSyncParam = new UIPolicyParam();
			if (!enforceValue) {
				enableAutoSyncParam.buttonType = ViolationType.DISABLE;
				enableAutoSyncParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_auto_sync);
			} else {
				enableAutoSyncParam.buttonType = ViolationType.ENABLE;
				enableAutoSyncParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_auto_sync);
			}
			params.add(enableAutoSyncParam);
		}

		// App verification is listed only from JELLY_BEAN_MR1 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (policy.enforceVerifyApps != TriState.USER) {
				boolean enforceValue = policy.enforceVerifyApps == TriState.TRUE;
				UIPolicyParam enforceVerifyParam = new UIPolicyParam();
				if (!enforceValue) {
					enforceVerifyParam.buttonType = ViolationType.DISABLE;
					enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_app_verification);
				} else {
					enforceVerifyParam.buttonType = ViolationType.ENABLE;
					enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_app_verification);
				}
				params.add(enforceVerifyParam);
			}
		}

		// Example: allowWifi FALSE with a SIM card gives one DISABLE item. FALSE without a SIM, or
		// TRUE, gives an ENABLE item, followed by a second always-on item. That second item is
		// ENABLE when enforceWifiOnNew is TRUE and DISABLE otherwise.
		if (policy.allowWifi != TriState.USER) {
			boolean enforceValue = policy.allowWifi == TriState.TRUE;
			UIPolicyParam enforceVerifyParam = new UIPolicyParam();
			if (!enforceValue && DeviceUtils.hasSimCard()) {
				enforceVerifyParam.buttonType = ViolationType.DISABLE;
				enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_wifi);
			} else {
				enforceVerifyParam.buttonType = ViolationType.ENABLE;
				enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_wifi);
			}
			params.add(enforceVerifyParam);
			if (ViolationType.ENABLE.equals(enforceVerifyParam.buttonType))
			{
				enforceVerifyParam = new UIPolicyParam();
				enforceValue = policy.enforceWifiOnNew == TriState.TRUE;
				if (enforceValue) {
					enforceVerifyParam.buttonType = ViolationType.ENABLE;
					enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.enabled_wifi_always_on);
				} else {
					enforceVerifyParam.buttonType = ViolationType.DISABLE;
					enforceVerifyParam.displayText = ControlApplication.getInstance().getString(R.string.disabled_wifi_always_on);
				}
				params.add(enforceVerifyParam);
			}
		}
		return params;
	}

	/**
	 * Unlike the other loaders, this one returns an empty list rather than null for a null policy.
	 */
	@Override
	public List<UIPolicyParam> loadWifiPolicies(RestrictedAppPolicy policy) {
		List<UIPolicyParam> params = new ArrayList<UIPolicyParam>();
		if (policy == null) {
			return params;
		}
		return policy.getPolicyParams();
	}

	@Override
	public List<UIPolicyParam> loadEmailPolicies(BrowserConfig policy) {
		return null;
	}

	@Override
	public List<UIPolicyParam> loadVpnPolicies(BluetoothPolicy policy) {
		return null;
	}

	/**
	 * Returns null for a null policy, and an empty list when the active set is null or has no
	 * kiosk policy. Otherwise it returns one kiosk item when kiosk is off, or four items when it
	 * is on: kiosk, task manager, hardware keys and admin bypass. Hardware keys count as blocked
	 * when the list is non-empty.
	 */
	@Override
	public List<UIPolicyParam> loadAppPolicies(KioskPolicy policy) {
		List<UIPolicyParam> params = null;
		if (policy == null) {
			return null;
		}
		params = new ArrayList<UIPolicyParam>();

		DevicePolicies primaryState = getPrimaryState();
		if (primaryState == null || primaryState.getKioskModePolicy() == null) {
			return params;
		}

		UIPolicyParam kioskModeItem = new UIPolicyParam();
		if (!policy.enabled) {
			kioskModeItem.buttonType = ViolationType.DISABLE;
			kioskModeItem.displayText = ControlApplication.getInstance().getString(R.string.disabled_kiosk_mode);
		} else {
			kioskModeItem.buttonType = ViolationType.ENABLE;
			kioskModeItem.displayText = ControlApplication.getInstance().getString(R.string.enabled_kiosk_mode);
		}
		params.add(kioskModeItem);

		if (policy.enabled) {
			UIPolicyParam taskMgrItem = new UIPolicyParam();
			if (policy.blockTaskManager) {
				taskMgrItem.buttonType = ViolationType.DISABLE;
				taskMgrItem.displayText = ControlApplication.getInstance().getString(R.string.disabled_task_manager);
			} else {
				taskMgrItem.buttonType = ViolationType.ENABLE;
				taskMgrItem.displayText = ControlApplication.getInstance().getString(R.string.enabled_task_manager);
			}
			params.add(taskMgrItem);

			UIPolicyParam hardwareKeysItem = new UIPolicyParam();
			if (policy.blockHwKeys != null && policy.blockHwKeys.size() > 0) {
				hardwareKeysItem.buttonType = ViolationType.DISABLE;
				hardwareKeysItem.displayText = ControlApplication.getInstance().getString(R.string.disabled_hardware_keys);
			} else {
				hardwareKeysItem.buttonType = ViolationType.ENABLE;
				hardwareKeysItem.displayText = ControlApplication.getInstance().getString(R.string.enabled_hardware_keys);
			}
			params.add(hardwareKeysItem);

			UIPolicyParam adminBypassItem = new UIPolicyParam();
			if (policy.adminBypass) {
				adminBypassItem.buttonType = ViolationType.ENABLE;
				adminBypassItem.displayText = ControlApplication.getInstance().getString(R.string.enabled_admin_bypass_kiosk_mode);
			} else {
				adminBypassItem.buttonType = ViolationType.DISABLE;
				adminBypassItem.displayText = ControlApplication.getInstance().getString(R.string.disabled_admin_bypass_kiosk_mode);
			}
			params.add(adminBypassItem);
		}
		return params;
	}

	@Override
	public void setActive(boolean isActive) { }

	@Override
	public List<UIPolicyParam> loadKioskPolicies(WallpaperPolicy policy) {
		return null;
	}

	/**
	 * Splits the feature result on commas and returns true at the first package that is installed
	 * and not blocked. Example: "a,b" with "a" not installed and "b" installed and allowed returns
	 * true at "b". A NameNotFoundException is logged and the loop moves on. An empty feature
	 * result returns false.
	 */
	@Override
	public boolean isAvailable() {
		boolean isAvailable = false;
		final String supportedPackages = ControlApplication.getInstance().getFeatureService().evaluateFeatureForResult(
				"supportedTouchdownemails");
		final InstalledAppsStore packageRegistry = ControlApplication.getInstance().getAccountProvider();
		if (DeviceUtils.isNotEmpty(supportedPackages)) {
			final String[] packages = supportedPackages.split(",");
			for (int i = 0; i < packages.length; i++) {
				final String packageName = packages[i];
				try {
					final PackageInfo packageInfo = packageRegistry.requirePackageInfo(packageName);
					if (!RestrictedAppPolicy.isAppBlocked(packageName) && packageInfo != null) {
						isAvailable = true;
						break;
					}
				} catch (PackageManager.NameNotFoundException e) {
					Logger3.debug(TAG,  e.getMessage());
				}
			}
		}
		return isAvailable;
	}

	/**
	 * The "dataEncryption" path maps the status from manager.getCount() to text, and a null
	 * manager leaves "Not Available". NoSuchMethodError is an Error, not an Exception, so it needs
	 * its own catch. Without that catch, a platform lacking the method would end the call with an
	 * error instead of "Not Available".
	 */
	@Override
	public String formatPayload(DeviceAdminManager manager) {

		String encryptionStatusString = "Not Available";
		IFeatureService featureService = application.getFeatureService();

		if (featureService.evaluateFeature("dataEncryption")) {
			if (manager != null) {
				try {
					int encryptionStatus = manager.getCount();
					// && binds tighter than ||, so ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY counts as complete
					// only from API 23 (M) on, while ENCRYPTION_STATUS_ACTIVE counts on every version. A
					// status not listed here leaves "Not Available".
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY ||
							encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
						encryptionStatusString = "Encryption Complete";
					} else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
						encryptionStatusString = "Not Supported";
					} else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) {
						encryptionStatusString = "No Encryption";
					} else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING) {
						encryptionStatusString = "Encryption In Progress";
					}
					Logger3.debug(TAG, "Encryption Status : " + encryptionStatus);

				} catch (NoSuchMethodError e) {
					Logger3.warn(TAG, e.getMessage());
					encryptionStatusString = "Not Available";
				} catch (Exception e) {
					Logger3.warn(TAG, e.getMessage());
					encryptionStatusString = "Not Available";
				}
			}
		} else if (featureService.evaluateFeature("droidEncryptionCheck")) {
			try {
				String[] deviceEncrypt = DevicePasscodePolicy.getSystemProperty(ControlApplication.getInstance(), "persist.sys.mot.encrypt.device", "-1").split(":");
				boolean isshEnc = deviceEncrypt != null && deviceEncrypt.length > 0 && Integer.parseInt(deviceEncrypt[0]) == 1;

				String[] externalEncrypt = DevicePasscodePolicy.getSystemProperty(ControlApplication.getInstance(), "persist.sys.mot.encrypt.mmc", "-1").split(":");
				boolean isextEnc = externalEncrypt != null && externalEncrypt.length > 0 && Integer.parseInt(externalEncrypt[0]) == 1;

				if (isextEnc && isshEnc) {
					encryptionStatusString = "Encryption Complete";
				} else if (isshEnc) {
					encryptionStatusString = "Partial Encryption";
				} else if (isextEnc) {
					encryptionStatusString = "Partial Encryption";
				} else {
					encryptionStatusString = "No Encryption";
				}
			} catch (Exception e) {
			}
		}
		return encryptionStatusString;
	}
	
	/**
	 * Total size of the data partition, passed through DeviceUtils.scaleDown by statTotalBytes.
	 */
	@Override
	public long getStartTime() {
		return statTotalBytes(Environment.getDataDirectory().getPath());
	}
	
	/**
	 * Sums the total size of the mounted external storage volumes.
	 */
	@Override
	public long getTimeout() {

		int mountSize = 0;
		boolean mounted = DeviceUtils.isExternalStorageMounted();

		if (mounted) {

			// Adds the scaled total size of every mount point that getMountedPaths finds. With no
			// mounted external storage the result is 0.
			Vector<String> paths = getMountedPaths();

			if (paths != null) {

				for (int i = 0; i < paths.size(); i++) {
					mountSize += statTotalBytes(paths.get(i));
				}
			}
		}

		return mountSize;
	}
	
	/**
	 * Available space on the data partition, passed through DeviceUtils.scaleDown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public long getElapsedTime() {
		return statAvailableBytes(Environment.getDataDirectory().getPath());
	}
	
	/**
	 * Sums the available space of the mounted external storage volumes.
	 */
	@Override
	public long getInterval() {
		
		int mountSize = 0;
		boolean mounted = DeviceUtils.isExternalStorageMounted();

		if (mounted) {

			// Adds the scaled available space of every mount point that getMountedPaths finds, and
			// returns 0 when external storage is not mounted.
			Vector<String> paths = getMountedPaths();

			if (paths != null) {

				for (int i = 0; i < paths.size(); i++) {
					mountSize += statAvailableBytes(paths.get(i));
				}
			}
		}

		return mountSize;
	}
	
	/**
	 * Runs df and collects the external storage mount points from its output.
	 */
	private static Vector<String> getMountedPaths(){
		
		final Vector<String> outVect = new Vector<String>();

		try {

				final String df = "df";
				// The df command is run and only the first space-separated field of each output
				// line is examined.
				Process process = Runtime.getRuntime().exec(df);

				InputStream processIn = process.getInputStream();

				InputStreamReader inReader = new InputStreamReader(processIn);
				BufferedReader bufReader = new BufferedReader(inReader);

				final String pathSpil = "/mnt/asec";
				final String pathSec = "/mnt/secure";
				final String storage = "/storage/sdcard";
				final String pathMnt = "/mnt/";
				final String pathSplit = " ";
				final String removePath = ":";
				final String pathCD = "/mnt/cd-rom";

				final String pathObb = "/mnt/obb";
				final String pathEmu = "/mnt/shell/emulated";

				String lineCount = "";

				boolean pathPr = false;

				try {
				while ((lineCount = bufReader.readLine()) != null) {
					pathPr = false;

					final String[] values = lineCount.split(pathSplit);

					// A first field is kept when it starts with "/mnt/" but not with one of the
					// excluded prefixes (asec, secure, cd-rom, obb, shell/emulated), or when it
					// starts with "/storage/sdcard". A line that begins with a space has an empty
					// first field and is never kept.
					if (values[0].startsWith(pathMnt) && !values[0].startsWith(pathSpil)
							&& !values[0].startsWith(pathSec) && !values[0].startsWith(pathCD) && !values[0].startsWith(pathObb)
							&& !values[0].startsWith(pathEmu)) {
						pathPr = true;
					} else if (values[0].startsWith(storage)) {
						pathPr = true;
					}
					if(pathPr) {

						Logger3.debug(TAG, "Path added :", values[0]);

						// If the first field contains a colon anywhere, its last character is
						// dropped. For example, "/mnt/sdcard:" becomes "/mnt/sdcard".
						if (values[0].contains(removePath)) {
							final int size = values[0].length() - 1;
							values[0] = values[0].substring(0, size);
						}
						outVect.add(values[0]);
					}
				}
				} finally {
					bufReader.close();
					process.destroy();
				}

		}catch (IOException e) {
		}

		return outVect;
	}
	
	/**
	 * From JELLY_BEAN_MR2 the long getters are used. The older int getters are widened into long
	 * variables first, so the product is a long multiplication. Example: 1,000,000 blocks of 4096
	 * bytes give 4,096,000,000, which does not fit in an int.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long statTotalBytes(String path){
		final StatFs stat = new StatFs(path);
		long blockSize;
		long blockCount;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			blockCount = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
			blockCount = stat.getBlockCount();
		}

		return DeviceUtils.scaleDown(blockCount * blockSize);
		
	}

	/**
	 * Below JELLY_BEAN_MR2, the int block count is multiplied by the long block size, so the
	 * product is computed as a long before scaleDown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long statAvailableBytes(String path){
		long availableBytes = 0;
		final StatFs stat = new StatFs(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBytes = DeviceUtils.scaleDown(stat.getAvailableBytes());
		} else {
			final long blockSize = stat.getBlockSize();
			availableBytes = DeviceUtils.scaleDown(stat.getAvailableBlocks() * blockSize);
		}
		return availableBytes;
	}
	
	/**
	 * Passes checked to CertPolicy.buildPolicyParams. The policy must not be null.
	 */
	@Override
	public ArrayList<UIPolicyParam> loadSection(CertPolicy policy, boolean checked) {
		return policy.buildPolicyParams(checked);
	}

	/**
	 * Passes checked to CertPolicy.buildIdentityParams. The policy must not be null.
	 */
	@Override
	public ArrayList<UIPolicyParam> loadOptionalSection(CertPolicy policy, boolean checked) {
		return policy.buildIdentityParams(checked);
	}

	/**
	 * Returns false without an active set or a certificates policy, and true as soon as any
	 * certificate is listed. Otherwise it returns true only when the credential type is
	 * CERTIFICATE or PASSWORD_AND_CERTIFICATE and one identity-certificate key equals the
	 * credential's identity-certificate mail value. Example: keys {"A", "B"} with the value "B"
	 * return true.
	 */
	@Override
	public boolean isDirty() {
		DevicePolicies activeSet = getPrimaryState();
		if(activeSet == null || activeSet.getCertificatesPolicy() == null ) {
			return false;
		}
		Map<String, CertInfo> certificatesMap = activeSet.getCertificatesPolicy().getCertificates();
		if(certificatesMap != null && !certificatesMap.isEmpty()) {
			return true;
		}
		CredentialSettings credentialSettings = ContainerContext.getInstance().getStatusHandler().getSettings();
		String hostName = null;
		if(credentialSettings.getCredentialType().equals(CredentialType2.CERTIFICATE) ||
				credentialSettings.getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE)) {
			hostName = credentialSettings.getIdCertMail();
		}
		Map<String, String> identityCertMap = activeSet.getCertificatesPolicy().getIdentityCerts();
		if(identityCertMap != null && !identityCertMap.isEmpty()) {
			Set<String> identityCertSet = identityCertMap.keySet();
			for(String identityCertificateSerialNumber : identityCertSet) {
				if(!TextUtils.isEmpty(hostName) && hostName.equals(identityCertificateSerialNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void saveState() { }

	@Override
	public void restoreState() { }

	/**
	 * Reads a status int stored under the configured email address, falling back to the
	 * "EmailAddress" preference when "configuration_email_address" is empty. 1 means SUCCESS, 2
	 * FAILURE and 3 IN_PROGRESS. Any other value, including -1, falls through to the download
	 * state, which gives DOWNLOADING for "emailClientDownloading" and NOT_RELEVANT otherwise. An
	 * exception is logged and returns the status reached so far.
	 */
	public ConfigStatus2 getEmailConfigStatus() {
		ConfigStatus2 status = ConfigStatus2.NOT_RELEVANT;
		try {
			final ControlApplication controlApp = ControlApplication.getInstance();
			final PreferenceStore2 prefStore = controlApp.getAccountService().getPreferenceStore();
			String emailAddress = prefStore.getString("configuration_email_address");

			if (TextUtils.isEmpty(emailAddress)) {
				emailAddress = prefStore.getString("EmailAddress");
			}
			final String touchdownDownloadState = prefStore.getString("emailClientDownloadState");

			final int touchdownEmailStatus = prefStore.getInt(emailAddress);
			if (touchdownEmailStatus == 1) {
				status = ConfigStatus2.SUCCESS;
			} else if (touchdownEmailStatus == 2) {
				status = ConfigStatus2.FAILURE;
			} else if(touchdownEmailStatus == 3) {
				status = ConfigStatus2.IN_PROGRESS;
			} else if (touchdownDownloadState.equals("emailClientDownloading")){
				status = ConfigStatus2.DOWNLOADING;
			} 
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
		return status;
	}

	/**
	 * Empty here. fetchResult calls it whenever it changes an account's stored status.
	 */
	public void setSecureEmailBlock(String accountName, boolean exchangeMail, boolean blocking) {
	}

	/**
	 * Resets the active set's device feature policy, if the set and the policy exist.
	 */
	@Override
	public void abortRequest() {
		final DevicePolicies activeSet = getPrimaryState();
		if(activeSet != null) {
			final DeviceFeaturePolicy devicePolicy = activeSet.getDeviceFeaturePolicy();
			if (devicePolicy != null) {
				devicePolicy.reset();
			}
		}
	}

	/**
	 * Cancels the pending evaluation alarm first. It then asks the email client for configuration
	 * status with CHECK_TOUCH_CONFIG_STATUS, the same action that onServiceResult tests for.
	 * Nothing is requested unless the active set has an ExchangeConfig policy with an email config
	 * and the email client is a TouchdownClient.
	 */
	@Override
	public void handleIntent(Intent intent) {
		removePendingIntent("EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT");
		final DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) { 
			ExchangeConfig exchangePolicy = activeSet.getExchangeActiveSyncPolicy();
			if (exchangePolicy != null && exchangePolicy.emailConfig != null) {
				final ClientRegistry clientRegistry = ControlApplication.getInstance().getModuleCore();
				if (exchangePolicy != null && exchangePolicy.emailConfig != null) {
					VpnConfigHandler configHandler = clientRegistry.getEmailClient();
					if (configHandler != null && configHandler instanceof TouchdownClient) {
						((TouchdownClient)configHandler).getEmailConfigStatus(exchangePolicy.emailConfig,
								ControlAction.CHECK_TOUCH_CONFIG_STATUS);
					}
				}
			}
		}
	}

	/**
	 * Cancels the pending secure-email evaluation alarm. It then asks the secure email module to
	 * evaluate the account status, but only when secure email is enabled and the module is loaded.
	 */
	@Override
	public void launchIntent(Intent intent) {
		removePendingIntent("EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT");
		DeviceState profileRegistry = application.getProfileProvider();
		AccountPolicy accountSetting = profileRegistry.getAccountInfo();
		if (accountSetting.isSecureEmailEnabled()) {
			final ClientRegistry clientRegistry = ControlApplication.getInstance().getModuleCore();
			final ExportRestrictionManager emailConfig = clientRegistry.getSecureEmail();
			if (emailConfig != null) {
				emailConfig.evaluateAccountStatus(null);
			}
		}
	}

	/**
	 * The status is read once before the comparisons and read again at the end, so the returned
	 * value reflects any preference written here. configStatus starts at a value that matches
	 * neither 1 nor -1, so nothing is written until a handler reports. configStatus is not reset
	 * between the two blocks. With launchResult false, the ExchangeConfig tests therefore see the
	 * value left by the generic-email block, or the starting value if that block did not run.
	 */
	@Override
	public ConfigStatus2 fetchResult(boolean launchResult) {
		ConfigStatus2 status = getEmailConfigStatus();
		try {
			final PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
			final DevicePolicies activeSet = getPrimaryState();
			int configStatus = -1111111111;
			final ClientRegistry clientRegistry = ControlApplication.getInstance().getModuleCore();
			if (activeSet != null) {
				GenericEmailPolicy emailPolicy = activeSet.getGenericEmailPolicy();
				if (emailPolicy != null && emailPolicy.credentials != null) {
					GenericEmailClient emailConfig = clientRegistry.getConfigHandler();
					if (emailConfig != null) {
						configStatus = emailConfig.getConfigStatus(emailPolicy);
					}
					// Example for the generic email address: a handler result of 1 while the
					// status is IN_PROGRESS stores 1 and blocks the account. A handler result of
					// -1 while the status is SUCCESS stores -1 and unblocks it. Any other
					// combination changes nothing.
					if (configStatus == 1 &&
							(status == ConfigStatus2.IN_PROGRESS ||
									status == ConfigStatus2.FAILURE ||
									status == ConfigStatus2.NOT_RELEVANT)) {
						prefStore.putInt(emailPolicy.credentials.emailAddress, 1);
						setSecureEmailBlock(emailPolicy.credentials.emailAddress, false, true);
					}
					if (status == ConfigStatus2.SUCCESS && configStatus == -1) {
						prefStore.putInt(emailPolicy.credentials.emailAddress, -1);
						setSecureEmailBlock(emailPolicy.credentials.emailAddress, false, false);
					}
				}
				ExchangeConfig emailPolicy2 = activeSet.getExchangeActiveSyncPolicy();
				if (emailPolicy2 != null && emailPolicy2.emailConfig != null) {
					VpnConfigHandler configHandler = clientRegistry.getEmailClient();
					if (configHandler != null && launchResult){
						configStatus = configHandler.getCount(emailPolicy2.emailConfig);
					}
					if (configStatus == 1 && (status == ConfigStatus2.IN_PROGRESS || 
							status == ConfigStatus2.FAILURE || status == ConfigStatus2.NOT_RELEVANT)) {
						prefStore.putInt(emailPolicy2.emailConfig.serverAddress, 1);
						setSecureEmailBlock(emailPolicy2.emailConfig.serverAddress, true, true);
					}
					if (status == ConfigStatus2.SUCCESS && configStatus == -1) {
						prefStore.putInt(emailPolicy2.emailConfig.serverAddress, -1);
						setSecureEmailBlock(emailPolicy2.emailConfig.serverAddress, true, false);
					}
				}
			}
			status = getEmailConfigStatus();
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
		return status;

	}

	/**
	 * Sends one risk-rating request containing the billing id and the name-to-hash map from the
	 * APP_TO_QUERY_KEY extra. pauseTimer, resumeTimer and resetAll always put a HashMap there,
	 * which makes the cast hold. A null or empty map skips the request. The response arrives later
	 * through AppRatingsTicketListener, which is given this evaluator and the preference store.
	 */
	@Override
	public void forwardIntent(Intent intent) {

		Logger3.info(TAG, "Webservice call to get the App Ratings");

		final ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
		final ManagerProvider accountService = application.getAccountService();
		final HashMap<String, String> appsToQuery = (HashMap<String, String>)intent.getSerializableExtra("APP_TO_QUERY_KEY");

		if(appsToQuery == null || appsToQuery.size() == 0){
			Logger3.info(TAG, "No Apps received in the intent. Hence skipping the webservice call");
			return;
		}
		
		final PreferenceStore2 prefStore = accountService.getPreferenceStore();
		final String billingId = prefStore.getString("BILLING_ID");
		final RiskRating appRating = new RiskRating();
		appRating.setBillingId(billingId);
		appRating.setAppsToQuery(appsToQuery);
		final RiskRating appRatingRequest = new RequestBuilder<RiskRating>().build(appRating);
		final Ticket ticket = reportHandler.getWebServicesClient().submitDirect(appRatingRequest);
		reportHandler.getTicketEventBus().subscribe(ticket,
				new AppRatingsTicketListener(this, reportHandler, prefStore));
	}

	/**
	 * A failed ratings request is tried again later.
	 */
	void onRatingsFailed() {
		scheduleAppRatingRetry();
	}

	/**
	 * Stores the ratings of the response and tells whether any app got a new one.
	 */
	boolean hasNewRatings(final RiskRating response) {
		final ManagerProvider accountService = application.getAccountService();
		final InstalledAppDatabase packageStore = accountService.getTaskRepository();
		boolean createAppRatingAlert = false;
		final List<DeviceSoftware> deviceSwList = response.getDeviceSoftwareList();
		if(deviceSwList != null && deviceSwList.size() > 0){
			for(DeviceSoftware devSw:deviceSwList){
				final String appName = devSw.getBundleId();
				if(appName == null){
					Logger3.error(TAG, "Device Software BundleId is null, hence skipping the update");
					continue;
				}
				final SyncItem item = packageStore.getItemByName(appName);
				final long currentTime = System.currentTimeMillis();
				if(devSw.getStatus().equals("REVIEWED")){
					item.setLastModified(currentTime);
					int riskRating = -1;
					try{
						riskRating = Integer.parseInt(devSw.getRiskRating());
					}catch(NumberFormatException nfe){
						Logger3.error(TAG, "Number Format Exception for Rating of App",appName);
					}
					item.setSize(riskRating);
					item.setLastModified(currentTime);
					Logger3.info(TAG, "Risk Rating: "+riskRating, " updated for the app: ", appName);
					createAppRatingAlert = true;
				}
				else{
					Logger3.info(TAG, "Risk Rating not available for the app ",appName);
				}
				item.setRetryCount(item.getRetryCount() + 1);
				item.setTimestamp(currentTime);
				item.setPath(devSw.getVendorName());
				packageStore.removeItem(item);
			}
		}
		else{
			Logger3.error(TAG, "Device Software list is empty in the App Rating Response");
		}
		return createAppRatingAlert;
	}
	/**
	 * Schedules two PolicyIntentHandler alarms starting now, passing 1800000L and 86400000L, which
	 * are 30 minutes and 24 hours when read as milliseconds. Both PendingIntents are kept under
	 * their action names so that validateInput can cancel them. resetAll then queries every app at
	 * once.
	 */
	@Override
	public void retryRequest() {
		final PendingIntent ratingSreviceShortTimerInt = IntentLauncher.scheduleAction(application, SystemClock.elapsedRealtime(), 
				1800000L, "APP_RATINGS_SHORT_TIMER", PolicyIntentHandler.class);
		final PendingIntent ratingSreviceLongTimerInt = IntentLauncher.scheduleAction(application, SystemClock.elapsedRealtime(), 
				86400000L, "APP_RATINGS_LONG_TIMER", PolicyIntentHandler.class);
		putPendingIntent("APP_RATINGS_SHORT_TIMER", ratingSreviceShortTimerInt);
		putPendingIntent("APP_RATINGS_LONG_TIMER", ratingSreviceLongTimerInt);
		resetAll();
	}

	/**
	 * Cancels both rating alarms that retryRequest registered.
	 */
	@Override
	public void validateInput() {
		removePendingIntent("APP_RATINGS_SHORT_TIMER");
		removePendingIntent("APP_RATINGS_LONG_TIMER");
	}

	/**
	 * Collects the apps that getItemsByState(4) returns and sends their names and hashes to
	 * forwardIntent through GET_APP_RATINGS_BY_WEBSERVICE. resumeTimer does the same with
	 * getItemsByType(4), and resetAll does it with every item. An empty result sends nothing.
	 */
	@Override
	public void pauseTimer() {
		Logger3.info(TAG, "Short Rating Action Timer");
		final ManagerProvider accountService = application.getAccountService();
		final InstalledAppDatabase packageStore = accountService.getTaskRepository();
		final List<SyncItem> appItemShortAttempt = packageStore.getItemsByState(4);
		Logger3.debug(TAG, "Unrated short attempted apps " + appItemShortAttempt.size());
		if(appItemShortAttempt != null && appItemShortAttempt.size() > 0){
			final HashMap<String,String> appsToQuery = new HashMap<String,String>();
			for(SyncItem app:appItemShortAttempt){
				appsToQuery.put(app.getName(), app.getHash());
			}
			final Intent ratingSreviceIntent = new Intent(application, PolicyIntentHandler.class);
			ratingSreviceIntent.setAction("GET_APP_RATINGS_BY_WEBSERVICE");
			ratingSreviceIntent.putExtra("APP_TO_QUERY_KEY", appsToQuery);
			IntentLauncher.startServiceSafely(application, ratingSreviceIntent);
		}
	}

	@Override
	public void resumeTimer() {
		Logger3.info(TAG, "Long Rating Action Timer");
		final ManagerProvider accountService = application.getAccountService();
		final InstalledAppDatabase packageStore = accountService.getTaskRepository();
		final List<SyncItem> appItemLongAttempt = packageStore.getItemsByType(4);
		Logger3.info(TAG, "Unratted long attempted apps " + appItemLongAttempt.size());
		if(appItemLongAttempt != null && appItemLongAttempt.size() > 0){
			final HashMap<String,String> appsToQuery = new HashMap<String,String>();
			for(SyncItem app:appItemLongAttempt){
				appsToQuery.put(app.getName(), app.getHash());
			}
			final Intent ratingSreviceIntent = new Intent(application, PolicyIntentHandler.class);
			ratingSreviceIntent.setAction("GET_APP_RATINGS_BY_WEBSERVICE");
			ratingSreviceIntent.putExtra("APP_TO_QUERY_KEY", appsToQuery);
			IntentLauncher.startServiceSafely(application, ratingSreviceIntent);
		}
	}

	@Override
	public void resetAll() {
		Logger3.info(TAG, "Complete Data Collection Rating Action Timer");
		final ManagerProvider accountService = application.getAccountService();
		final InstalledAppDatabase packageStore = accountService.getTaskRepository();
		final List<SyncItem> appItems = packageStore.getItems();
		if(appItems != null && appItems.size() > 0){
			final HashMap<String,String> appsToQuery = new HashMap<String,String>();
			for(SyncItem app:appItems){
				appsToQuery.put(app.getName(), app.getHash());
			}
			final Intent ratingSreviceIntent = new Intent(application, PolicyIntentHandler.class);
			ratingSreviceIntent.setAction("GET_APP_RATINGS_BY_WEBSERVICE");
			ratingSreviceIntent.putExtra("APP_TO_QUERY_KEY", appsToQuery);
			IntentLauncher.startServiceSafely(application, ratingSreviceIntent);
		}
	}

	/**
	 * Schedules a retry through the scheduler's scheduleRetry under the long rating timer action
	 * and the AppRatingRequestRetryAttemp counter key.
	 */
	public void scheduleAppRatingRetry() { 
		scheduleRetry(3600, 2, "APP_RATINGS_LONG_TIMER", "AppRatingRequestRetryAttemp", PolicyIntentHandler.class);
	}

	@Override
	public void stopMonitoring() {
		Logger3.warn(TAG, "Request to assign policy.");
		final ControlApplication controlApp = ControlApplication.getInstance();
		final ManagerProvider accountService = controlApp.getAccountService();
		final RequestBuilder<AssignPolicyToDevice> requestBuilder = new RequestBuilder<AssignPolicyToDevice>();
		AssignPolicyToDevice request = new AssignPolicyToDevice();
		request.setBillingId(accountService.getPreferenceStore().getString("BILLING_ID"));
		request = requestBuilder.build(request);
		final ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
		final Ticket ticket = reportHandler.getWebServicesClient().submitDirect(request);
		// The request time is recorded right after submission, so it is set even if the request fails.
		accountService.getPreferenceStore().updateString("policy.device.assignRequestTime", 
				Long.toString(System.currentTimeMillis()));
		reportHandler.getTicketEventBus().subscribe(ticket, new AssignPolicyTicketListener(this));
	}
	
	@Override
	public Map<String, ArrayList<UIPolicyParam>> parseIntentParams(Intent intent) {
		return null;
	}
	
	@Override
	public void setRequest() {}
	
	@Override
	public EmailStatus createOption(boolean isVpnAvailable) { 
		return null;
	}
	
	@Override
	public void setKioskMode(boolean b) {}
	
	/**
	 * Fetches the UPN from the web service when the policies need one and none is stored yet.
	 */
	@Override
	public void refreshPolicies() {
		if (!PolicyCompliance.hasUpnInPolicies()) {
			Logger3.info(TAG, "UPN not required");
			return;
		} 
		// The username and domain are read before the stored UPN is checked. The request uses
		// them, and UpnTicketListener receives the same values to act on the response.
		final String domainName, username;
		final PreferenceStore2 preferenceStore;
		final String enrollmentUpn;
		preferenceStore = application.getAccountService().getPreferenceStore(); 
		domainName = DeviceUtils.getDomain();
		username = DeviceUtils.getUsername();
		enrollmentUpn = preferenceStore.getString("policy.email.upn");
		if (!TextUtils.isEmpty(enrollmentUpn)) {
			Logger3.info(TAG, "UPN ", enrollmentUpn, " already exist");
			return;
		} else {
			final String billingId = preferenceStore.getString("BILLING_ID");
			UPN upnRequest = new UPN();
			upnRequest.setQueryDomain(domainName);
			upnRequest.setQueryUserName(username);
			upnRequest.setBillingId(billingId);
			upnRequest = new RequestBuilder<UPN>().build(upnRequest);
			final ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
			final Ticket ticket = reportHandler.getWebServicesClient().submitDirect(upnRequest);
			reportHandler.getTicketEventBus().subscribe(ticket,
					new UpnTicketListener(this, username, domainName, preferenceStore));
		}
	}
	
	/**
	 * The log and error lines treat a true return from scheduleRetry as a failed scheduling.
	 */
	void scheduleUpnRetry() {
		boolean fail = scheduleRetry(300, 2, "com.zalrenex.maas360.android.policy.email.upn.retry",
				"policy.email.upn.retryAttempt", PolicyIntentHandler.class, true);
		Logger3.info(TAG, "Retry to fetch UPN value:"+fail);
		if(fail) {
			Logger3.error(TAG, "Scheduling retry to fetch UPN value failed");
		}
	}

	/** The UPN retry alarm (upn.retry): fetches the UPN again. */
	@Override
	public void lockDevice() {
		resetUpnRetry();
	}

	/** The "ignore" action of a malware notification. */
	@Override
	public void showMessage(String packageName) {
		setPackageIgnored(packageName);
	}

	/** The placeholder values that the policies' %…% fields are filled from. */
	@Override
	public Map<String, String> getHeaders() {
		return getKeywordValues();
	}

	// Knox ActiveSync, container kiosk, Knox email and storage encryption are applied only on
	// Samsung devices: SamsungPolicyHandler overrides these; here there is nothing to apply.

	@Override
	public void startMonitoring() {
	}

	@Override
	public void submitRequest() {
	}

	@Override
	public void setAutoRetry(boolean configure) {
	}

	@Override
	public void setMuted(boolean encrypt) {
	}

	@Override
	public void setDebug(boolean encrypt) {
	}

	// Nothing calls these through PolicyUiController; they have no work of their own here.

	@Override
	public void showDialog() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void setVisible(boolean visible) {
	}

	@Override
	public void setLocked(boolean locked) {
	}

	@Override
	public void setSilent(boolean silent) {
	}

	@Override
	public void setHighlighted(boolean highlighted) {
	}

	@Override
	public void resetUpnRetry() {
		final ManagerProvider accountService = application.getAccountService();
		final PreferenceStore2 addDeviceStore = accountService.getPreferenceStore();
		addDeviceStore.removeKey("policy.email.upn.retryAttempt");
		refreshPolicies();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Uses double-checked locking on policyConfig, which works because the field is volatile.
	 * Locking on the literal "POLICY_LOCK" shares the lock with any other code that locks the same
	 * interned string. The asset named by POLICY_FILE_NAME, or "policy.pol" when that is empty, is
	 * read whole in 8192-character chunks. An empty file or any exception leaves policyConfig
	 * null, so the next call tries again.
	 */
	@Override
	public PolicyConfig getSessionStore() {
		if (policyConfig == null) {
			synchronized ("POLICY_LOCK") {
				if(policyConfig == null) {
					try {
						final AssetManager assetMgr = application.getAssets();
						if (assetMgr != null) {
							final PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
							String configFileName = prefStore.getString("POLICY_FILE_NAME");
							InputStream is = assetMgr.open(DeviceUtils.isNullOrEmpty(configFileName) ? "policy.pol" : configFileName);
							final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							final StringBuffer sb = new StringBuffer(8192);
							final char[] buffer = new char[8192];
							int nread = 0;

							try {
								nread = reader.read(buffer);
								while (nread != -1) {
									sb.append(buffer, 0, nread);
									nread = reader.read(buffer);
								}
							} finally {
								reader.close();
							}
							if(sb.length() > 0) {
								policyConfig = PolicyConfig.parsePolicyXml(sb.toString());
							}
						}
					} catch (Exception e) {
						Logger3.error(TAG, e);
					}
				}
			}
		}
		return policyConfig;
	}
	
	@Override
	public void dismissDialog() {
		// The new Exception is passed only so that the log records the caller's stack. Any failure
		// ends the deletion sequence silently, and the later steps are skipped.
		Logger3.info(TAG, new Exception(), "Deleting policy files from disk");
		synchronized ("DEVICE_ADMIN_LOCK") {
			try {
				PolicyManager.getInstance().deletePolicyFiles();
				PersonaPolicyManager.deleteStoredPolicyFiles();
				PolicyManager.getInstance().clearDevicePolicy();
				PolicyManager.getInstance().clearOldPolicy();
			} catch (Exception e) {}
		}
	}

	/**
	 * The active policy set, read from PolicyManager on every call rather than cached here.
	 */
	@Override
	public DevicePolicies getPrimaryState() {
		return PolicyManager.getInstance().getDevicePolicy();
	}

	/**
	 * True when PolicyManager holds an active device policy.
	 */
	@Override
	public boolean isRunning() {
		return PolicyManager.getInstance().hasDevicePolicy();
	}

	/**
	 * The previous policy set, which performSelectiveWipe and the swap methods use as the old
	 * state.
	 */
	@Override
	public DevicePolicies getSecondaryState() {
		return PolicyManager.getInstance().getOldDevicePolicy();
	}

	/**
	 * Policies count as available when the profile policy is locked, even without an active set.
	 */
	@Override
	public boolean isConnected() {
		Logger3.debug(TAG, "Checking if policies are available");
		return application.getProfileProvider().getPolicy().isLocked() || getPrimaryState() != null;
	}

	/**
	 * Reloads policies through PolicyManager, passing reset through.
	 */
	@Override
	public void setReadOnly(boolean reset) {
		PolicyManager.getInstance().loadPolicies(reset);
	}

	/**
	 * This no-argument overload clears the active device policy, unlike setHighlighted(boolean),
	 * which is empty.
	 */
	@Override
	public void setHighlighted() {
		PolicyManager.getInstance().clearDevicePolicy();
    }

	@Override
    public PiiPolicy getRequest() {
    	// A PII policy not loaded yet also sets the control service's dirty flag to false; it is
    	// read from the PII action requests (PolicyManager loads it again with the device policy).
    	if(piiPolicy == null){
    		application.getControlService().setDirty(false);
    		piiPolicy = PiiPolicy.fromXml(application.getAccountService().getEntryStore().getNames("PIIActionRequest"));
    	}
        return piiPolicy;
    }

    /**
     * Replaces the cached PII policy. Passing null makes the next getRequest parse it again.
     */
    @Override
    public void setRequest(PiiPolicy piiPolicy) {
        this.piiPolicy = piiPolicy;
    }
	
	/**
	 * Removes every stored persona-policy preference and file. It then unlocks the profile policy
	 * and refreshes the profile provider before clearing its session.
	 */
	@Override
	public void onResume() {
		final PreferenceStore2 addDeviceStore =
				application.getAccountService().getPreferenceStore();
		addDeviceStore.removeKey("policy.persona.PolicyAvailable");
		addDeviceStore.removeKey("policy.persona.data");
		addDeviceStore.removeKey("policy.persona.id");
		addDeviceStore.removeKey("policy.marker");
		addDeviceStore.removeKey("policy.persona.name");
		addDeviceStore.removeKey("policy.persona.retryAttempt");
		addDeviceStore.removeKey("policy.persona.PERSONA_POLICY_XML");
		addDeviceStore.removeKey("policy.persona.version");
		addDeviceStore.removeKey("policy.persona.PolicyNotAvailable");
		PersonaPolicyManager.deleteStoredPolicyFiles();
		application.getProfileProvider().getPolicy().setLocked(false);
		application.getProfileProvider().refresh();
		application.getProfileProvider().clearSession();
	}

	/**
	 * Without malware protection on the account, or without an enabled malware policy in the
	 * active set, all "MALWARE" notifications are cancelled and nothing else happens. Otherwise
	 * existing notifications are cleared and each detected package is handled according to the
	 * remediation action. REPORT only posts a notification. UNINSTALL posts it, starts the system
	 * uninstall screen, and keeps the package in the pending-uninstall preference.
	 */
	@Override
	public void onPause() {
		Logger3.info(TAG, "Enforcing malware detection");
		DevicePolicies activeSet = application.getDeviceRegistry().getPrimaryState();
		if (activeSet != null) {
			TalratiaPolicy mdmTalratiaPolicy = activeSet.getAndroidMdmTalratiaPolicy();
			if (!ContainerContext.getInstance().getStatusHandler().getAccountInfo().isTalratiaEnabled() 
					|| mdmTalratiaPolicy == null
					|| !mdmTalratiaPolicy.isEnabled()) {
				NotificationManager notificationManager = (NotificationManager)
						application.getSystemService("notification");
				NotificationHelper.cancelAll(notificationManager, "MALWARE");
				return;
			}
			
			final RemediationAction remediationAction = mdmTalratiaPolicy.getRemediationAction();
			Map<String, String> malwareStatus = TalratiaRiskChecker.getMalwareStatus();
			Set<String> malwarePackageNames = malwareStatus.keySet();
			final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
			StringBuffer malwaresToUninstall = new StringBuffer();
			Set<String> oldUninstallPackages = null;
			// Example: a pending value of "a,b," with packages b and c detected becomes "a,b,c,",
			// because b is already listed. The ignore list is cleared on this path, so every
			// uninstall notification is shown again.
			if (remediationAction == RemediationAction.UNINSTALL) {
				// Packages already pending uninstall
				String oldPendingUninstalls = preferenceStore.getString("talratia.malware.pendingUninstall");
				malwaresToUninstall.append(oldPendingUninstalls);
				oldUninstallPackages = new HashSet<String>();
				oldUninstallPackages.addAll(Arrays.asList(oldPendingUninstalls.split(",")));

				// Clear all ignored notifications
				preferenceStore.removeKey("talratia.notification.ignoredApps");
			}
			
			final NotificationManager notificationManager = (NotificationManager)
					application.getSystemService("notification");
			NotificationHelper.cancelAll(notificationManager, "MALWARE");
			// With no detected packages, the pending-uninstall preference is left as it was.
			if (!malwarePackageNames.isEmpty()) { 
				for (String malwarePackageName : malwarePackageNames) {
					if (remediationAction == RemediationAction.REPORT) {
						cancelMalwareNotification(malwarePackageName, malwareStatus.get(malwarePackageName));
					} else if (remediationAction == RemediationAction.UNINSTALL) {
						// Notify and attempt to uninstall, keeping the pending state in prefs
						if (!oldUninstallPackages.contains(malwarePackageName)) {
							malwaresToUninstall.append(malwarePackageName).append(",");
						}
						uninstallMalware(malwarePackageName, malwareStatus.get(malwarePackageName));
					}
				}	

				preferenceStore.updateString("talratia.malware.pendingUninstall", malwaresToUninstall.toString());
			}
		}
	}

	/**
	 * Posts the malware notification first, then opens the system uninstall dialog for the
	 * package. It returns true whatever the user chooses.
	 */
	protected boolean uninstallMalware(String malwarePackageName, String malwareLabel) {
		cancelMalwareNotification(malwarePackageName, malwareLabel);

		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", malwarePackageName, null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(intent);

		return true;
	}

	/**
	 * Appends the package to the comma-separated ignore list; for example, "a" followed by "b"
	 * gives "a,b". It then cancels that package's notification with the same arguments that
	 * cancelMalwareNotification posts it with.
	 */
	@Override
	public void setPackageIgnored(String ignoring) {
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		String originalString = preferenceStore.getString("talratia.notification.ignoredApps");
		if (TextUtils.isEmpty(originalString)) {
			originalString = ignoring;
		} else {
			originalString = originalString + "," + ignoring;
		}
		preferenceStore.updateString("talratia.notification.ignoredApps", originalString);
		Logger3.info(TAG, "Notifications ignored for ", originalString);

		final NotificationManager notificationManager = (NotificationManager)
				application.getSystemService("notification");
		NotificationHelper.cancel(notificationManager, "MALWARE", 
				ignoring, 32);
	}

	/**
	 * Despite its name, this method posts a notification: tapping it opens the uninstall dialog,
	 * and it has Ignore and Uninstall actions. Nothing is posted when malware protection is off or
	 * the package is in the ignore list. The list is compared by exact match after splitting on
	 * commas.
	 */
	private void cancelMalwareNotification(String malwarePackageName, String malwareLabel) {
		if (!ContainerContext.getInstance().getStatusHandler().getAccountInfo().isTalratiaEnabled()) {
			Logger3.info(TAG, "Skip malware notification for package: ", malwarePackageName);
			return;
		}

		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		String ignoring = preferenceStore.getString("talratia.notification.ignoredApps");
		List<String> ignored = Arrays.asList(ignoring.split(","));
		if (ignored.contains(malwarePackageName)) {
			Logger3.info(TAG, "Notification already ignored for ", malwarePackageName);
			return;
		}

		NotificationManager notificationManager = (NotificationManager) 
				application.getSystemService("notification");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", malwarePackageName, null));
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
		Bitmap large = ((BitmapDrawable)application.getResources().getDrawable(R.drawable.malware)).getBitmap();
		PendingIntent defaultIntent = PendingIntentFactory2.getActivity(application, 0, 
				uninstallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// build action intents
		Intent ignoreIntent = new Intent(application, PolicyIntentHandler.class);
		ignoreIntent.setAction("com.zalrenex.maas360.policy.talratia.IGNORE_MALWARE_NOTIFICATION_ACTION");
		ignoreIntent.putExtra("com.zalrenex.maas360.policy.talratia.IGNORE_MALWARE_NOTIFICATION_PACKAGE_NAME", malwarePackageName);
		// Using the package's hashCode as the request code gives each package its own
		// PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would replace the package extra
		// of an earlier notification's Ignore action, because extras are not part of PendingIntent
		// matching. The content intent can keep code 0 because its package Uri already differs.
		PendingIntent ignoreIntent2 = PendingIntentFactory2.getService(application, malwarePackageName.hashCode(),
				ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder = builder
				.setContentTitle(application.getString(R.string.malware_detected))
				.setSmallIcon(R.drawable.malware_small)
				.setLargeIcon(large)
				.setContentText(application.getString(R.string.malware_detected))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(defaultIntent)
				.addAction(R.drawable.dismiss, application.getString(R.string.ignore), ignoreIntent2)
				.addAction(R.drawable.uninstall, application.getString(R.string.uninstall), defaultIntent);

		// parse out package.
		String malwarePackageLabel;
		try {
			malwarePackageLabel = application.getPackageManager().getApplicationLabel(
					application.getAccountProvider().requirePackageInfo(malwarePackageName).applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Logger3.warn(TAG, "Error fetching app name for package name: ", malwarePackageName);
			malwarePackageLabel = malwarePackageName;
		}

		if (malwarePackageLabel == null) {
			malwarePackageLabel = malwarePackageName;
		}

		String notificationText = String.format(
				application.getString(R.string.malware_notification_message), malwareLabel, malwarePackageLabel);
		Notification note = new NotificationCompat.BigTextStyle(builder)
				.bigText(notificationText)
				.build();

		// Assigning flags replaces any flags the builder set, while defaults is combined with |=
		// so that sound is added to the builder's defaults.
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.defaults |= Notification.DEFAULT_SOUND;
		NotificationHelper.notify(notificationManager, "MALWARE",
				malwarePackageName, 32, note);
	}

	/**
	 * Posts an "uninstalled" notification that opens the device compliance screen through
	 * DelegatorActivity, clearing the task. It uses the same notify arguments as the malware
	 * notification for that package.
	 */
	protected void notifyMalwareUninstalled(String malwarePackageName, String malwareLabel) {
		NotificationManager notificationManager = (NotificationManager)
				application.getSystemService("notification");

		NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
		Bitmap large = ((BitmapDrawable)application.getResources().getDrawable(R.drawable.malware)).getBitmap();

		Bundle extras = new Bundle();
		extras.putString("container_key", "container_device_compliance_state");
		Intent resultIntent = new Intent(application, DelegatorActivity.class);
		resultIntent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
		resultIntent.putExtra("EXTRA_FRAGMENT_BUNDLE", extras);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent resultPendingIntent =
				PendingIntentFactory2.getActivity(application, 0,
						resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder = builder
				.setContentTitle(application.getString(R.string.malware_uninstalled))
				.setSmallIcon(R.drawable.malware)
				.setLargeIcon(large)
				.setContentText(application.getString(R.string.malware_uninstalled))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(resultPendingIntent);

		// parse out package.
		String malwarePackageLabel;
		try {
			malwarePackageLabel = application.getPackageManager().getApplicationLabel(
					application.getAccountProvider().requirePackageInfo(malwarePackageName).applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Logger3.warn(TAG, "Error fetching package label for package id ", malwarePackageName);
			malwarePackageLabel = malwarePackageName;
		}

		if (malwarePackageLabel == null) {
			malwarePackageLabel = malwarePackageName;
		}

		String notificationText = String.format(
				application.getString(R.string.malware_uninstall_notification), malwareLabel, malwarePackageLabel);
		Notification note = new NotificationCompat.BigTextStyle(builder)
				.bigText(notificationText)
				.build();
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.defaults |= Notification.DEFAULT_SOUND;
		NotificationHelper.notify(notificationManager, "MALWARE",
				malwarePackageName, 32, note);
	}
	
	/**
	 * Applies the stored UPN to the loaded policies and then to the persona policy file, in that
	 * order.
	 */
	@Override
	public void onSessionReset() {
		PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
		String upn = prefStore.getString("policy.email.upn");
		replaceUpnInPolicies(upn);
		persistPersonaPolicy(upn);
	}

	private void replaceUpnInPolicies(String upn) {
		PolicyManager.getInstance().replaceUpn(upn);
	}

	/**
	 * Replaces "%upn%" in the persona policy data and stores the result Base64-encoded. Example:
	 * data "a%upn%b" with UPN "u" becomes "aub" before encoding. The XML is written to the file
	 * and to a preference, the CRC preference is set to the MD5 of the encoded data, and the
	 * policy store is refreshed.
	 */
	private void persistPersonaPolicy(String upn) {
		final PersonaPolicyDetails personaPolicy = new PersonaPolicyManager().loadPolicyFile("persona_policy.xml");
		String updatedPolicyData = personaPolicy.getData().replace("%upn%", upn);
		personaPolicy.setData(new String(Base64.encode(updatedPolicyData.getBytes(), Base64.DEFAULT)));
		String xmlString = personaPolicy.toXML();
		CeFileStore.storeFile("persona_policy.xml", xmlString);
		final PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
		prefStore.updateString("policy.persona.PERSONA_POLICY_XML", xmlString);
		prefStore.updateString("persona_policy_CRC", DeviceUtils.md5Hex(personaPolicy.getData()));
		AppSettings pService = PolicyStoreImpl.getInstance();
		pService.refresh();
	}
	
	/**
	 * Maps a compliance action to the intent that resolves it. A null action or any action not
	 * listed returns null. CREDENTIAL_UNLOCK picks its action string by API level and needs a
	 * non-null params map to read the certificate type.
	 */
	@Override
	public Intent buildIntent(ComplianceAction complianceAction,
			Map<String, String> params) {
		Intent intent = null;
		if (complianceAction != null) {
			switch (complianceAction) {
			case DEVICEMGR_SET_NEW_PASSWORD:
				intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				break;
			case ENFORCE_SETTINGS:
				intent = new Intent(ControlApplication.getInstance(), ActionIntentHandler.class);
				intent.setAction("ENFORCE_SETTINGS_INTENT");
				intent.putExtra("SettingId", 11);
				intent.putExtra("ForceApply", true);
				break;
			case ADD_SECONADARY_DEVICE_MANAGER:
				intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, application.getBroadcaster().getHandler());
				break;
			case ADD_WATCHDOG_DEVICE_MANAGER:
				intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, application.getBroadcaster().getOwner());
				break;
			case CREDENTIAL_UNLOCK:
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					intent = new Intent("android.credentials.UNLOCK");
				} else {
					intent = new Intent("com.android.credentials.UNLOCK");
				}
				Bundle bundle = new Bundle();
				bundle.putString("INSTALL_CERT_TYPE_EXTRA", params.get("INSTALL_CERT_TYPE_EXTRA"));
				intent.putExtra("ACTION_BUNDLE", bundle);
				break;
			case APPLICATION_SETTINGS:
				intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
				break;
			default:
				break;
			}
		}
		return intent;
	}

	/**
	 * Schedules a risk assessment unless malware protection is off, or the active set lacks an
	 * enabled malware policy. PendingIntent with FLAG_NO_CREATE returns null when no matching
	 * intent exists, so scheduling happens when none is pending or when the checker is running.
	 * The delay is 30 * 1000 (30000), or 0 when clearMalware is true.
	 */
	@Override
	public void setRestrictionsEnabled(boolean clearMalware) {
		DevicePolicies activeSet = getPrimaryState();
		if (activeSet != null) {
			TalratiaPolicy mdmTalratiaPolicy = activeSet.getAndroidMdmTalratiaPolicy();
			if (!ContainerContext.getInstance().getStatusHandler().getAccountInfo().isTalratiaEnabled()
					|| mdmTalratiaPolicy == null 
					|| !mdmTalratiaPolicy.isEnabled()) {
				Logger3.info(TAG, "Talratia not enabled");
				return;
			}
			Intent recalculateIntent = new Intent(application, TalratiaIntentHandler.class);
			recalculateIntent.setAction(TalratiaRiskChecker.recalculateAction);
			PendingIntent pending = PendingIntentFactory2.getService(application, 0, 
					recalculateIntent, PendingIntent.FLAG_NO_CREATE);
			if (pending == null || TalratiaRiskChecker.isRunning()) {
				Logger3.info(TAG, "Scheduling talratia risk assessment");
				long delay = 30 * 1000;
				if (clearMalware) {
					delay = 0;
				}

				IntentLauncher.scheduleOneShot(application, delay,
						TalratiaRiskChecker.recalculateAction, TalratiaIntentHandler.class);
			} else {
				Logger3.info(TAG, "Not scheduling talratia risk assessment");
			}
		}
	}
	
	@Override
	public Map<String, String> getKeywordValues() {
		// Builds the values for the %upn%, %email% and %deviceid% placeholders. An empty stored
		// value maps the placeholder to itself, so a substitution leaves the text unchanged.
		// Example: an empty UPN gives "%upn%" mapped to "%upn%".
		final String[] keys = new String[] {
				"policy.email.upn",
				"EmailAddress",
				"CSN"
		};
		final ManagerProvider accountService = application.getAccountService();
		final PreferenceStore2 prefStore = accountService.getPreferenceStore();
		final Map<String, String> prefsMap = prefStore.getStrings(keys);
		final Map<String, String> returnMap = new HashMap<String, String>();
		for (String prefsKey : prefsMap.keySet()) {
			if ("policy.email.upn".equalsIgnoreCase(prefsKey)) {
				returnMap.put("%upn%",
						!TextUtils.isEmpty(prefsMap.get("policy.email.upn"))
						? prefsMap.get("policy.email.upn")
								: "%upn%");
			} else if ("EmailAddress".equalsIgnoreCase(prefsKey)) {
				returnMap.put("%email%",
						!TextUtils.isEmpty(prefsMap.get("EmailAddress"))
						? prefsMap.get("EmailAddress")
								: "%email%");
			} else if ("CSN".equalsIgnoreCase(prefsKey)) {
				returnMap.put("%deviceid%",
						!TextUtils.isEmpty(prefsMap.get("CSN"))
						? prefsMap.get("CSN")
								: "%deviceid%");
			}
		}

		// %username% and %user% receive the same value. When the username or domain is empty, its
		// key is left out of the map rather than mapped to itself.
		if(!TextUtils.isEmpty(DeviceUtils.getUsername())) {
			returnMap.put("%username%", DeviceUtils.getUsername());
		}
		if(!TextUtils.isEmpty(DeviceUtils.getUsername())) {
			returnMap.put("%user%", DeviceUtils.getUsername());
		}
		if(!TextUtils.isEmpty(DeviceUtils.getDomain())) {
			returnMap.put("%domain%", DeviceUtils.getDomain());
		}

		return returnMap;
	}

	/**
	 * handleEvent, finishActivity and hideProgress do nothing in this class.
	 */
	@Override
	public void handleEvent(DevicePasscodePolicy mdet) { }

	@Override
	public void finishActivity() { }

	@Override
	public void hideProgress() { }
}
