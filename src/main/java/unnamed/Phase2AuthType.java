package unnamed;

/**
 * Enumeration for Phase Auth 2 types
 */
public enum Phase2AuthType {
	// @formatter:off
	NONE(0), PAP(1), MSCHAP(2), MSCHAPV2(3), GTC(4);
	// @formatter:on

	int value;

	private Phase2AuthType(int value) {
		this.value = value;
	}

	public int getValue() {
		// Returns the explicit code, which is not the enum ordinal.
		return value;
	}

}
