package unnamed;

/**
 * The static network document: SIM, line and interface addresses of the device. It is built like
 * the dynamic network document, under its own data type.
 */
class NetworkInventoryXml extends NetworkInfoXmlBuilder {

    public static final String simOperatorName = "simOperatorName";
    public static final String simOperatorCode = "simOperatorCode";
    public static final String mobileNetworkCode = "mobileNetworkCode";
    public static final String subscriberId = "subscriberId";
    public static final String simSerialNumber = "simSerialNumber";
    public static final String line1Number = "line1Number";
    public static final String wifiMac = "wifiMac";
    public static final String bluetoothMac = "bluetoothMac";

    @Override
    public String getDataType() {
        return "NetworkInformationBaseData";
    }
}
