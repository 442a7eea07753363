package unnamed;

/**
 * Read-only holder; the JsonKey names are the JSON keys for each field.
 */
public class ProfileCustomData {

    @JsonKey(name = "deviceCustomData")
    private String deviceCustomData;

    @JsonKey(name = "mdmProfileCustomData")
    private String mdmProfileCustomData;

    public String getDeviceCustomData() {
        return deviceCustomData;
    }

    public String getMdmProfileCustomData() {
        return mdmProfileCustomData;
    }
}
