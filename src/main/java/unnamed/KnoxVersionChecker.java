package unnamed;

import android.text.TextUtils;

import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager.EnterpriseKnoxSdkVersion;

// Checks if KNOX is available on the device and returns the version
// This class caches the version.
public class KnoxVersionChecker {

	private static KnoxVersionChecker instance = null;
	private static final String TAG = KnoxVersionChecker.class.getSimpleName();

	// Boolean value indicating whether we have already queried the KNOX version
	// on the device
	private boolean versionChecked = false;
	private String version = KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_99999.version;

	/**
	 * @return a cached instance of the KnoxVersionChecker
	 * The KNOX version is in the cached instance
	 */
	public static KnoxVersionChecker getInstance() {

		if (instance == null) {
			instance = new KnoxVersionChecker();
			// The query runs once, when the shared instance is first created.
			instance.version = instance.queryKnoxVersion();
		}

		return instance;
	}

	/**
	 * @return a boolean indicating whether KNOX is available on the device
	 */
	public boolean isKnoxAvailable() {
		boolean available = false;
		try {
			// Any exception from EnterpriseKnoxManager.getInstance counts as KNOX not available.
			available = (EnterpriseKnoxManager.getInstance() != null);
		} catch (Exception ex) {
		}
		return available;
	}

	// Queries KNOX for the version
	private String queryKnoxVersion() {
		// Stays empty if EnterpriseKnoxManager.getInstance returns null, so callers can see ""
		// rather than "-1".
		String version = "";
		try {
			// First check if KNOX is available on the device
			if (!VendorSdkDetector
					.isClassAvailable("com.sec.enterprise.knox.EnterpriseKnoxManager")) {
				Logger3.warn(TAG, "Knox lib is  not available");
				// Knox is not available. Return -1
				return KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_NONE.version;
			}
			final EnterpriseKnoxManager ekm = EnterpriseKnoxManager
					.getInstance();
			if (ekm != null) {
				final EnterpriseKnoxSdkVersion ekmVersion = ekm.getVersion();

				// Knox 1.0 is reported as NONE ("-1") rather than "1.0".
				if (EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_1_0
						.equals(ekmVersion)) {
					Logger3.warn(TAG,
							"Knox 1.0 device doesn't support Knox Enterprise License, so setting as invalid version");
					return KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_NONE.version;
				}

				final String sdkString = ekmVersion.toString();
				Logger3.info(TAG, "KNOX sdk version from api : ", sdkString);

				/**
				 * Parse out the version string and convert the enum name to a
				 * dotted version number
				 */
				final String KNOX_VERSION_PREFIX = "KNOX_ENTERPRISE_SDK_VERSION_";
				// For example, KNOX_ENTERPRISE_SDK_VERSION_1_0_1 becomes "1.0.1" and
				// KNOX_ENTERPRISE_SDK_VERSION_2 becomes "2".
				String knoxVersion = sdkString.replace(KNOX_VERSION_PREFIX, "")
						.replace("_", ".");

				// Pads a lone major number, so "2" becomes "2.0".
				if (knoxVersion.length() == 1) {
					knoxVersion = knoxVersion.concat(".0");
				}

				if (!TextUtils.isEmpty(knoxVersion)) {
					if ("NONE".equals(knoxVersion)) {
						return KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_NONE.version;
					} else {
						version = knoxVersion;
					}
				}

				Logger3.info(TAG, "KNOX sdk version : ", knoxVersion);
			}

		} catch (Throwable e) {
			// Catching Throwable also covers linkage errors raised when KNOX classes fail to load
			// at run time.
			Logger3.error(TAG, e, "Exception while getting Knox version : ");
			version = KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_NONE.version;
		}

		return version;
	}

	/**
	 * @return Cached KNOX version if available otherwise queries and returns
	 *         the KNOX version
	 */
	public String getKnoxVersion() {
		// If we have not queried for the version then query KNOX
		// and return the version
		if (!versionChecked) {
			// Later calls return the stored value without querying KNOX again.
			version = queryKnoxVersion();
			versionChecked = true;
		}
		return version;
	}
}
