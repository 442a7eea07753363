/*
 * Reports a safe-migration progress string for the current billing id as a single UTF-8 form field
 * named "status". The public constants are status texts that callers can pass to setStatus.
 * hasPlainBlankResponse returns true, so the response is marked as a plain blank body, and no
 * fields are declared here to receive data from it.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.Logger3;

public class UpdateSafeMigrationStatus extends
        AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "USMIST";
    private static final String STATUS = "status";
    private static final String LOG_TAG = UpdateSafeMigrationStatus.class.getSimpleName();
    public static final String STATUS_STARTED = "started";
    public static final String STATUS_FINISHED = "finished";
    /**
     * Ends in "app " with a trailing space, so text can be appended directly after it.
     */
    public static final String STATUS_CRC_MISMATCH = "Migration stopped because of crc mismatch for app ";
    public static final String STATUS_DOWNLOAD_INITIATED = "download initiated";
    public static final String STATUS_DOWNLOAD_URLS_RECEIVED = "download urls received";
    public static final String STATUS_DOWNLOAD_FINISHED = "download completed";
    /**
     * A format pattern: String.format(UPGRADE_LATER, 3) gives "upgrade later days - 3".
     */
    public static final String UPGRADE_LATER = "upgrade later days - %d";

    /**
     * Only settable; buildRequestEntity is its sole reader, so setStatus must run before the body
     * is built, or a null value is sent.
     */
    private String status;

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        return baseUrl + "/device-apis/devices/1.0/updateSafeMigrationStatus/" + getBillingId();
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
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
    public boolean hasPlainBlankResponse() {
        return true;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        HttpEntity entity = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // For example, STATUS_DOWNLOAD_FINISHED is encoded as status=download+completed.
        params.add(new BasicNameValuePair(STATUS, status));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On this path the error is logged and null is returned as the entity.
            Logger3.error(LOG_TAG, e);
        }
        return entity;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
