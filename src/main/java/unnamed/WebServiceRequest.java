/*
 * Describes what a web service request must supply to be sent and to take in its answer: the
 * request type, the body entity, content and accept headers, extra headers for each HTTP method,
 * and the endpoint with optional query parameters. It also exposes the status code, error code and
 * description, success flag and any exception, and carries the authentication token, resource and
 * session.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.AuthResource;

import java.util.Map;

public interface WebServiceRequest{
	
	public String getRequestType();
	
	public HttpEntity buildRequestEntity();
	
	public void parseResponse(HttpResponse response);

	public int getHttpStatusCode();

	public String getErrorDescription();

	Map<String, String> getExtraGETRequestHeaders();

	Map<String, String> getExtraPOSTRequestHeaders();

	Map<String, String> getExtraPUTRequestHeaders();

	Map<String, String> getExtraDELETERequestHeaders();

	public String getAcceptsHeader();

	public ResponseParser getErrorResource();

	public Exception getException();
	
	public void setException(Exception exception);

	public AuthToken getAuthToken();

	public void setAuthResource(AuthResource authToken);

	public AuthResource getAuthResource();

	public void setAuthDataStorageManager(
			AuthSession authDataStorageManager2);

	public String getEndPointWithQuery(String endPoint, QueryParams queryParams);

	public void setTransmissionChannel( TransmissionChannel channel);

	public int getErrorCode();

	public boolean isRequestSuccessful();

	String getContentTypeHeader();

}
