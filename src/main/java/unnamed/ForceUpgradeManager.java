package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether this app's blocking upgrade screen is shown, based on support info stored per
 * bundle id.
 */
public class ForceUpgradeManager {

	private static final String TAG = ForceUpgradeManager.class.getSimpleName();

	/**
	 * Starts the force upgrade activity if the blocking screen should be shown for this app.
	 */
	public static void checkForceUpgrade() {
		MaaSSupportInfoDetail supportDetail = ContainerContext.getInstance().getSyncHandler()
		                                                      .findByKey(ContainerContext.getInstance().getContext().getPackageName());
		if (supportDetail != null && shouldShowForceUpgrade(supportDetail)) {
			startForceUpgradeActivity(supportDetail);
		}
	}

	/**
	 * Syncs the stored support info with the given details.
	 * @param supportDetails all the support details of the app
	 */
	public static void syncAppStatus(List<MaaSSupportInfoDetail> supportDetails) {
		// A null list leaves the store untouched, while an empty list marks every stored entry as
		// removed.
		if (supportDetails == null) {
			return;
		}
		SupportInfoStore store = ContainerContext.getInstance().getSyncHandler();
		List<MaaSSupportInfoDetail> previousSupportDetails = store.loadAll();
		List<MaaSSupportInfoDetail> newitems = getNewDetails(previousSupportDetails, supportDetails);
		// Null when nothing was stored before, so a first sync only inserts.
		List<MaaSSupportInfoDetail> updateItems = getUpdatedDetails(previousSupportDetails, supportDetails);
		List<String> deletedItems = getRemovedBundleIds(previousSupportDetails, supportDetails);

		if (newitems != null && !newitems.isEmpty()) {
			Logger3.info(TAG, "Inserting app status for " + newitems.size(), " apps");
			store.save(newitems);
		}

		if (updateItems != null && !updateItems.isEmpty()) {
			Logger3.info(TAG, "updating app status for " + updateItems.size(), " apps");
			store.replaceAll(updateItems);
		}
		if (deletedItems != null && !deletedItems.isEmpty()) {
			Logger3.info(TAG, "deleting app status for " + deletedItems.size(), " apps");
			for (String item : deletedItems) {
				store.remove(item);
			}
		}
	}

	/**
	 * Fetches new support details
	 * @return new details list, empty if there are no new items
	 */
	private static List<MaaSSupportInfoDetail> getNewDetails(List<MaaSSupportInfoDetail> previousSupportDetails,
	                                                         List<MaaSSupportInfoDetail> supportDetails) {
		List<MaaSSupportInfoDetail> newList = new ArrayList<MaaSSupportInfoDetail>();
		for (MaaSSupportInfoDetail supportDetail : supportDetails) {
			if (!containsBundleId(supportDetail.getBundleId(), previousSupportDetails)) {
				newList.add(supportDetail);
			}
		}
		return newList;
	}

	/**
	 * Gets the list of removed apps
	 * @return removed ids list or null
	 *         if there are no deleted items
	 */
	private static List<String> getRemovedBundleIds(List<MaaSSupportInfoDetail> previousSupportDetails,
	                                                List<MaaSSupportInfoDetail> supportDetails) {
		List<String> removedBundleIds = null;
		if (previousSupportDetails != null && !previousSupportDetails.isEmpty()) {
			// Starts from a copy of the stored entries and drops those still present, leaving only
			// the ones missing from the new list.
			List<MaaSSupportInfoDetail> removedDetails = new ArrayList<MaaSSupportInfoDetail>(previousSupportDetails);
			for (MaaSSupportInfoDetail item : previousSupportDetails) {
				if (containsBundleId(item.getBundleId(), supportDetails)) {
					removedDetails.remove(item);
				}
			}
			if (!removedDetails.isEmpty()) {
				removedBundleIds = new ArrayList<String>();
				for (MaaSSupportInfoDetail item : removedDetails) {
					removedBundleIds.add(item.getBundleId());
				}
			}
		}
		return removedBundleIds;
	}

	/**
	 * Gets the list of updated support details i.e. items that were present in the previous sync request
	 * and are also available in the new list.
	 * @return list of items which were previously present, or null if there were none before
	 */
	private static List<MaaSSupportInfoDetail> getUpdatedDetails(List<MaaSSupportInfoDetail> previousSupportDetails,
	                                                             List<MaaSSupportInfoDetail> supportDetails) {
		List<MaaSSupportInfoDetail> updatedDetails = null;
		if (previousSupportDetails != null && !previousSupportDetails.isEmpty()) {
			updatedDetails = new ArrayList<MaaSSupportInfoDetail>();
			for (MaaSSupportInfoDetail supportDetail : supportDetails) {
				if (containsBundleId(supportDetail.getBundleId(), previousSupportDetails)) {
					updatedDetails.add(supportDetail);
				}
			}
		}
		return updatedDetails;
	}

	/**
	 * Find if bundleId exists in given list.
	 * @param list list of support details
	 * @return true if the bundle id is contained in the support list:
	 *               otherwise false
	 */
	private static boolean containsBundleId(String bundleId, List<MaaSSupportInfoDetail> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}

		for (MaaSSupportInfoDetail item : list) {
			if (item.getBundleId().equals(bundleId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts ForceUpgradeActivity.
	 */
	public static void startForceUpgradeActivity(MaaSSupportInfoDetail item) {
		Context context = ContainerContext.getInstance().getContext();
		boolean allowCancel = false;

		// 259200000 ms is 72 hours, counted from when the block status was received.
		boolean isWithinGracePeriod = (System.currentTimeMillis() - item.getBlockedStatusReceivedTime() < 259200000L);
		boolean pureSoftblockMode = "SOFT_BLOCK".equals(item.getStatus());

		if (("BLOCK".equals(item.getStatus()) && !isWithinGracePeriod) ||
				"EMERGENCY_BLOCK".equals(item.getStatus())) {
			allowCancel = true;
		}
		Intent intent = new Intent(context, ForceUpgradeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra carries the negation of allowCancel. It is false for BLOCK past the grace
		// period and for EMERGENCY_BLOCK, and true for every other status.
		intent.putExtra("ALLOW_CANCEL", !allowCancel);
		intent.putExtra("PURE_SOFT_BLOCK_MODE", pureSoftblockMode);
		intent.putExtra("UPGRADE_MSG", item.getUpgradeMessage());
		Logger3.info(TAG, "Starting blocking activity for forced upgrade with value of allowCancel : " + !allowCancel);
		context.startActivity(intent);
	}

	/**
	 * Checks whether the blocking screen should be shown for the given support status.
	 * It is not shown while the snooze time since the last prompt has not expired.
	 * @param item MaaSSupportInfoDetail detail of the item
	 * @return true if blocking screen should be displayed
	 */
	public static boolean shouldShowForceUpgrade(MaaSSupportInfoDetail item) {
		boolean showForceUpgrade = false;

		ContainerContext cc = ContainerContext.getInstance();
		Context context = cc.getContext();
		boolean bulldId = false;
		if (AppCatalogUtils.isAppInstalled(context.getPackageName())) {
			bulldId = true;
		}
		// Nothing is shown unless this app's own package is reported as installed.
		if (bulldId) {
			String versionCode = null;
			try {
				PackageInfo info = cc.getSettingsHandler().requirePackageInfo(context.getPackageName());
				if (info != null) {
					versionCode = String.valueOf(info.versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger3.debug(TAG, context.getPackageName(), " not found on device");
			}
			boolean pureSoftblock = false;
			if (item == null || TextUtils.isEmpty(item.getStatus()) || "ALLOW".equals(item.getStatus())
					|| (versionCode == null || !versionCode.equals(item.getVersionCode()))) {
				showForceUpgrade = false;
			} else {
				Logger3.info(TAG, " MaaS app version and status : ", item.getVersionCode(), item.getStatus());
				boolean isWithinGracePeriod = (System.currentTimeMillis() - item.getBlockedStatusReceivedTime() < 259200000L);
				SharedPreferences sharedPref = context.getSharedPreferences("com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF", Context.MODE_PRIVATE);
				// Defaults to true when never stored, so a BLOCK inside the grace period is then
				// shown without the snooze check.
				pureSoftblock = sharedPref.getBoolean("PURE_SOFT_BLOCK_MODE", true);
				// SOFT_BLOCK is always subject to the snooze check. EMERGENCY_BLOCK and BLOCK past
				// the grace period are shown without it.
				if ("SOFT_BLOCK".equals(item.getStatus()) ||
						("BLOCK".equals(item.getStatus()) && isWithinGracePeriod && !pureSoftblock)) {
					// Check when was the last time user viewed the blocking screen
					long thisInterval = sharedPref.getLong("NEXT_PROMPT_INTERVAL", -1);
					long lastViewedInterval = sharedPref.getLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", -1);

					// Suppressed only when NEXT_PROMPT_INTERVAL is stored and the time elapsed
					// since that value is below the stored LAST_VIEWED value.
					if (thisInterval != -1
							&& System.currentTimeMillis() - thisInterval < lastViewedInterval) {
						Logger3.info(TAG, "not showing blocking activity as snooze time has not expired");
						return false;
					}
				}
				showForceUpgrade = true;
			}
		}

		return showForceUpgrade;
	}

	public static long getOneDayMillis() {
		// 24 hours in milliseconds.
		return 86400000L;
	}
	
	/**
	 * Broadcasts the support info update event.
	 */
	public static void sendUpdateBroadcast() {
		Intent updateIntent = BroadcastIntents.createEventIntent(Event.MAAS_SUPPORT_INFO_UPDATE);
		ContainerContext.getInstance().getContext().sendBroadcast(updateIntent);
	}
}
