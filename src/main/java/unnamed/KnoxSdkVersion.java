/*
 * Pairs each Knox enterprise SDK level with a dotted version string; NONE carries "-1", and
 * 99999.0 is KnoxVersionChecker's starting value before any query.
 */
package unnamed;

/**
 * Knox SDK version check wrapper.
 */
public enum KnoxSdkVersion {
	KNOX_ENTERPRISE_SDK_VERSION_1_0("1.0"),
	KNOX_ENTERPRISE_SDK_VERSION_1_0_1("1.0.1"),
	KNOX_ENTERPRISE_SDK_VERSION_1_0_2("1.0.2"),
	KNOX_ENTERPRISE_SDK_VERSION_1_1_0("1.1"),
	KNOX_ENTERPRISE_SDK_VERSION_1_2_0("1.2"),
	KNOX_ENTERPRISE_SDK_VERSION_2_0("2.0"),
	KNOX_ENTERPRISE_SDK_VERSION_NONE("-1"),
	KNOX_ENTERPRISE_SDK_VERSION_99999("99999.0");

	public String version = null;

	private KnoxSdkVersion(String version) {
		this.version = version;
	}
}
