/*
 * Describes a fetch of issued certificate data. Callers set the device CSN, bundle id and
 * certificate request id, and getEndPointWithQuery encodes them with the inherited billing id
 * entirely in the URL path, so no request body is built. The status and data fields, and the
 * SUCCESS_STATUS constant, hold reply values, and equality and hashing use status, certReqId and
 * data.
 */
package com.zalrenex.maas360.android.webservices.resources.v10;

import org.apache.http.HttpEntity;
import unnamed.AuthToken;
import unnamed.Logger3;
import unnamed.QueryParams;

import java.net.HttpURLConnection;

public class GetCertDataResource extends AbstractWebserviceResource {

	private static final String PARAM_CUSTOMER = "customer";
	private static final String PARAM_DEVICE = "device";
	private static final String PARAM_BUNDLE_ID = "bundleId";
	private static final String PARAM_CERT_REQ_ID = "certReqId";
	public static final String SUCCESS_STATUS = "SUCCESS";

	private static final String REQUEST_TYPE = "GETCRTDATA";

	private String data;
	private String status;
	private String bundleId;
	private String certReqId;
	private String deviceCsn;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCertReqId() {
		return certReqId;
	}

	public void setCertReqId(String certReqId) {
		this.certReqId = certReqId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getDeviceCsn() {
		return deviceCsn;
	}

	public void setDeviceCsn(String deviceCsn) {
		this.deviceCsn = deviceCsn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
		StringBuilder uriBuilder = new StringBuilder();

		// With billing id 123, CSN X1, bundle B7 and request id R9 the path ends
		// customer/123/device/X1/bundleId/B7/certReqId/R9. Any unset value appears as the segment
		// null.
		uriBuilder.append(baseUrl).append("/").append("certs-apis/certs/1.0/getCert").append("/").append(PARAM_CUSTOMER).append("/")
				.append(getBillingId()).append("/").append(PARAM_DEVICE).append("/").append(getDeviceCsn()).append("/").append(PARAM_BUNDLE_ID)
				.append("/").append(getBundleId()).append("/").append(PARAM_CERT_REQ_ID).append("/").append(getCertReqId());

		String myUrl = uriBuilder.toString();
		if (queryParams != null) {
			myUrl += "?" + queryParams.toQueryString();
		}
		Logger3.debug("GetCertDataResource", myUrl);
		return myUrl;
	}

	@Override
	public HttpEntity buildRequestEntity() {
		// There is no body because every input already travels in the path.
		return null;
	}

	@Override
	public String getContentTypeHeader() {
		return "text/plain";
	}

	@Override
	public String getAcceptsHeader() {
		return "application/xml";
	}

	@Override
	protected String getXmlRootTag() {
		return "certResponse";
	}

	/**
	 * server error code
	 */
	public static final int[] serverErrorCode = new int[] { HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT };

	@Override
	public int hashCode() {
		// Folds nulls to empty and hashes the concatenation of status, certReqId and data, the
		// three values equals compares.
		String status1 = status != null ? status : "";
		String certReqId1 = certReqId != null ? certReqId : "";
		String data1 = data != null ? data : "";
		return new StringBuilder().append(status1).append(certReqId1).append(data1).toString().hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;

		if (!super.equals(that))
			return false;

		if (getClass() != that.getClass())
			return false;

		GetCertDataResource thatRT = (GetCertDataResource) that;
		String thisstatus = status != null ? status : "";
		String thatstatus = thatRT.status != null ? thatRT.status : "";
		// The getters and the direct field reads return the same values, so mixing the two does
		// not change the result.
		String thiscertReqId = getCertReqId() != null ? getCertReqId() : "";
		String thatcertReqId = thatRT.getCertReqId() != null ? thatRT.getCertReqId() : "";
		String thisdata = getData() != null ? getData() : "";
		String thatdata = thatRT.getData() != null ? thatRT.getData() : "";
		return thisstatus.equals(thatstatus) && thiscertReqId.equals(thatcertReqId) && thisdata.equals(thatdata);
	}

	@Override
	public AuthToken getAuthToken() {
		// Fetched from the inherited authTokenManager on each call.
		return authTokenManager.getAuthToken();
	}

	@Override
	public String getRequestType() {
		// GETCRTDATA sets this fetch apart from the QUECRT type that the enqueue and queue
		// requests share.
		return REQUEST_TYPE;
	}

	/**
	 * Outcome names for the fetch. The name of SUCCESS equals SUCCESS_STATUS.
	 */
	public enum CertDataResourceResponseCode {

		SUCCESS, CERT_TEMPLATE_NOT_FOUND, FETCHING_DATA_ERROR

	}
}
