/*
 * Downloads the account's persona policy list, filters it by device ownership, records per-policy
 * applicability, then fetches, MD5-checks, parses, saves, encrypts and applies one policy's
 * details. Requests are submitted to the report handler's request service, and their results
 * arrive asynchronously at PolicyListCallback and PolicyDetailsCallback, which are given this
 * handler and the latest marker. State is shared through the account preferences (the
 * policy.persona keys, policy.marker and the stored CRC) and through the name registry, whose
 * entries are keyed by policy id. Parse, save and CRC failures all go to retryPolicyDownload, and
 * processPolicyData resets that method's attempt counter once a policy has been saved.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.Applicability;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.Location;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.Locations;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicies;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicy;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.Time;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.TimeWindows;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for downloading and saving the latest persona policy.
 */
public class PersonaPolicyHandler extends PendingRetryScheduler implements
		ServiceCallback {

	static String TAG = DeviceUtils
			.getSimpleClassName(PersonaPolicyHandler.class);
	/**
	 * Policy type written into both the details object and the policy store record, so that stored
	 * persona policies can be told apart from other types.
	 */
	private static String POLICY_TYPE = "PERSONA";
	private static String ENABLED_FLAG = "1";
	private static String DISABLED_FLAG = "0";
	private static String YES_VALUE = "yes";
	/**
	 * Maps the device's Ownership preference to a bit that is ANDed with each policy's ownership
	 * mask in filterPoliciesByOwnership. Corporate variants give 1, shared gives 2, employee-owned
	 * gives 4, and unknown, blank or null gives 8. A HashMap accepts the null key, so an absent
	 * preference still matches 8.
	 */
	private static final HashMap<String, Integer> OWNERSHIP_FLAGS = new HashMap<String, Integer>();

	static {
		OWNERSHIP_FLAGS.put("Corporate Owned", 1);
		OWNERSHIP_FLAGS.put("Corporate", 1);
		OWNERSHIP_FLAGS.put("Corporate Third Party", 1);
		OWNERSHIP_FLAGS.put("Corporate Shared", 2);
		OWNERSHIP_FLAGS.put("Employee Owned", 4);
		OWNERSHIP_FLAGS.put("Unknown", 8);
		OWNERSHIP_FLAGS.put("Not Defined", 8);
		OWNERSHIP_FLAGS.put(null, 8);
		OWNERSHIP_FLAGS.put("", 8);
	}

	@Override
	public void downloadPersonaPolicy(String latestMarker) {

		// A shared device with no signed-in user reports failure at once and does not schedule a
		// retry.
		if (EnrollmentHelper.isSharedDeviceWithoutUser()) {
			Logger3.info(TAG,
					"Skip Persona policy download as no user Signed In");
			Intent pushIntent = new Intent(ControlApplication.instance,
					ControlAgentIntentHandler.class);
			pushIntent.setAction("PERSONA_POLICY_DOWNLOAD_FAILED");
			IntentLauncher.startServiceSafely(application
					.getApplicationContext(), pushIntent);
			return;
		}

		DeviceUtils.ensureBackgroundProcessLimit();

		PersonaPolicies personaPolicies = new PersonaPolicies();
		String billingId = application.getAccountService().getPreferences()
				.getString("BILLING_ID");
		// An empty billing id means enrollment was removed. The method returns without the failure
		// intent and without a retry.
		if (TextUtils.isEmpty(billingId)) {
			Logger3
					.info(TAG,
							"Enrollment removed while Persona Policy download in progress.");
			return;
		}
		personaPolicies.setBillingId(billingId);
		PersonaPolicies request = (PersonaPolicies) new RequestBuilder<>()
				.build(personaPolicies);
		Ticket ticket = ContainerContext.getInstance().getReportHandler()
				.getRequestService().submitRequest(request);
		// The response is handled asynchronously. The marker travels with the callback so that a
		// later save or retry can use it.
		ContainerContext.getInstance().getReportHandler().getTicketEvents()
				.subscribe(ticket, new PolicyListCallback(this, latestMarker));

	}

	public void downloadPolicyDetails(PersonaPolicy pPolicy,
			String latestMarker) {

		PersonaPolicyDetails personaPolicyDetails = new PersonaPolicyDetails();
		String billingId = application.getAccountService().getPreferences()
				.getString("BILLING_ID");

		// Re-checked here because enrollment can be removed between the list download and this
		// details request.
		if (TextUtils.isEmpty(billingId)) {
			Logger3.info(TAG,
					"Enrollment removed after download Persona Policy is triggered");
			return;
		}

		personaPolicyDetails.setBillingId(billingId);
		personaPolicyDetails.setPolicyId(pPolicy.getPolicyId());

		PersonaPolicyDetails request = (PersonaPolicyDetails) new RequestBuilder<>()
				.build(personaPolicyDetails);
		Ticket ticket = ContainerContext.getInstance().getReportHandler()
				.getRequestService().submitRequest(request);
		ContainerContext
				.getInstance()
				.getReportHandler()
				.getTicketEvents()
				.subscribe(ticket,
						new PolicyDetailsCallback(this, pPolicy, latestMarker));

	}

	void retryPolicyDownload(String latestMarker) {
		// The attempt counter lives under policy.persona.retryAttempt, and processPolicyData
		// resets it to 0 after a successful save. The marker is passed as an extra so the forced
		// download can resume with it.
		boolean retried = scheduleRetry(5, 5, "FORCE_PERSONA_POLICY_DOWNLOAD",
				"policy.persona.retryAttempt",
				PersonaPolicyIntentHandler.class, Collections.singletonMap(
						"policy.marker", latestMarker), true);
		Logger3.error(TAG, "Retry persona policy download failed: " + retried);
		// Runs whether or not a retry was scheduled. Records for every id except the stored
		// policy.persona.id are dropped.
		removeStaleComplianceRecords();
		// The failure intent goes out only when scheduleRetry returns true.
		if (retried) {
			Intent pushIntent = new Intent(ControlApplication.instance,
					ControlAgentIntentHandler.class);
			pushIntent.setAction("PERSONA_POLICY_DOWNLOAD_FAILED");
			IntentLauncher.startServiceSafely(application
					.getApplicationContext(), pushIntent);
		}
	}

	final void processPolicyData(PersonaPolicyDetails personaPolicyDetails,
			String latestMarker, String isDefault) {

		ConfigDictionary dict = null;

		try {
			Logger3.debug(TAG, "Loading Policy : ",
					personaPolicyDetails.getData());
			// A parse exception and a null result both lead to a retry. Nothing is saved or
			// changed in preferences on these paths.
			dict = (ConfigDictionary) PolicyParser.parse(personaPolicyDetails
					.getData().getBytes());
		} catch (Exception ex) {
			Logger3.error(TAG, "Error parsing persona policy : ",
					personaPolicyDetails.getData());
			retryPolicyDownload(latestMarker);
			return;
		}
		if (dict == null) {
			Logger3.error(TAG,
					"Persona Policy did not load properly. Policy Data: "
							+ personaPolicyDetails.getData());
			retryPolicyDownload(latestMarker);
		} else {
			String policyId = personaPolicyDetails.getPolicyId();
			String policyName = personaPolicyDetails.getPolicyName();
			int policyVersion = personaPolicyDetails.getPolicyVersion();

			String lastUpdatedTime = Long.toString(System
					.currentTimeMillis());
			// Normalises the flag to the stored form. For example, "Yes" or "YES" gives "1", while
			// null, "no" or any other value gives "0".
			if (isDefault == null) {
				isDefault = DISABLED_FLAG;
			} else {
				isDefault = isDefault.toLowerCase().equals(YES_VALUE) ? ENABLED_FLAG
						: DISABLED_FLAG;
			}
			// Persisting policy record in policy store
			personaPolicyDetails.setLastUpdatedTime(lastUpdatedTime);
			personaPolicyDetails.setPolicyType(POLICY_TYPE);
			personaPolicyDetails.setDefault(isDefault);

			PolicyStoreImpl policyService = new PolicyStoreImpl();
			boolean saved = policyService.savePolicy(dict, policyId,
					policyName, policyVersion, POLICY_TYPE, lastUpdatedTime,
					isDefault);
			// If saving fails, the previously stored policy is reloaded and this policy's
			// compliance record is removed before a retry is scheduled, so the earlier policy
			// stays in effect.
			if (!saved) {
				PersonaPolicyManager.loadStoredPolicy();
				updateComplianceRecord(personaPolicyDetails.getPolicyId());
				retryPolicyDownload(latestMarker);
				return;
			}

			ControlApplication cApplication = ControlApplication.getInstance();
			// The provider is set only after the save succeeded, so it never points at a store
			// without this policy.
			application.setProfileProvider(policyService);

			// Encrypt using SecretKey
			String policyData = personaPolicyDetails.getData();
			String encryptedData = PolicyEncryptor.encrypt(application
					.getDeviceRegistry().getSecretKey(), policyData);
			// The preferences get the raw encrypted string. The details object carries it
			// Base64-encoded with DEFAULT (which inserts line breaks), and applyDetails
			// receives this encoded form.
			policyData = new String(Base64.encode(encryptedData.getBytes(), Base64.DEFAULT));
			personaPolicyDetails.setData(policyData);

			PreferenceStore2 accountPreferences = cApplication
					.getAccountService().getPreferences();

			// Resets the retry counter that retryPolicyDownload advances, so a later failure
			// starts counting from zero.
			accountPreferences.putInt(
					"policy.persona.retryAttempt", 0);
			accountPreferences.updateString(
					"policy.persona.id", personaPolicyDetails.getPolicyId());
			accountPreferences.updateString(
					"policy.persona.name",
					personaPolicyDetails.getPolicyName());

			accountPreferences.putInt(
					"policy.persona.version", personaPolicyDetails
							.getPolicyVersion());

			accountPreferences.updateString(
					"policy.persona.data", encryptedData);
			// The marker is stored only after a successful save, so a failed attempt leaves the
			// old marker for the next comparison.
			accountPreferences.updateString("policy.marker",
					latestMarker);
			// The CRC is the MD5 of the Base64-encoded encrypted form set on the details just
			// above, not of the plain policy text that verifyPolicyCrc checked.
			accountPreferences.updateString(
					"persona_policy_CRC", DeviceUtils.md5Hex(personaPolicyDetails.getData()));

			// applyPersona runs after all preferences are written, so it sees the new id, name,
			// version and data.
			ConfigResult state = cApplication.getControlService().applyPersona(
					personaPolicyDetails);

			// policy.persona.id now holds the new id, so this drops compliance records for every
			// other policy.
			removeStaleComplianceRecords();

			Intent intent = new Intent(cApplication,
					PersonaPolicyIntentHandler.class);
			intent.setAction("PERSONA_POLICY_DOWNLOAD_COMPLETE");
			// handlePolicyDownloadResult reads this same extra key and parses it with
			// ConfigResult.valueOf, so the value must be a constant name.
			intent.putExtra(ConfigResult.class.getSimpleName(), state
					.toString());
			IntentLauncher.startServiceSafely(application
					.getApplicationContext(), intent);

		}

	}

	/**
	 * Computes MD5 over the downloaded plain data and compares its hex string exactly with the
	 * server-supplied CRC. A false result means a retry has already been scheduled here.
	 */
	boolean verifyPolicyCrc(PersonaPolicyDetails result, String latestMarker) {
		boolean status = true;
		try {
			MessageDigest d = MessageDigest.getInstance("MD5");
			d.update(result.getData().getBytes());
			BigInteger i = new BigInteger(1, d.digest());
			// BigInteger with signum 1 treats the digest as an unsigned number, and toString(16)
			// renders it in lowercase hex.
			String crc = i.toString(16);
			if (crc == null || !crc.equals(result.getCrc())) {
				Logger3.error(TAG,
						"Error downloading Persona Policy. CRC Didnt match.");
				retryPolicyDownload(latestMarker);
				status = false;
			}
		} catch (NoSuchAlgorithmException ex) {
			Logger3.error(TAG, "Error verifying CRC.");
			retryPolicyDownload(latestMarker);
			status = false;
		}
		return status;
	}

	// Deletes the compliance records of all policies but the current persona
	// policy; all of them if there is none.
	public void removeStaleComplianceRecords() {
		ManagerProvider accountService = ControlApplication.getInstance()
				.getAccountService();
		String existingPolicyId = accountService.getPreferences()
				.getString("policy.persona.id");

		NameRegistry nameRegistry = accountService.getNameRegistry();
		Logger3.info(TAG, " existing policyID ", existingPolicyId);
		// A missing or empty current id means no policy is active, so the whole registry is
		// cleared.
		if (existingPolicyId == null || existingPolicyId.isEmpty()) {
			nameRegistry.clear();
			Logger3.info(TAG, " deleted all complaint records.");
			return;
		}
		List<String> compliantPolicyId = nameRegistry.getNames();
		Logger3.info(TAG, " compliantPolicyId id " + compliantPolicyId);

		if (compliantPolicyId != null && !compliantPolicyId.isEmpty()) {
			for (String idInList : compliantPolicyId) {
				// The comparison ignores case, so an entry whose id differs from the current id
				// only in letter case is kept.
				if (!existingPolicyId.equalsIgnoreCase(idInList)) {
					Logger3.info(TAG,
							" deleting  complaint records for policy id ",
							idInList);
					nameRegistry.remove(idInList);
				}
			}
		}
	}

	final void handlePolicyNotAvailable(String latestMarker) {
		Logger3.warn(TAG, "No policy found.");
		PreferenceStore2 preferences = ControlApplication.getInstance()
				.getAccountService().getPreferences();
		// If no policy was available before, only the not-available flag is recorded. Otherwise
		// the stored policy XML and files are deleted, compliance enforcement is disabled, the
		// provider is reloaded and a compliance check is started.
		if (!EnrollmentHelper.isPolicyAvailable(true)) {
			preferences.updateString(
					"policy.persona.PolicyNotAvailable", Boolean
							.toString(true));
		} else {
			Logger3.debug(TAG, "Deleting existing Persona Policy.");
			preferences.removeKey(
					"policy.persona.PERSONA_POLICY_XML");
			PersonaPolicyManager.deleteStoredPolicyFiles();
			application.getProfileProvider().getComplianceStore().setEnabled(
					false);
			application.getProfileProvider().reload();

			Intent complianceCheckIntent = new Intent(application,
					ControlAgentIntentHandler.class);
			complianceCheckIntent
					.setAction("PERSONA_POLICY_COMPLIANCE_CHECK");
			IntentLauncher.startServiceSafely(application
					.getApplicationContext(), complianceCheckIntent);
		}

		// The marker is updated on both branches, so the same "no policy" answer is recorded as
		// handled.
		preferences.updateString("policy.marker", latestMarker);

		// If no policy is applicable. Remove previous compliant record.
		updateComplianceRecord(null);

		Intent intent = new Intent(application,
				ControlAgentIntentHandler.class);
		intent.setAction("PERSONA_POLICY_NOT_AVAILABLE");
		IntentLauncher.startServiceSafely(application, intent);
	}

	@Override
	public void handlePolicyDownloadResult(Intent intent) {
		try {
			Logger3.debug(TAG,
					"Do compliance check as we have finished downloading PersonaPolicy");
			String policyState = intent
					.getStringExtra(ConfigResult.class.getSimpleName());
			ConfigResult state = ConfigResult.valueOf(policyState);
			Logger3.debug(TAG, "Persona policy persistace state: " + state);
			// An INVALID result leaves the availability flags unchanged and starts no compliance
			// action.
			if (state != ConfigResult.INVALID) {
				ControlApplication cApplication = ControlApplication
						.getInstance();
				PreferenceStore2 accountPreferences = cApplication
						.getAccountService().getPreferences();
				accountPreferences.updateString(
						"policy.persona.PolicyAvailable",
						Boolean.toString(true));
				accountPreferences
						.removeKey("policy.persona.PolicyNotAvailable");

				final String statusCode = application.getStatusService()
						.getStatusCode();
				// The policy-available path is taken for status 4 when enrollment is neither
				// pending nor set up, or for status 17 when either is true. Every other
				// combination starts a plain compliance check instead.
				if (("4".equals(statusCode) && (!EnrollmentHelper
						.isEnrollmentPending() && !EnrollmentHelper
						.isAppSetupDone()))
						|| ("17".equals(statusCode) && (EnrollmentHelper
								.isEnrollmentPending() || EnrollmentHelper
								.isAppSetupDone()))) {
					Intent complianceCheckIntent = new Intent(application,
							ControlAgentIntentHandler.class);
					complianceCheckIntent
							.setAction("PERSONA_POLICY_AVAILABLE");
					IntentLauncher.startServiceSafely(application
							.getApplicationContext(), complianceCheckIntent);
				} else {
					Intent complianceCheckIntent = new Intent(application,
							ControlAgentIntentHandler.class);
					complianceCheckIntent
							.setAction("PERSONA_POLICY_COMPLIANCE_CHECK");
					IntentLauncher.startServiceSafely(application
							.getApplicationContext(), complianceCheckIntent);
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex, "Error Parsing: ");
		}
	}

	/**
	 * First removes any existing record for this policy id so that old applicability data does not
	 * remain. A non-empty location list takes precedence, and time windows are stored only when no
	 * locations are present.
	 */
	public void applyPolicyApplicability(PersonaPolicy personaPolicy) {

		updateComplianceRecord(personaPolicy.getPolicyId());
		Applicability applicability = personaPolicy.getApplicability();
		if (applicability != null) {
			Locations locations = applicability.getLocations();
			TimeWindows timeWindows = applicability.getTimeWindows();

			if (locations != null && !locations.getLocation().isEmpty()) {
				insertLocationApplicability(locations.getLocation(),
						personaPolicy.getPolicyId());
			} else if (timeWindows != null
					&& !timeWindows.getTime().isEmpty()) {
				insertTimeApplicability(timeWindows.getTime(), personaPolicy
						.getPolicyId());
			}
		} else {
			Logger3.info(TAG, "No applicability data found for policy id ",
					personaPolicy.getPolicyId());
		}
	}

	final void updateComplianceRecord(String policyId) {

		NameRegistry nameRegistry = getControlApplication().getAccountService()
				.getNameRegistry();
		// A null or empty id clears every record rather than one, and handlePolicyNotAvailable
		// relies on this when it passes null.
		if (policyId != null && !policyId.isEmpty())
			nameRegistry.remove(policyId);
		else {
			nameRegistry.clear();
		}
	}

	/**
	 * Start and end times come only from the first window, while the day codes of all windows are
	 * summed into one value. For example, if Monday maps to 1 and Wednesday to 4, two windows give
	 * day 5. The caller guarantees that the list is non-empty.
	 */
	private void insertTimeApplicability(List<Time> times, String policyId) {
		String startTime = times.get(0).getStartTime();
		String endTime = times.get(0).getEndTime();
		int dayCode = 0, day = 0;
		for (Time timeObj : times) {
			day = PolicyApplicabilityStore.nameToDayCode().get(timeObj.getDay());
			dayCode += day;
		}
		// A zero sum means no day matched a code, and then no time record is written.
		if (dayCode != 0) {
			JSONObject timeApplObj = new JSONObject();
			try {
				timeApplObj.put("day", dayCode);
				timeApplObj.put("startTime", startTime);
				timeApplObj.put("endTIme", endTime);
				NameRegistry registry = getControlApplication()
						.getAccountService().getNameRegistry();
				registry.put("time", timeApplObj.toString(), policyId);
				Logger3.info(TAG,
						"Inserted time applicability for policy id " + policyId);
			} catch (JSONException e) {
				Logger3.error(TAG, e,
						"Exception occured while creating json object from policy id "
								+ policyId);
			}
		}

	}

	private void insertLocationApplicability(List<Location> locations,
			String policyId) {
		JSONArray locationApplObjArray = new JSONArray();
		// A location whose JSON entry fails is logged and skipped, and the remaining locations are
		// still collected.
		for (Location location : locations) {
			JSONObject locationObj = new JSONObject();
			try {
				locationObj.put("_id", location.getId());
				locationApplObjArray.put(locationObj);
			} catch (JSONException e) {
				Logger3.error(TAG, e,
						"Exception occured while creating json object from policy id "
								+ policyId);
			}
		}
		// Nothing is written when every location failed, so an empty array is never stored.
		if (locationApplObjArray != null && locationApplObjArray.length() > 0) {
			NameRegistry registry = getControlApplication().getAccountService()
					.getNameRegistry();
			Logger3.info(TAG,
					"Location data is " + locationApplObjArray.toString());
			registry.put("location", locationApplObjArray.toString(), policyId);
			Logger3.info(TAG,
					"Inserted location applicability for policy id " + policyId);
		}
	}

	/**
	 * Filters the list in place, removing each restricted policy whose ownership mask shares no
	 * bit with the device's flag. For example, an employee-owned device (4) keeps a policy with
	 * mask 5 (1|4 gives 4) and drops one with mask 3 (3&4 gives 0). An Ownership value that is not
	 * in the table leaves the list unfiltered.
	 */
	public void filterPoliciesByOwnership(List<PersonaPolicy> listOfPolicies) {
		if (listOfPolicies != null && !listOfPolicies.isEmpty()) {
			Logger3.debug(TAG, "Number of policies before filtering is "
					+ listOfPolicies.size());
			PreferenceStore2 prefs = getControlApplication()
					.getAccountService().getPreferences();
			String ownerShipVal = prefs.getString("Ownership");
			Logger3.info(TAG, "Device Ownership value is " + ownerShipVal);

			if (OWNERSHIP_FLAGS.containsKey(ownerShipVal)) {
				Integer flag = OWNERSHIP_FLAGS.get(ownerShipVal);
				Integer ownershipFlag = 1;
				if (listOfPolicies != null) {
					ListIterator<PersonaPolicy> policyIterator = listOfPolicies
							.listIterator();
					while (policyIterator.hasNext()) {
						PersonaPolicy policyDetail = policyIterator.next();
						Logger3.debug(TAG, " Policy Detail is "
								+ policyDetail);
						if (!isUnrestrictedPolicy(policyDetail)) {
							ownershipFlag = policyDetail.getApplicability()
									.getOwnership()
									& flag;
							if (ownershipFlag <= 0) {
								Logger3.info(TAG, "Removing policy with id "
										+ policyDetail.getPolicyId());
								policyIterator.remove();
							}
						}

					}
				}
				Logger3.debug(TAG, "Number of policies after filtering is "
						+ listOfPolicies.size());
			}
		} else {
			Logger3.warn(TAG, "No policy found to filter");
		}

	}

	/**
	 * Policies marked default (case-insensitive "Yes"), with no applicability, or with ownership
	 * mask 0 are kept on every device. Because of the short-circuit order, getOwnership is never
	 * called on a null applicability.
	 */
	private boolean isUnrestrictedPolicy(PersonaPolicy policyDetail) {
		return ("Yes".equalsIgnoreCase(policyDetail.getIsDefault()))
				|| (policyDetail.getApplicability() == null)
				|| (policyDetail.getApplicability().getOwnership() == 0);
	}

}
