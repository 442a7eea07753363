package com.zalrenex.maas360.android.webservices.resources.v10.application;

/**
 * One app of a risk rating answer: its bundle id, whether it was reviewed, the rating
 * and the vendor. Read from a "deviceSoftware" element.
 */
public class DeviceSoftware {

    private String bundleId;
    private String status;
    private String riskRating;
    private String vendorName;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRiskRating() {
        return riskRating;
    }

    public void setRiskRating(String riskRating) {
        this.riskRating = riskRating;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
