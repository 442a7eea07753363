package unnamed;

/**
 * MALWARE is the button type set on TalratiaPolicy malware items.
 */
public enum ViolationType {
    ENABLE, DISABLE,
    UNINSTALL, SETTING,
    CHANGE_ACCOUNT, NONE,
    ENCRYPT_DEVICE, EMAIL,
    VPN, INSTALL,
    BLOCK, UPDATE, CERT,
    REENABLE, ENCRYPT_EXTERNAL_SDCARD,
    KIOSK, KNOX, RULE, MALWARE,
    AVENGER,
    NATIVE_DPC,
    ENCRYPT_DEVICE_SET_PIN
}
