package unnamed;

/**
 * This enumeration provides security types for wifi navigate
 */
public enum SecurityType {
	/**
	 * No explicit codes are declared. ordinal() follows declaration order.
	 */
	OPEN, WEP, WPA_WPA2_PSK, EAP_802_1x
}
