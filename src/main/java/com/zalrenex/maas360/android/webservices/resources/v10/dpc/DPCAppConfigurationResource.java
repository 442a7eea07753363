/*
 * Fetches the app configurations for the billing account over the JSON channel. The constructor
 * selects JSON, and the endpoint joins the base URL, the apps path and the billing ID. Each GET
 * request adds a platformId header. When a Gson-parsed instance arrives, copyGsonObject moves its
 * fields into this object after the parent's own copy. After that the configuration list, the
 * credentials and the CDN base URL can be read through the getters.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.dpc;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.TransmissionChannel;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class DPCAppConfigurationResource extends AbstractWebserviceResource {

    /**
     * Separator placed between each pair of URL segments in getEndPointWithQuery.
     */
    private static final String SLASH = "/";

    private static final String REQUEST_TYPE = "APPCFG";

    /*
     * Constants
     */
    public static final String CDN_BASE_URL = "cdnBaseUrl";
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String APP_CONFIGURATIONS_LIST = "appConfigurationsList";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_DESCRIPTION = "errorDescription";
    
    /*
     * Member variables
     */
    @SerializedName(USER_NAME)
    private String userName;
    
    @SerializedName(PASSWORD)
    private String password;

    /**
     * Carries both the project's SerializedName annotation and Gson's, so the same key names the
     * list under either annotation.
     */
    @ListSerializationWithoutParent
    @SerializedName(APP_CONFIGURATIONS_LIST)
    @com.google.gson.annotations.SerializedName(value = APP_CONFIGURATIONS_LIST)
    private List<DPCAppConfiguration> appConfigurationsList;
    
    @SerializedName(CDN_BASE_URL)
    private String cdnBaseUrl;

    /*
     * Constructors 
     */
    
    public DPCAppConfigurationResource() {
        // Set in the constructor so that every instance is on the JSON channel before any request
        // is built.
        setTransmissionChannel(TransmissionChannel.JSON);
    }
    
    /*
     * Overridden Methods 
     */
    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is not used. The result has the form
        // B/apps-apis/apps/1.0/appConfigurations/<billingId>.
        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append(SLASH).append("apps-apis/apps/1.0").append(SLASH).append("appConfigurations")
                .append(SLASH).append(getBillingId());
        return url.toString();
    }
    
    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public XmlParser getPojofier() {
        // Returns a new parser object on each call.
        return new XmlObjectParser();
    }

    /*
     * Getters and setters
     */

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<DPCAppConfiguration> getAppConfigurationsList() {
        return appConfigurationsList;
    }

    public void setAppConfigurationsList(List<DPCAppConfiguration> appConfigurationsList) {
        this.appConfigurationsList = appConfigurationsList;
    }

    public String getCdnBaseUrl() {
        return cdnBaseUrl;
    }

    public void setCdnBaseUrl(String cdnBaseUrl) {
        this.cdnBaseUrl = cdnBaseUrl;
    }

    @Override
    protected String getXmlRootTag() {
        return APP_CONFIGURATIONS_LIST;
    }

    @Override
    public Map<String, String> getExtraGETRequestHeaders() {
        // A new map is created on each call, so a caller can change it without affecting later
        // requests. The value is sent exactly as written.
        Map<String, String> extraHeader = new HashMap<String, String>();
        extraHeader.put("platformId", "5");
        return extraHeader;
    }
    
    @Override
    public <T> void copyGsonObject(T gsonObject) {
        // The parent copies its own fields first, and this class then sets its four. The cast
        // throws ClassCastException if the argument is of any other type. The list reference is
        // shared with the source object; the list itself is not copied.
        super.copyGsonObject(gsonObject);
        DPCAppConfigurationResource other = (DPCAppConfigurationResource)gsonObject;
        setUserName(other.getUserName());
        setPassword(other.getPassword());
        setAppConfigurationsList(other.getAppConfigurationsList());
        setCdnBaseUrl(other.getCdnBaseUrl());
    }
}
