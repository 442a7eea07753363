/*
 * Fetches this device's core attributes over XML, with the billing id in the path and the device
 * id in the query, and reads the reply's device element into testDevice and ownership.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * The core attributes that the server keeps for this device: whether it is a test device and who
 * owns it. Read from the "device" element.
 */
public class Device extends AbstractDevice {

    private static final String REQUEST_TYPE = "CORATT";

    private String testDevice;
    private String ownership;

    public boolean isTestDevice() {
        // Accepts true or yes in any letter case; null, empty or any other text, such as 1, reads
        // as false.
        return "true".equalsIgnoreCase(testDevice) || "yes".equalsIgnoreCase(testDevice);
    }

    public void setTestDevice(String testDevice) {
        this.testDevice = testDevice;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // For billing id 123 and device id abc, the URL is the base followed by
        // /device-apis/devices/1.0/getCoreAttributes/123?deviceId=abc; the query params are not
        // used, and a null device id gives the text null.
        return baseUrl + "/device-apis/devices/1.0/getCoreAttributes/" + getBillingId()
                + "?deviceId=" + getDeviceId();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/xml";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return "device";
    }

    @Override
    public XmlParser getPojofier() {
        return new XmlObjectParser();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
