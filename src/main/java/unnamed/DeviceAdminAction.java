/*
 * Actions that DeviceStatus reads from the action lists in its policy.
 */
package unnamed;

public enum DeviceAdminAction {

    CLEAR_SETTINGS,
    DO_NOTHING,
    LOCK_DEVICE,
    WIPE_DEVICE,
    BLOCK_DEVICE_MAILS;
}
