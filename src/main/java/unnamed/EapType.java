package unnamed;

/**
 * 
 * This enumeration provides EAP types
 *
 */
public enum EapType {
	// @formatter:off
	NONE(-1), PEAP(0), TLS(1), TTLS(2), PWD(3);
	// @formatter:on

	int value;

	private EapType(int value) {
		this.value = value;
	}

	public int getValue() {
		// NONE is -1 here, while Phase2AuthType uses 0 for NONE.
		return value;
	}
}
