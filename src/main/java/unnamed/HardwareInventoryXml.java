/*
 * Supplies the inherited builder with this document's data type and returns what it builds:
 * getType names the document HardwareInventoryBaseData, and toXml hands back the result of
 * buildXml. The string constants are the keys of the facts the document can carry; this class sets
 * none of the values itself.
 */
package unnamed;

/**
 * The static hardware document: OS, screen, build, CPU, memory and registration facts of the
 * device. It is built like the dynamic hardware document, under its own data type.
 */
class HardwareInventoryXml extends HardwareInventoryXmlBuilder {

    public static final String OS_VERSION_STRING = "osVersion";
    public static final String SCREEN_RESOLUTION = "screenResolution";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String APP_VERSION = "appVersion";
    public static final String OS_RELEASE = "osRelease";
    public static final String SCREEN_SIZE = "screenSize";
    public static final String DEVICE_UUID = "deviceUuid";
    public static final String BASEBAND_VERSION = "basebandVersion";
    public static final String BUILD_NUMBER = "buildNumber";
    public static final String KERNEL_VERSION = "kernelVersion";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String NOT_APPLICABLE = "notApplicable";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String TOTAL_MEMORY_MB = "totalMemoryMB";
    public static final String LANGUAGE = "language";
    public static final String TIME_ZONE = "timeZone";
    public static final String ACCOUNT_COUNT = "totalInternalStorage";
    public static final String DEVICE_COUNT = "totalExternalStorage";
    public static final String CPU_CORE_COUNT = "cpuCoreCount";
    public static final String CPU_MODEL = "cpuModel";
    public static final String CPU_MAX_FREQUENCY = "cpuMaxFrequency";
    public static final String REGISTRATION_TIME = "registrationTime";
    public static final String FIRST_AGENT_INSTALL_VERSION = "firstAgentInstallVersion";
    public static final String APP_INSTALL_TIME = "appInstallTime";
    public static final String SECURE_STATUS = "secureStatus";
    public static final String CPU_ARCHITECTURE = "cpuArchitecture";

    /**
     * Apart from exposing toXml, overriding this hook is the only change this class makes to the
     * builder's behaviour; the string returned is the document's own data type.
     */
    @Override
    public String getType() {
        return "HardwareInventoryBaseData";
    }

    /**
     * Each call goes straight to buildXml, and this class keeps no copy of the result.
     */
    public String toXml() {
        return buildXml();
    }
}
