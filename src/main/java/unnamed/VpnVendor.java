/*
 * Vendor values a VpnConfigHandler is built with and reports through getType.
 */
package unnamed;

public enum VpnVendor {
	TOUCDOWN, MOTOROLA, NATIVE, SAMSUNG, HTC, LG;
}
