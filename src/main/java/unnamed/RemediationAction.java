/*
 * Actions for a flagged app; fromString matches labels ignoring case and maps anything else, null
 * included, to NONE.
 */
package unnamed;

public enum RemediationAction {
	REPORT, UNINSTALL, NONE;

	public static RemediationAction fromString(String action) {
        if ("Uninstall App".equalsIgnoreCase(action)) {
            return UNINSTALL;
        } else if ("Report".equalsIgnoreCase(action)) {
            return REPORT;
        } else {
            return NONE;
        }
    }
}
