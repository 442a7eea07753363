/*
 * Models a device web-service request that fetches customer properties for the current billing id.
 * It builds the request path, reports "properties" as its XML root tag and "CUSPRO" as its request
 * type, and holds the property list. That list joins the superclass state in equality and hashing.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import java.util.ArrayList;

import unnamed.QueryParams;

public class CustomerProperties extends AbstractDevice {

    private static final String REQUEST_TYPE = "CUSPRO";
    public static final String TAG_XML_RESPONSE_PROPERTIES = "properties";
    public static final String TAG_XML_RESPONSE_PROPERTY = "property";
    /**
     * May be null until set; equals treats null as different from an empty list.
     */
    private ArrayList<Property> properties;

    @Override
    public String getEndPointWithQuery(String baseUrl,
            QueryParams additionalParams) {
        // additionalParams is ignored, so base "B" with billing id "42" always gives
        // "B/device-apis/devices/1.0/getCustomerProperties/42".
        return baseUrl + "/device-apis/devices/1.0/getCustomerProperties/" + getBillingId();
    }

    public ArrayList<Property> getProperties() {
        return properties;
    }
    
    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }

    @Override
    protected String getXmlRootTag() {
        return TAG_XML_RESPONSE_PROPERTIES;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null list adds 0, which keeps the hash consistent with equals.
        result = prime * result
                + ((properties == null) ? 0 : properties.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so a subclass instance is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        CustomerProperties other = (CustomerProperties) obj;
        if (properties == null) {
            if (other.properties != null)
                return false;
        } else if (!properties.equals(other.properties))
            return false;
        return true;
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
