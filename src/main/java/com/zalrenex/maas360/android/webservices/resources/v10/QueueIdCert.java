/*
 * Describes a queue-certificate request whose inputs all travel in the URL. The inherited billing
 * id forms the last path segment, and the device CSN, policy id, policy version and bundle id form
 * the query string, so no body is sent. The public status and errorCode fields are the only values
 * that equality and hashing use.
 */
package com.zalrenex.maas360.android.webservices.resources.v10;

import org.apache.http.HttpEntity;
import unnamed.AuthToken;
import unnamed.QueryParams;

/**
 * Queue cert endpoint
 */
public class QueueIdCert extends AbstractWebserviceResource {

    private static final String PARAM_CSN        = "deviceCsn";
    private static final String PARAM_POLICY_ID = "policyId";
    private static final String PARAM_POLICY_VERSION = "policyVersion";
    private static final String PARAM_BUNDLE_ID = "bundleId";
    private static final String REQUEST_TYPE = "QUECRT";
    
    public String status;
    
    private String policyId;
    private String policyVersion;
    private String bundleId;
    private String deviceCsn;
    public String errorCode;


	public String getDeviceCsn() {
		return deviceCsn;
	}
	
	public void setDeviceCsn(String deviceCsn) {
		this.deviceCsn = deviceCsn;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getPolicyVersion() {
		return policyVersion;
	}

	public void setPolicyVersion(String policyVersion) {
		this.policyVersion = policyVersion;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	@Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
    	
        StringBuilder uriBuilder = new StringBuilder();

        // With billing id 123, CSN X1, policy P4, version 2 and bundle B7, the URL ends
        // queueCert/123?deviceCsn=X1&policyId=P4&policyVersion=2&bundleId=B7. Unset values appear
        // as null.
        uriBuilder.append(baseUrl).append("/").append("device-apis/cert/1.0/queueCert").append("/").append(getBillingId())
                  .append("?").append(PARAM_CSN).append("=").append(getDeviceCsn())
                  .append("&").append(PARAM_POLICY_ID).append("=").append(getPolicyId())
                  .append("&").append(PARAM_POLICY_VERSION).append("=").append(getPolicyVersion())
                  .append("&").append(PARAM_BUNDLE_ID).append("=").append(getBundleId());
        String myUrl =  uriBuilder.toString();
        // The query string is already open, so extra parameters are joined with an ampersand
        // rather than a question mark.
        if (queryParams != null) {
            myUrl += "&" + queryParams.toQueryString();
        }
        return myUrl;
    }

 

    @Override
    public HttpEntity buildRequestEntity() {
        // Null body, since every input is in the URL.
        return null;
    }

    @Override
    public String getContentTypeHeader() {
        return "application/x-www-form-urlencoded";
    }
    
   
	
    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

     
    @Override
    protected String getXmlRootTag() {
        return "queueCert";
    }
    
    @Override
    public int hashCode() {
    	// Folds nulls to empty and hashes status followed by errorCode, the same pair that equals
    	// compares.
    	String thisstatus = status != null ? status : "";
    	String thiserrorCode = errorCode != null ? errorCode : "";
    	return new StringBuilder().append(thisstatus).append(thiserrorCode).toString().hashCode(); 	
    }

    @Override
    public boolean equals(Object that) {
        if ( this == that ) return true;
        if ( !super.equals(that) ) return false;
        if ( getClass() != that.getClass() ) return false;
      
        QueueIdCert thatRT = (QueueIdCert) that;

        // A null and an empty status match, and likewise for errorCode. Request inputs such as
        // policyId and deviceCsn do not affect equality.
        String thisstatus = status != null ? status : "";
        String thatstatus = thatRT.status != null ? thatRT.status : "";
        String thiserrorCode = errorCode != null ? errorCode : "";
        String thaterrorCode = thatRT.errorCode != null ? thatRT.errorCode : "";

        return (thisstatus.equals(thatstatus) && thiserrorCode.equals(thaterrorCode));
    }


	@Override
	public AuthToken getAuthToken() {
		// Read from the inherited authTokenManager each time.
		return authTokenManager.getAuthToken();
	}


	@Override
	public String getRequestType() {
		// Shares the QUECRT type with EnqueueCertResource.
		return REQUEST_TYPE;
	}

	/**
	 * Response codes for the queue cert request.
	 */
	public enum QueueCertResponseCode {
		
		SUCCESS,
		CERT_TEMPLATE_NOT_FOUND,
		QUEUEING_ERROR

	}

}
