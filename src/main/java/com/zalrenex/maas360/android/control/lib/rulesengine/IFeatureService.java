/*
 * Contract for asking whether a device feature applies, keyed by feature name. Each constant is
 * matched exactly and case-sensitively against the name attribute in features.xml through a hash
 * map lookup. For example, "Htccheck" must be spelled exactly that way in the XML, or the feature
 * is unknown. evaluateFeature answers yes or no from cached rule results. evaluateFeatureForResult
 * runs a rule's script function with arguments and returns its text.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

public interface IFeatureService {

	String ICE_CREAM_SANDWICH = "iceCreamSandwich";

	String SDCARD_WIPE  = "sdcardWipe";

	String ENABLE_NFC = "enableNfc";

	String CAMERA_LOCK = "cameraLock";

	String CAMERA_CHECK = "cameraCheck";

	String MULTI_USER_SUPPORT_CHECK = "multiUserSupportCheck";

	String TELEPHONE_FEATURE_CHECK = "telephoneFeatureCheck";

	String MOTOROLA_EMAIL = "motorolaEmail";

	String LG_EMAIL = "lgEmail";

	String NATIVE_EMAILS = "googleemails";

	String TOUCHDOWN_EMAILS = "supportedTouchdownemails";

	String OWNER_INFO = "ownerInfo";

	String DATA_ROAMING = "dataRoaming";

	String USE_ONLY_2G = "useOnly2gNetworks";

	String VERIZON_FEATURE_CHECK = "verizonFeatureCheck";

	String LG_MDM_SUPPORT = "lgMdmSupport";

	String ACTIVITY_EXISTS_CHECK = "activityExistsCheck";

	String SERVICE_EXISTS_CHECK = "serviceExistsCheck";

	String MAPS_LIBRARY_CHECK = "mapsLibraryCheck";

	String HTC_CHECK = "Htccheck";

	String DROID_ENC_CHECK = "droidEncryptionCheck";

	String BIOMETRIC_PASSCODE = "biometricPasscode";

	String BLUETOOTH_CHECK = "bluetoothCheck";

	String GPS_PROVIDER_CHECK = "gpsProviderCheck";

	String NETWORK_LOCATION_PROVIDER_CHECK = "networkLocationProviderCheck";

	String USE_SENSOR_AIDING = "useSensorAidingForLocationDetection";

	String PASSCODE_AGE = "passcodeAge";

	String DATA_ENCRYPTION = "dataEncryption";

	String PASSCODE_HISTORY = "passcodeHistory";

	String PROXY_SUPPORT = "proxySupport";

	String UNKNOWN_SOURCE_SETTING = "unknownSourceSetting";

	String KINDLE_FIRE_CHECK = "kindleFireCheck";

	String ARUBA_VIA_SUPPORT = "arubaViasupport";

	String GET_ARUBA_VIA_PACKAGE = "getArubaViaPackage";

	String F5_EDGE_SUPPORT = "f5EdgeSupport";

	String GET_F5_VPN_PACKAGE = "getF5VpnPackage";

	String CISCO_AC_SUPPORT = "ciscoACsupport";

	String GET_CISCO_ANYCONNECT_PACKAGE = "getCiscoAnyConnectPackage";

	String COMPLEX_CHARS = "complexCharacter";

	String MOTO_EDM_SUPPORT = "motoEdmSupport";

	String SUPPORTED_EMAIL_CLIENTS = "supportedEmailClients";

	/**
	 * In the implementation shown, returns true for a feature with no entry and when evaluation
	 * fails, so callers get permissive answers by default.
	 */
	boolean evaluateFeature(String feature);

	/**
	 * The args are passed straight to the script function as its parameters; the result is an
	 * empty string when there is nothing to return.
	 */
	String evaluateFeatureForResult(String feature, Object... args);

	/**
	 * May be null when no feature definitions were loaded.
	 */
	RuleUtils getRuleUtils();
}
