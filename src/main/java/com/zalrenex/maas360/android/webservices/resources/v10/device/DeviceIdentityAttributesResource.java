/*
 * Fetches the device's identity attributes as JSON. The constructor switches the resource to the
 * JSON channel, the Gson stream parser reads the reply into a separate instance of this class, and
 * copyGsonObject moves that instance's attribute map onto this one, where getKeyValuePairs reads
 * it.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import java.util.HashMap;
import java.util.Map;

import unnamed.GsonStreamParser;
import unnamed.QueryParams;
import unnamed.StreamParser;
import unnamed.TransmissionChannel;

/**
 * The identity attributes the server holds for this device, as name and value pairs, read over
 * the JSON channel.
 */
public class DeviceIdentityAttributesResource extends AbstractDevice {

    private static final String REQUEST_TYPE = "DEVIDA";

    private Map<String, String> attributes;

    public DeviceIdentityAttributesResource() {
        // Every instance uses the JSON channel, matching the JSON content and accept headers
        // below.
        this.transmissionChannel = TransmissionChannel.JSON;
    }

    /**
     * Never null: an empty map until a response has been read.
     */
    public Map<String, String> getKeyValuePairs() {
        // The empty map is new on each call and not stored, so entries put into it are lost.
        return attributes != null ? attributes : new HashMap<String, String>();
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        return baseUrl + "/device-apis/devices/1.0/getDeviceIdentityAttributes/" + getBillingId()
                + "?deviceId=" + getDeviceId();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/json";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/json";
    }

    @Override
    protected String getXmlRootTag() {
        return "deviceIdentityAttributes";
    }

    @Override
    protected StreamParser getJsonPojofier() {
        return new GsonStreamParser();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public <T> void copyGsonObject(T gsonObject) {
        super.copyGsonObject(gsonObject);
        // The cast assumes the parser produced an instance of this class, else it throws
        // ClassCastException; the map is taken by reference, not copied.
        this.attributes = ((DeviceIdentityAttributesResource) gsonObject).attributes;
    }
}
