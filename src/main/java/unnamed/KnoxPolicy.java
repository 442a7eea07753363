/*
 * Holds the Knox container setup settings parsed from a policy bundle and turns the stored
 * container creation status into what the corporate settings screen shows. parse fills the fields.
 * buildPolicyParams, getSuccessMessages and getFailureMessages each read the status saved under a
 * preference key and map it to a UI entry or to message text. Entries built here carry an intent
 * key that createIntent later turns into an Intent for an activity or a service. isKnoxConfigured,
 * which gates the UI entry, consults the primary device policies rather than this instance.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.ui.CreateKnoxContainer;

import java.util.ArrayList;
import java.util.List;

public class KnoxPolicy implements IntentFactory {

	public boolean configureKnox = false;
	public String license = "";
	private static final String TAG = KnoxPolicy.class.getSimpleName();
	public String selectiveWipeAction = "";
	/**
	 * Starts true, and parse passes true as the fallback when reading it, whereas the other flags
	 * fall back to false.
	 */
	public boolean knoxSupportWithoutAttestation = true;
	public String source;
	/**
	 * parse never assigns this; the UI methods read the status from preferences instead.
	 */
	public KnoxContainerStatus containerStatus = KnoxContainerStatus.NOT_RELEVANT;
	public String configureKnoxNote = "";
	public String licenseNote = "";
	public String selectiveWipeActionNote = "";

	/**
	 * Reads four optional items. Any exception is logged and the partly filled policy is still
	 * returned, with the bundle name in source if that step succeeded.
	 */
	public static KnoxPolicy parse(PolicyBundle p) {
		KnoxPolicy knoxSetupPolicy = new KnoxPolicy();
		try {
			knoxSetupPolicy.source = p.getName();
			ConfigSettings c = p.getParams();

			ConfigItem2 item = c.getItem("configureKnox");
			if (item != null) {
				knoxSetupPolicy.configureKnox = item.toBoolean(false);
				knoxSetupPolicy.configureKnoxNote = item.displayText;
			}

			item = c.getItem("license");
			if (item != null) {
				knoxSetupPolicy.license = item.value;
				knoxSetupPolicy.licenseNote = item.displayText;
			}

			item = c.getItem("selectiveWipeAction");
			if (item != null) {
				knoxSetupPolicy.selectiveWipeAction = item.value;
				knoxSetupPolicy.selectiveWipeActionNote = item.displayText;
			}

			item = c.getItem("knoxSupportWithoutAttestation");
			if (item != null) {
				knoxSetupPolicy.knoxSupportWithoutAttestation = item.toBoolean(true);
			}
		}catch(Exception ex){
			Logger3.error(TAG,ex);
		}
		return knoxSetupPolicy;
	}

	public ArrayList<UIPolicyParam> buildPolicyParams(boolean isSnapshot) {
		ControlApplication controlApp = ControlApplication.getInstance();

		ArrayList<UIPolicyParam> policyParams = new ArrayList<UIPolicyParam>();
		// Both checks come before the status lookup, so an inactive or non-compliant application
		// gets an empty list whatever status is stored.
		if (!controlApp.isActivated()) {
			Logger3.debug(TAG,
					"Device doesn't support knox, so not adding Knox settings to corporate settings");
			return policyParams;
		}

		if(!controlApp.isCompliant()){
			Logger3.debug(TAG, "Knox customer property is disabled, so not adding Knox settings to corporate settings");
			return policyParams;
		}

		// A negative stored value falls back to NOT_RELEVANT
		int storedStatus = DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
		// The stored number is used as an index into the declaration order (ordinal) and is not
		// matched against the code field. For example, a stored 7 selects
		// CONTAINER_CREATION_SUCCESS, whose code is 12, and a negative value becomes index 5,
		// which is NOT_RELEVANT.
		int containerCreationStatus = storedStatus < 0
				? KnoxContainerStatus.NOT_RELEVANT.ordinal() : storedStatus;
		KnoxContainerStatus currentStatus = KnoxContainerStatus
				.values()[containerCreationStatus];

		Logger3.debug(TAG, "Container creation status : " + currentStatus);

		UIPolicyParam paramChild;
		// Without a configured policy no entry is added, whatever the status.
		if (isKnoxConfigured()) {
			String creationText = DeviceUtils.getStringPreference(
					"knox.container.CONTAINER_CREATION_STATUS_TEXT");

			// These are states where the user can act. The entry opens an activity keyed
			// VALIDATE_KNOX_LICENSE_KEY so setup can be started or retried, with the saved status
			// text as its summary when there is one.
			if (currentStatus.equals(KnoxContainerStatus.NOT_RELEVANT)
					|| currentStatus
							.equals(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR)
					|| currentStatus
							.equals(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_SUCCESS)
					|| currentStatus
							.equals(KnoxContainerStatus.CONTAINER_CREATION_FAILED)
					|| currentStatus
							.equals(KnoxContainerStatus.UPDATE_KNOX_LICENSE_KEY)
					|| currentStatus
							.equals(KnoxContainerStatus.ELM_ACTIVATION_FAILED)
					|| currentStatus
							.equals(KnoxContainerStatus.ELM_ACTIVATION_SUCCESS)
					|| currentStatus
					.equals(KnoxContainerStatus.ATTESTATION_SUCCESS)
					|| currentStatus
					.equals(KnoxContainerStatus.ATTESTATION_FAILED)) {

				paramChild = new UIPolicyParam();
				paramChild.buttonType = ViolationType.KNOX;
				paramChild.displayText = controlApp
						.getResources()
						.getString(StringResources.configure_knox);
				if (!TextUtils.isEmpty(creationText)) {
					paramChild.displaySummary = creationText;
				}
				paramChild.launchType = ComponentType.ACTIVITY;
				paramChild.name = "KNOX Setup Policy";
				paramChild.intentKey = ComplianceAction.VALIDATE_KNOX_LICENSE_KEY;
				policyParams.add(paramChild);
			} else if (currentStatus
					.equals(KnoxContainerStatus.VALIDATING_KNOX_LICENSE_KEY)
					|| currentStatus
							.equals(KnoxContainerStatus.CONTAINER_REMOVAL_IN_PROGRESS)
					|| currentStatus
					.equals(KnoxContainerStatus.VALIDATING_ENTERPRISE_LICENSE_KEY)) {

				// Validation and removal states show a busy entry with no launch type or intent
				// key, so it offers nothing to start.
				paramChild = new UIPolicyParam();
				paramChild.buttonType = ViolationType.KNOX;
				paramChild.displayText = controlApp.getResources()
						.getString(StringResources.configure_knox);
				if (!TextUtils.isEmpty(creationText)) {
					paramChild.displaySummary = creationText;
				}
				paramChild.inProgress = true;
				paramChild.name = "KNOX Setup Policy";
				policyParams.add(paramChild);
			} else if (currentStatus
					.equals(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS)
					|| currentStatus
							.equals(KnoxContainerStatus.CONTAINER_REMOVAL_FAILED)
					|| currentStatus
							.equals(KnoxContainerStatus.CONTAINER_LOCKED)) {
				// Once the container exists, is locked, or failed to be removed, the entry appears
				// only when isSnapshot is true. It opens the container app only when
				// addStartAppAction's conditions hold.
				if (isSnapshot) {
					paramChild = new UIPolicyParam();
					paramChild.buttonType = ViolationType.KNOX;
					paramChild.displayText = controlApp.getResources()
							.getString(StringResources.configure_knox);
					if (!TextUtils.isEmpty(creationText)) {
						paramChild.displaySummary = creationText;
					}
					paramChild.name = "KNOX Setup Policy";
					addStartAppAction(paramChild);
					policyParams.add(paramChild);
				}
			} else if (currentStatus
					.equals(KnoxContainerStatus.CONTAINER_CREATION_IN_PROGRESS)) {

				// Creation in progress shows a busy entry that can still start the container app
				// when addStartAppAction allows it.
				paramChild = new UIPolicyParam();
				paramChild.buttonType = ViolationType.KNOX;
				paramChild.displayText = controlApp.getResources()
						.getString(StringResources.configure_knox);
				if (!TextUtils.isEmpty(creationText)) {
					paramChild.displaySummary = creationText;
				}
				paramChild.inProgress = true;
				paramChild.name = "KNOX Setup Policy";
				addStartAppAction(paramChild);
				policyParams.add(paramChild);
			} else if (currentStatus
					.equals(KnoxContainerStatus.ATTESTATION_IN_PROGRESS)) {

				// Attestation in progress shows a busy entry with nothing to launch. Statuses that
				// match no branch, such as SUCCESS, add no entry.
				paramChild = new UIPolicyParam();
				paramChild.buttonType = ViolationType.KNOX;
				paramChild.displayText = controlApp.getResources()
						.getString(StringResources.configure_knox);
				if (!TextUtils.isEmpty(creationText)) {
					paramChild.displaySummary = creationText;
				}
				paramChild.inProgress = true;
				paramChild.name = "KNOX Setup Policy";

				policyParams.add(paramChild);
			}
		}
		return policyParams;
	}

	/**
	 * Sets the service launch type and the START_KNOX_APPLICATION key only when device admin is
	 * active and the start-app property is non-empty. Otherwise the entry keeps the launch
	 * settings it already had, which for the callers here means none.
	 */
	private void addStartAppAction(UIPolicyParam paramChild) {
		ControlApplication controlApp = ControlApplication.getInstance();
		if (DeviceUtils.isDeviceAdminActive()
				&& !TextUtils
						.isEmpty(controlApp
								.getStringProperty("startApplication.intentAction.START_APP"))) {
			paramChild.launchType = ComponentType.SERVICE;
			paramChild.intentKey = ComplianceAction.START_KNOX_APPLICATION;
		}
	}

	/**
	 * Runs its checks in order and returns false at the first that fails: selective wipe,
	 * activation, compliance, presence of primary device policies, and finally the configureKnox
	 * flag of the Knox policy stored there.
	 */
	public static boolean isKnoxConfigured() {
		ControlApplication controlApp = ControlApplication.getInstance();
		if(controlApp.isSelectiveWiped()) {
			Logger3.info(TAG, "Knox configuration not relevant since selective wipe is enforced");
			return false;
		}

		if(!controlApp.isActivated()){
			Logger3.debug(TAG, "Device is not capable of Knox, so not listing in Corporate settings");
			return false;
		}

		if(!controlApp.isCompliant()){
			Logger3.debug(TAG, "Knox customer property is disabled, so not listing in Corporate settings");
			return false;
		}

		DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
		if (policySet == null) {
			Logger3.info(TAG, "Device policies are null, so not listing knox in Corporate settings");
			return false;
		}

		KnoxPolicy policy = policySet.getKnoxSetupPolicy();
		if (policy == null || !policy.configureKnox) {
			Logger3.debug(TAG, "Knox container is not configured in policy, so not listing in Corporate settings");
			return false;
		}

		return policy.configureKnox;

	}

	/**
	 * Yields at most one message, and only for CONTAINER_CREATION_SUCCESS. The status lookup
	 * matches buildPolicyParams, but there is no compliance check here.
	 */
	public List<String> getSuccessMessages() {
		List<String> successMessages = new ArrayList<String>();
		if(configureKnox){
			ControlApplication controlApp = ControlApplication.getInstance();
			if (!controlApp.isActivated()) {
				Logger3.debug(TAG,
						"Device doesn't support knox, so not adding to successful settings");
				return successMessages;
			}

			int storedStatus = DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
			int containerCreationStatus = storedStatus < 0
					? KnoxContainerStatus.NOT_RELEVANT.ordinal() : storedStatus;
			KnoxContainerStatus currentStatus = KnoxContainerStatus
					.values()[containerCreationStatus];

			Logger3.debug(TAG, "Container creation status : " + currentStatus);
			if (currentStatus.equals(KnoxContainerStatus.CONTAINER_CREATION_SUCCESS)) {
				successMessages.add(controlApp.getString(StringResources.knox_settings_configured));
			}
		}

		return successMessages;
	}

	/**
	 * Yields at most one message, for one of three failure statuses. Any other status, a false
	 * configureKnox or an inactive application gives an empty list.
	 */
	public List<String> getFailureMessages() {
		List<String> failureMessages = new ArrayList<String>();
		if (configureKnox) {
			ControlApplication controlApp = ControlApplication.getInstance();
			if(!controlApp.isActivated()){
				Logger3.debug(TAG, "Device doesn't support knox, so not adding to successful settings");
				return failureMessages;
			}

			int storedStatus = DeviceUtils
					.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
			int containerCreationStatus = storedStatus < 0
					? KnoxContainerStatus.NOT_RELEVANT.ordinal() : storedStatus;
			KnoxContainerStatus currentStatus = KnoxContainerStatus
					.values()[containerCreationStatus];

			Logger3.debug(TAG, "Container creation status : " + currentStatus);

			String creationText = DeviceUtils
					.getStringPreference(
							"knox.container.CONTAINER_CREATION_STATUS_TEXT");


			if (currentStatus
					.equals(KnoxContainerStatus.KNOX_LICENSE_VALIDATION_ERROR)) {
				// The saved status text, when present, replaces the generic license failure
				// string.
				if (!TextUtils.isEmpty(creationText)) {
					failureMessages.add(creationText);
				} else {
					failureMessages.add(controlApp.getString(StringResources.klm_activation_failed));
				}
			} else if(currentStatus
					.equals(KnoxContainerStatus.ATTESTATION_FAILED)) {
				// The attestation state selects the more specific device-not-supported message;
				// with no listener the generic attestation message is used.
				AttestationListener enterpriseLicenseListener = controlApp.getCompanyPolicy();

				if(enterpriseLicenseListener != null) {
					AttestationState enterpriseLicenseState = enterpriseLicenseListener.getAttestationState();
					if(enterpriseLicenseState.equals(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED)) {
						failureMessages.add(controlApp.getString(StringResources.knox_attestation_failed_device_not_supported));
					} else {
						failureMessages.add(controlApp.getString(StringResources.knox_attestation_failed));
					}
				} else {
					failureMessages.add(controlApp.getString(StringResources.knox_attestation_failed));
				}
			} else if(currentStatus
					.equals(KnoxContainerStatus.CONTAINER_CREATION_FAILED)) {
				failureMessages.add(controlApp.getString(StringResources.knox_creation_failed));
			}

		}
		return failureMessages;
	}

	/**
	 * Builds an Intent from the entry's intent key; any key other than the two handled here
	 * returns null.
	 */
	@Override
	public Intent createIntent(final UIPolicyParam param) {
		ControlApplication controlApp = ControlApplication.getInstance();
		Intent intent = null;
		if (ComplianceAction.START_KNOX_APPLICATION.equals(param.intentKey)) {
			// The target class comes from the action class map, looked up by the value of the
			// start-app property.
			Class<?> actionClass = (Class<?>) controlApp
					.getClock()
					.getActionClassMap()
					.get(ControlApplication
							.getInstance()
							.getStringProperty(
									"startApplication.intentAction.START_APP"));
			intent = new Intent(controlApp, actionClass);
			intent.setAction("startApplication.intentAction.START_APP");
			Bundle actionBundle = new Bundle();

			// The bundle names the package to launch and leaves the class name null.
			actionBundle.putString(
					"startApplication.START_APP_PACKAGE_NAME",
					"com.sec.knox.app.container");
			actionBundle.putString("startApplication.START_APP_CLASS_NAME", null);
			intent.putExtra("ACTION_BUNDLE", actionBundle);
		} else if (ComplianceAction.VALIDATE_KNOX_LICENSE_KEY.equals(param
				.intentKey)) {
			// License validation opens CreateKnoxContainer with a fixed action string.
			intent = new Intent(controlApp, CreateKnoxContainer.class);
			intent.setAction("VALIDATE_KNOX_LICENSE_KEY");
			param.intentKey = ComplianceAction.VALIDATE_KNOX_LICENSE_KEY;
		}

		return intent;
	}
}
