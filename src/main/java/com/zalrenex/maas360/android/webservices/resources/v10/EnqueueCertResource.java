/*
 * Describes a certificate enqueue request for one device. Callers fill the policy, bundle,
 * platform and device fields through the setters. getEndPointWithQuery then puts the inherited
 * billing id and the device CSN into the URL path, and buildRequestEntity sends the policy, bundle
 * and platform values as a UTF-8 form body. Equality and hashing look only at status and
 * certReqId, so requests for different policies compare equal once those two match and
 * super.equals also returns true.
 */
package com.zalrenex.maas360.android.webservices.resources.v10;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpEntity;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;

public class EnqueueCertResource extends AbstractWebserviceResource {

	private static final String PARAM_CUSTOMER = "customer";
	private static final String PARAM_DEVICE = "device";

	private static final String PARAM_POLICY_ID = "policyId";
	private static final String PARAM_POLICY_VERSION = "policyVersion";
	private static final String PARAM_BUNDLE_ID = "bundleId";
	private static final String PARAM_PLATFORM_ID = "platformId";

	private static final String LOG_TAG = "EnqueueCertResource";
	private static final String REQUEST_TYPE = "QUECRT";

	private String policyId;
	private String policyVersion;
	private String bundleId;
	private String platFormId;
	private String certReqId;
	private String status;
	private String deviceCsn;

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

	public String getPlatFormId() {
		return platFormId;
	}

	public void setPlatFormId(String platFormId) {
		this.platFormId = platFormId;
	}

	public String getCertReqId() {
		return certReqId;
	}

	public void setCertReqId(String certReqId) {
		this.certReqId = certReqId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
		// Path segments alternate name and value. With billing id 123 and CSN X1 the result is
		// baseUrl/certs-apis/certs/1.0/enqueueCert/customer/123/device/X1, and a null CSN becomes
		// the literal segment null.
		StringBuilder uriBuilder = new StringBuilder();

		uriBuilder.append(baseUrl).append("/").append("certs-apis/certs/1.0/enqueueCert").append("/").append(PARAM_CUSTOMER).append("/")
				.append(getBillingId()).append("/").append(PARAM_DEVICE).append("/").append(getDeviceCsn());
		String myUrl = uriBuilder.toString();
		// The path carries no query string of its own, so extra parameters are opened with a
		// question mark. The finished URL is logged at debug level.
		if (queryParams != null) {
			myUrl += "?" + queryParams.toQueryString();
		}
		Logger3.debug(LOG_TAG, myUrl);
		return myUrl;
	}

	@Override
	public HttpEntity buildRequestEntity() {
		Logger3.debug(LOG_TAG, getPolicyId() + " " + getPolicyVersion() + " " + getBillingId() + " " + getPlatFormId());
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		// The body holds these four pairs in this order. Billing id and CSN are left out because
		// getEndPointWithQuery already places them in the path.
		nameValuePairs.add(new BasicNameValuePair(PARAM_POLICY_ID, getPolicyId()));
		nameValuePairs.add(new BasicNameValuePair(PARAM_POLICY_VERSION, getPolicyVersion()));
		nameValuePairs.add(new BasicNameValuePair(PARAM_BUNDLE_ID, getBundleId()));
		nameValuePairs.add(new BasicNameValuePair(PARAM_PLATFORM_ID, getPlatFormId()));

		HttpEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger3.error(LOG_TAG, e);
		}
		return formEntity;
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
		return "certRequest";
	}

	@Override
	public int hashCode() {
		// Hashes the concatenation of status and certReqId, with nulls folded to empty, which are
		// the same two values equals compares. The pairs ("AB","C") and ("A","BC") share a hash,
		// but equals still tells them apart.
		return new StringBuilder().append(status != null ? status : "").append(getCertReqId() != null ? getCertReqId() : "").toString().hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;

		if (!super.equals(that))
			return false;

		if (getClass() != that.getClass())
			return false;

		EnqueueCertResource thatRT = (EnqueueCertResource) that;
		// Null and empty are treated alike here, so a null status matches an empty one, and the
		// same holds for certReqId.
		String thisstatus = status != null ? status : "";
		String thatstatus = thatRT.status != null ? thatRT.status : "";
		String thiscertReqId = getCertReqId() != null ? getCertReqId() : "";
		String thatcertReqId = thatRT.getCertReqId() != null ? thatRT.getCertReqId() : "";
		return thisstatus.equals(thatstatus) && thiscertReqId.equals(thatcertReqId);
	}

	/**
	 * server error code
	 */
	public static final int[] serverErrorCode = new int[] { HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT };

	@Override
	public AuthToken getAuthToken() {
		// Asks the inherited authTokenManager on every call instead of keeping a token in this
		// object.
		return authTokenManager.getAuthToken();
	}

	@Override
	public String getRequestType() {
		// QueueIdCert reports the same QUECRT type, so this value alone does not tell the two
		// endpoints apart.
		return REQUEST_TYPE;
	}

	public enum EnqueueCertResponseCode {

		SUCCESS, CERT_TEMPLATE_NOT_FOUND, QUEUEING_ERROR

	}

}
