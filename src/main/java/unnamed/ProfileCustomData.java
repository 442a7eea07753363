package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only holder; the SerializedName values are the JSON keys for each field.
 */
public class ProfileCustomData {

    @SerializedName(value = "deviceCustomData")
    private String deviceCustomData;

    @SerializedName(value = "mdmProfileCustomData")
    private String mdmProfileCustomData;

    public String getDeviceCustomData() {
        return deviceCustomData;
    }

    public String getMdmProfileCustomData() {
        return mdmProfileCustomData;
    }
}
