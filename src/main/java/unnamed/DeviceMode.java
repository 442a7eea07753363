package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Result of EnrollmentHelper.getDeviceMode, which falls back to MDM_MODE for unset or unknown
 * values.
 */
enum DeviceMode {
	MDM_MODE, NON_MDM_MODE;

	/** How the Docs app is told the mode: the constant's position (MDM_MODE 0, NON_MDM_MODE 1). */
	int getDocsMode() {
		return ordinal();
	}

	/** The persona policy is in force, so its entitlements alone decide (see MaasStore.isActive). */
	boolean isActive() {
		return ControlApplication.getInstance().getProfileProvider().getLicense().isActive();
	}

	/**
	 * The user has accepted the usage policy: enrollment no longer waits for it at status "4",
	 * "17" (before the usage policy check) or "10" (usage policy shown; see
	 * ControlAppController.checkComplianceStatus and advanceEnrollmentStatus).
	 */
	boolean hasAcceptedTerms() {
		String status = ControlApplication.getInstance().getStatusService().getEnrollmentStatus();
		return !"4".equals(status) && !"10".equals(status) && !"17".equals(status);
	}
}
