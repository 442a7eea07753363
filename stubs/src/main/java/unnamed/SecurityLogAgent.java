// Stand-in for the vendor SDK's security (audit) log agent, whose event constants the policy
// handler names when it lists the OTA components to toggle on devices below API 19. The device's
// SDK is not here, so the constants are this stand-in's own values: each event's name, and a
// number for the storage-encryption event.
package unnamed;

public final class SecurityLogAgent {
    public static final String AUDIT_LOG_EVENT_DETECT_FILE_ALTERATION = "AUDIT_LOG_EVENT_DETECT_FILE_ALTERATION";
    public static final String AUDIT_LOG_EVENT_START = "AUDIT_LOG_EVENT_START";
    public static final String AUDIT_LOG_EVENT_STOP = "AUDIT_LOG_EVENT_STOP";
    public static final String AUDIT_LOG_EVENT_EXTERNAL_STORAGE_STATUS = "AUDIT_LOG_EVENT_EXTERNAL_STORAGE_STATUS";
    public static final String AUDIT_LOG_EVENT_EXTERNAL_STORAGE_MOUNT = "AUDIT_LOG_EVENT_EXTERNAL_STORAGE_MOUNT";
    public static final String AUDIT_LOG_EVENT_EXTERNAL_STORAGE_UNMOUNT = "AUDIT_LOG_EVENT_EXTERNAL_STORAGE_UNMOUNT";
    public static final int AUDIT_LOG_EVENT_EXTERNAL_STORAGE_ENCRYPTION = 7;

    private SecurityLogAgent() {
    }
}
