/*
 * Four plain management type constants, carrying no fields or behavior.
 */
package unnamed;

/**
 * Management type
 */
public enum ManagementType {
	MASS_360,

	WORK_APP,

	WORK_NATIVE_PROFILE,

	WORK_NATIVE_DEVICE;

}
