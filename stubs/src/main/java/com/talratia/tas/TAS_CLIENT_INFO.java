package com.talratia.tas;

/*
 * Stand-in for the risk engine's native library (com.talratia.tas), which ships only as a device
 * binary. No engine runs here: initialization reports that the architecture is not supported, and
 * every later call reports that the engine is not initialized, so callers take their error paths.
 */
public class TAS_CLIENT_INFO {
    private String vendorId;
    private String clientId;
    private String comment;
    private String clientKey;

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }
}
