/*
 * Builds a Knox status XML string from four attributes plus one empty attribute. The attributes
 * are the activation state, the passcode quality and minimum length from the primary policy set's
 * Knox security policy, and a localized attestation result. Both password values are empty when
 * the application is offline. When it is online but no enforcing Knox policy exists, they default
 * to "Alphanumeric" and "6".
 */
package unnamed;

import android.app.admin.DevicePolicyManager;

import com.zalrenex.maas360.android.control.ControlApplication;

public class KnoxInfo {
	private static final String logTag = DeviceUtils
			.getSimpleClassName(KnoxInfo.class);
	/**
	 * Supplies the online check, the device registry and the string resources; getPasswordQuality
	 * and getKnoxActivated read the singleton instead.
	 */
	ControlApplication application;

	public KnoxInfo(ControlApplication application) {
		this.application = application;
	}

	public String collectKnoxInfo() {
		Logger3.debug(logTag, "Collecting Knox information");
		KnoxXmlBuilder knoxXmlBuilder = new KnoxXmlBuilder();

		String knoxEnabled = getKnoxActivated();
		//Add Knox Enabled State
		knoxXmlBuilder.setAttribute(KnoxXmlBuilder.KEY_KNOX_ENABLED, knoxEnabled);

		//Add Password Quality
		String passwordQuality = getPasswordQuality();
		knoxXmlBuilder.setAttribute(KnoxXmlBuilder.KEY_PASSWORD_QUALITY, passwordQuality);

		//Add Password Min length
		String passwordLength = getPasswordMinLength();
		knoxXmlBuilder.setAttribute(KnoxXmlBuilder.KEY_PASSWORD_LENGTH, passwordLength);

		//Add Knox Attestation Result
		String attestationResult = getAttestationStatus();
		knoxXmlBuilder.setAttribute(KnoxXmlBuilder.KEY_ATTESTATION_RESULT, attestationResult);

		knoxXmlBuilder.setAttribute(KnoxXmlBuilder.KEY_EMPTY_ATTRIBUTE, "");

		return knoxXmlBuilder.toXmlString();

	}

	/**
	 * The four failure states map to one failure message, and unsupported devices get their own
	 * message. Any other state, or a null listener, leaves the result empty.
	 */
	private String getAttestationStatus() {
		String attestationResult="";
		AttestationListener attestationListener = 
				application.getCompanyPolicy();

		if(attestationListener != null){

			AttestationState attestationState =  
					attestationListener.getAttestationState();

			if(attestationState.equals(AttestationState.ATTESTATION_GET_NONCE_FAIL) || 
					attestationState.equals(AttestationState.ATTESTATION_GET_BLOB_FAIL) || 
					attestationState.equals(AttestationState.ATTESTATION_VALIDATE_BLOB_FAIL) || 
					attestationState.equals(AttestationState.ATTESTATION_FAILED)){

				attestationResult =  application.getString(R.string.knox_attestation_failed);
			}else if (attestationState.equals(AttestationState.ATTESTATION_DEVICE_NOT_SUPPORTED)){
				attestationResult =  application.getString(R.string.knox_attestation_failed_device_not_supported);
			}else if (attestationState.equals(AttestationState.ATTESTATION_SUCCESS)){
				attestationResult =  application.getString(R.string.knox_attestation_success);
			}
		}
		return attestationResult;
	}

	private String getPasswordMinLength() {
		String minimumPasscodeLength = "";
		if (!application.isOnline()) {
			return minimumPasscodeLength;
		}

		// Default length reported when no enforcing Knox passcode policy is present.
		minimumPasscodeLength = "6";
		final PolicyUiController deviceRegistry = application.getDeviceRegistry();
		final DevicePolicies policySet = deviceRegistry.getPrimaryState();
		if (policySet != null) {
			PasscodePolicy2 knoxSecurityPolicy = policySet.getKnoxSecurityPolicy();
			if(knoxSecurityPolicy != null && knoxSecurityPolicy.enforcePasscode ){
				minimumPasscodeLength = knoxSecurityPolicy.minimumPasscodeLength+"";
			}
		}
		return minimumPasscodeLength;
	}

	private String getPasswordQuality() {
		String passwordQuality = "";
		if (!application.isOnline()) {
			return passwordQuality;
		}

		passwordQuality = "Alphanumeric";
		ControlApplication controlApplication = ControlApplication.getInstance();
		final PolicyUiController deviceRegistry = controlApplication.getDeviceRegistry();
		final DevicePolicies policySet = deviceRegistry.getPrimaryState();
		if (policySet != null) {
			PasscodePolicy2 knoxSecurityPolicy = policySet.getKnoxSecurityPolicy();
			if(knoxSecurityPolicy != null && knoxSecurityPolicy.enforcePasscode ){

				// Quality codes other than alphanumeric and complex keep the "Alphanumeric"
				// default.
				if(knoxSecurityPolicy.passcodeQuality  == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC ) {
					passwordQuality = "Alphanumeric";
				}
				else if(knoxSecurityPolicy.passcodeQuality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX ) {
					passwordQuality = "Complex";
				}
			}
		}
		return passwordQuality;
	}


	/**
	 * "Yes" only when the application is both activated and online.
	 */
	private String getKnoxActivated() {
		String knoxEnabled = "No";
		ControlApplication controlApplication = ControlApplication.getInstance();
		
		if(controlApplication.isActivated() && controlApplication.isOnline()) {
			knoxEnabled = "Yes";
		}
		return knoxEnabled;
	}
}
