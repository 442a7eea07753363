package unnamed;

/**
 * Result of EnrollmentHelper.getDeviceMode, which falls back to MDM_MODE for unset or unknown
 * values.
 */
enum DeviceMode {
	MDM_MODE, NON_MDM_MODE;
}
