package com.zalrenex.maas360.android.webservices.resources.v10.device;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import unnamed.AuthToken;
import unnamed.QueryParams;

/**
 * Holds the reply read from the "safeMigrationCdnUrls" element. This class overrides no request
 * body or content headers, so those come from AbstractWebserviceResource.
 */
public class SafeMigrationCDNUrls extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "CDUSMI";
    private static final String ROOT_TAG = "safeMigrationCdnUrls";

    /**
     * Each URL field pairs with the CRC field that shares its prefix. When adding or removing an
     * app, keep both halves of the pair in step.
     */
    private String androidDocsAppCdnUrl;
    private String androidGenericAppCdnURL;
    private String androidPIMAppCdnUrl;
    
    /**
     * These two fields have no CdnUrl suffix but still pair with the samsumgDummyAppCRC and
     * standardDummyAppCRC fields below.
     */
    private String samsumgDummyApp;
    private String standardDummyApp;
    
    
    /**
     * CRC values are kept as the strings received and are not parsed into numbers here.
     */
    private String androidDocsAppCRC;
    private String androidGenericAppCRC;
    private String androidPIMAppCRC;
    private String samsumgDummyAppCRC;
    private String standardDummyAppCRC;

    /**
     * @return the androidDocsAppCdnUrl
     */
    public String getAndroidDocsAppCdnUrl() {
        return androidDocsAppCdnUrl;
    }

    /**
     * @param androidDocsAppCdnUrl the androidDocsAppCdnUrl to set
     */
    public void setAndroidDocsAppCdnUrl(String androidDocsAppCdnUrl) {
        this.androidDocsAppCdnUrl = androidDocsAppCdnUrl;
    }

    /**
     * @return the androidGenericAppCdnURL
     */
    public String getAndroidGenericAppCdnURL() {
        return androidGenericAppCdnURL;
    }

    /**
     * @param androidGenericAppCdnURL the androidGenericAppCdnURL to set
     */
    public void setAndroidGenericAppCdnURL(String androidGenericAppCdnURL) {
        this.androidGenericAppCdnURL = androidGenericAppCdnURL;
    }

    /**
     * @return the androidPIMAppCdnUrl
     */
    public String getAndroidPIMAppCdnUrl() {
        return androidPIMAppCdnUrl;
    }

    /**
     * @param androidPIMAppCdnUrl the androidPIMAppCdnUrl to set
     */
    public void setAndroidPIMAppCdnUrl(String androidPIMAppCdnUrl) {
        this.androidPIMAppCdnUrl = androidPIMAppCdnUrl;
    }

    /**
     * @return the samsumgDummyApp
     */
    public String getSamsumgDummyApp() {
        return samsumgDummyApp;
    }

    /**
     * @param samsumgDummyApp the samsumgDummyApp to set
     */
    public void setSamsumgDummyApp(String samsumgDummyApp) {
        this.samsumgDummyApp = samsumgDummyApp;
    }

    /**
     * @return the standardDummyApp
     */
    public String getStandardDummyApp() {
        return standardDummyApp;
    }

    /**
     * @param standardDummyApp the standardDummyApp to set
     */
    public void setStandardDummyApp(String standardDummyApp) {
        this.standardDummyApp = standardDummyApp;
    }

    /**
     * @return the androidDocsAppCRC
     */
    public String getAndroidDocsAppCRC() {
        return androidDocsAppCRC;
    }

    /**
     * @param androidDocsAppCRC the androidDocsAppCRC to set
     */
    public void setAndroidDocsAppCRC(String androidDocsAppCRC) {
        this.androidDocsAppCRC = androidDocsAppCRC;
    }

    /**
     * @return the androidGenericAppCRC
     */
    public String getAndroidGenericAppCRC() {
        return androidGenericAppCRC;
    }

    /**
     * @param androidGenericAppCRC the androidGenericAppCRC to set
     */
    public void setAndroidGenericAppCRC(String androidGenericAppCRC) {
        this.androidGenericAppCRC = androidGenericAppCRC;
    }

    /**
     * @return the androidPIMAppCRC
     */
    public String getAndroidPIMAppCRC() {
        return androidPIMAppCRC;
    }

    /**
     * @param androidPIMAppCRC the androidPIMAppCRC to set
     */
    public void setAndroidPIMAppCRC(String androidPIMAppCRC) {
        this.androidPIMAppCRC = androidPIMAppCRC;
    }

    /**
     * @return the samsumgDummyAppCRC
     */
    public String getSamsumgDummyAppCRC() {
        return samsumgDummyAppCRC;
    }

    /**
     * @param samsumgDummyAppCRC the samsumgDummyAppCRC to set
     */
    public void setSamsumgDummyAppCRC(String samsumgDummyAppCRC) {
        this.samsumgDummyAppCRC = samsumgDummyAppCRC;
    }

    /**
     * @return the standardDummyAppCRC
     */
    public String getStandardDummyAppCRC() {
        return standardDummyAppCRC;
    }

    /**
     * @param standardDummyAppCRC the standardDummyAppCRC to set
     */
    public void setStandardDummyAppCRC(String standardDummyAppCRC) {
        this.standardDummyAppCRC = standardDummyAppCRC;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        // queryParams is ignored. The billing id is the final path segment with no trailing slash.
        return baseUrl + "/device-apis/devices/1.0/getCdnUrlsForSafeMigration/" + getBillingId();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    protected String getXmlRootTag() {
        // Must match the root element name of the server's reply.
        return ROOT_TAG;
    }

}
