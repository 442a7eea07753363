/*
 * Binds an XML document onto an existing object by reflection, walking it with one XmlPullParser
 * from the entity's start tag to its end tag. parseInto indexes the object's declared fields,
 * superclasses included, by name, by @SerializedName and by the list and attribute annotations. It
 * then fills attributes, text children, nested objects and list items through setters found by
 * setFieldValue. Nested objects and list items are parsed by a fresh instance that shares the
 * parser but keeps its own field tables, so each level must leave the parser on its own end tag
 * before the outer loop moves on. Collected lists are assigned only after the entity's end tag is
 * reached.
 */
package unnamed;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.HttpResponse;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.AuthResource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MaaS360WebService implements WebServiceClient {

    private static final String TAG = "AbstractMaaS360WebService";

    private RequestAuditContext auditContext;
    private String baseUrl;
    private static final PoolingHttpClient defaultExecutor = HttpClientFactory.createClient(false, null);

    public MaaS360WebService(String url,
                             RequestAuditContext requestAuditContext) {
        assert requestAuditContext != null;
        this.auditContext = requestAuditContext;
        this.baseUrl = url;
    }

    @Override
    public <T extends WebServiceRequest> T post(T request) throws IOException {
        return post(request, defaultExecutor);
    }

    @Override
    public <T extends WebServiceRequest> T post(T request, PoolingHttpClient executor) throws IOException {
        if (DebugFlags.isHTTPDebugEnabled()) {
            Logger3.debug(TAG, "Received post request for:", request.getClass()
                    .getSimpleName());
        }
        if (executor == null) {
            executor = defaultExecutor;
        }

        HttpResponse response;
        if (request instanceof AuthResource) {
            response = executePost(request, null, executor);
            request.parseResponse(response);
            if (request.isRequestSuccessful()) {
                ((AuthResource) request).handleTokenPersistence();
            }
            return request;
        }

        String token = null;
        AuthToken t = request.getAuthToken();
        if (t != null) {
            token = t.getToken();
        }
        if (token == null) {
            token = negotiateAuthToken(request);
        }
        // If auth token is still not available just return
        if (TextUtils.isEmpty(token)) {
            return request;
        }
        response = executePost(request, token, executor);
        // Token rejected: negotiate a new one and retry once
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // There is only one retry. A second 401 is parsed like any other response.
            // The rejected response's entity is consumed before a
            // second request goes out on the same executor.
            EntityUtils.consume(response.getEntity());
            token = negotiateAuthToken(request);
            if (TextUtils.isEmpty(token)) {
                return request;
            }
            response = executePost(request, token, executor);
        }

        request.parseResponse(response);
        if (request.isRequestSuccessful() && request instanceof AuthResource) {
            ((AuthResource) request).handleTokenPersistence();
        }
        return request;
    }

    @Override
    public <T extends WebServiceRequest> T put(T request) throws IOException {
        return put(request, defaultExecutor);
    }


    public <T extends WebServiceRequest> T put(T request, PoolingHttpClient executor) throws IOException {
        if (DebugFlags.isHTTPDebugEnabled()) {
            Logger3.debug(TAG, "Received Put request for:", request.getClass().getSimpleName());
        }
        if (executor == null) {
            executor = defaultExecutor;
        }
        HttpResponse response;
        String token = null;
        AuthToken t = request.getAuthToken();
        if (t != null) {
            token = t.getToken();
        }
        if (token == null) {
            token = negotiateAuthToken(request);
            // If auth token is still not available just return
            if (TextUtils.isEmpty(token)) {
                return request;
            }
        }
        response = executePut(request, token, executor);
        // Token rejected: negotiate a new one and retry once
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EntityUtils.consume(response.getEntity());
            token = negotiateAuthToken(request);
            if (TextUtils.isEmpty(token)) {
                return request;
            }
            response = executePut(request, token, executor);
        }

        request.parseResponse(response);
        return request;
    }

    @Override
    public <T extends WebServiceRequest> T get(T request, QueryParams queryParams) throws IOException {
        return get(request, queryParams, defaultExecutor);
    }

    @Override
    public <T extends WebServiceRequest> T get(T request, QueryParams queryParams, PoolingHttpClient executor) throws IOException {
        if (DebugFlags.isHTTPDebugEnabled()) {
            Logger3.debug(TAG, "Received get request for:", request.getClass()
                    .getSimpleName());
        }
        if (executor == null) {
            executor = defaultExecutor;
        }

        HttpResponse response;
        String token = null;
        AuthToken t = request.getAuthToken();
        if (t != null) {
            token = t.getToken();
        }
        if (token == null) {
            token = negotiateAuthToken(request);
            // If auth token is still not available just return
            if (TextUtils.isEmpty(token)) {
                return request;
            }
        }
        response = executeGet(request, token, queryParams, executor);
        // Token rejected: negotiate a new one and retry once
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            EntityUtils.consume(response.getEntity());
            token = negotiateAuthToken(request);
            if (TextUtils.isEmpty(token)) {
                return request;
            }
            response = executeGet(request, token, queryParams, executor);
        }

        request.parseResponse(response);
        return request;
    }


    /*
     * Obtains an auth token, trying the refresh resource first and falling
     * back to a full authentication. Auth failures are copied onto the request.
     */
    private String negotiateAuthToken(WebServiceRequest request) throws IOException {
        AuthResource auth = request.getAuthResource();

        if (DebugFlags.isHTTPDebugEnabled()) {
            Logger3.debug(TAG,
                    "Negotiating for auth token:"
                            + (auth == null ? "NULL" : auth
                            .getClass().getSimpleName()));
        }
        if (auth != null) {
            AuthResource refreshAuth = auth.getRefreshAuthResource();
            if (refreshAuth != null && !TextUtils.isEmpty(refreshAuth.getRefreshToken())) {
                refreshAuth = post(refreshAuth);
                if (refreshAuth.isRequestSuccessful()) {
                    return refreshAuth.getAuthTokenString();
                }
            }
        } else {
            return null;
        }
        auth = post(auth);
        if (!auth.isRequestSuccessful()) {
            AbstractWebserviceResource abstractWebserviceResource = ((AbstractWebserviceResource) request);
            abstractWebserviceResource.setErrorCode(auth.getErrorCode());
            abstractWebserviceResource.setErrorDescription(auth.getErrorDescription());
            abstractWebserviceResource.setHttpStatusCode(auth.getHttpStatusCode());
        }
        return auth.getAuthTokenString();
    }


    private HttpResponse executeGet(WebServiceRequest request, String token,
                                    QueryParams queryParams, PoolingHttpClient executor) throws IOException {
        String url = request.getEndPointWithQuery(baseUrl, queryParams);
        Logger3.info(TAG, "Executing get resource :", request.getClass().getSimpleName());
        Logger3.debug(TAG, "Executing get resource with url :", url);

        Map<String, String> additionalRequestHeaders = new HashMap<String, String>();
        Map<String, String> resourceSpecificHeaders = request.getExtraGETRequestHeaders();

        HttpGet httpGetRequest = new HttpGet(url);

        httpGetRequest.addHeader("Content-Type", request.getContentTypeHeader());
        httpGetRequest.addHeader("Accept", request.getAcceptsHeader());
        httpGetRequest.addHeader("Content-Encoding", "utf-8");
        httpGetRequest.addHeader("Version", "Android WebServices Client - 1.0");
        httpGetRequest.addHeader("BILLID", auditContext.getAccountId());
        httpGetRequest.addHeader("RQTP", request.getRequestType());
        //Adding additional headers if any
        if (resourceSpecificHeaders != null) {
            for (String headerName : resourceSpecificHeaders.keySet()) {
                httpGetRequest.addHeader(headerName, resourceSpecificHeaders.get(headerName));
            }
        }
        // Adding hardware Id
        if (!TextUtils.isEmpty(auditContext.getHardwareId())) {
            httpGetRequest.addHeader("Hardware-id", auditContext.getHardwareId());
        }

        addAuthHeaders(httpGetRequest, token);
        HttpProtocolParams.setUserAgent(executor.getParams(), auditContext.getUserAgent());
        return executor.execute(httpGetRequest);

    }

    private HttpResponse executePost(WebServiceRequest request, String token,
                                     PoolingHttpClient executor) throws IOException {

        String url = request.getEndPointWithQuery(this.baseUrl, null);
        Logger3.info(TAG, "executing PostResource:" + request.getClass().getSimpleName());
        Logger3.debug(TAG, "executing PostResource with url:", url);

        Map<String, String> KPIHeaders = new HashMap<String, String>();
        Map<String, String> extraPOSTRequestHeaders = request
                .getExtraPOSTRequestHeaders();

        HttpPost httpPostRequest = new HttpPost(url);

        httpPostRequest.addHeader("Content-Type", request.getContentTypeHeader());
        httpPostRequest.addHeader("Accept", request.getAcceptsHeader());
        httpPostRequest.addHeader("Content-Encoding", "utf-8");
        httpPostRequest.addHeader("Version", "Android WebServices Client - 1.0");
        httpPostRequest.addHeader("BILLID", auditContext.getAccountId());
        httpPostRequest.addHeader("RQTP", request.getRequestType());

        //Adding extra POST Headers if any
        if (extraPOSTRequestHeaders != null) {
            for (String headerName : extraPOSTRequestHeaders.keySet()) {
                httpPostRequest.addHeader(headerName, extraPOSTRequestHeaders.get(headerName));
            }
        }

        // Adding hardware Id
        if (!TextUtils.isEmpty(auditContext.getHardwareId())) {
            httpPostRequest.addHeader("Hardware-id", auditContext.getHardwareId());
        }

        httpPostRequest.setEntity(request.buildRequestEntity());

        addAuthHeaders(httpPostRequest, token);
        HttpProtocolParams.setUserAgent(executor.getParams(), auditContext.getUserAgent());

        return executor.execute(httpPostRequest);
    }

    private HttpResponse executePut(WebServiceRequest request, String token,
                                    PoolingHttpClient executor) throws IOException {

        String url = request.getEndPointWithQuery(this.baseUrl, null);
        Logger3.info(TAG, "executing PutResource:", request.getClass().getSimpleName());
        Logger3.debug(TAG, "executing PutResource with url:", url);

        Map<String, String> KPIHeaders = new HashMap<String, String>();
        Map<String, String> extraPUTRequestHeaders = request.getExtraPUTRequestHeaders();

        HttpPut httpPutRequest = new HttpPut(url);

        httpPutRequest.addHeader("Content-Type", request.getContentTypeHeader());
        httpPutRequest.addHeader("Accept", request.getAcceptsHeader());
        httpPutRequest.addHeader("Content-Encoding", "utf-8");
        httpPutRequest.addHeader("Version", "Android WebServices Client - 1.0");
        httpPutRequest.addHeader("BILLID", auditContext.getAccountId());
        httpPutRequest.addHeader("RQTP", request.getRequestType());

        //Adding extra PUT Headers if any
        if (extraPUTRequestHeaders != null) {
            for (String headerName : extraPUTRequestHeaders.keySet()) {
                httpPutRequest.addHeader(headerName, extraPUTRequestHeaders.get(headerName));
            }
        }

        // Adding hardware Id
        if (!TextUtils.isEmpty(auditContext.getHardwareId())) {
            httpPutRequest.addHeader("Hardware-id", auditContext.getHardwareId());
        }

        httpPutRequest.setEntity(request.buildRequestEntity());
        addAuthHeaders(httpPutRequest, token);
        HttpProtocolParams.setUserAgent(executor.getParams(), auditContext.getUserAgent());

        return executor.execute(httpPutRequest);


    }

    @Override
    public RequestAuditContext getRequestAuditContext() {
        return this.auditContext;
    }

    private void addAuthHeaders(HttpRequest httpRequest, String token) {
        if (!TextUtils.isEmpty(token)) {
            String sessionToken;
            sessionToken = token;

            httpRequest.addHeader("Authorization", "MaaS token=\""
                    + sessionToken + "\"");
            httpRequest.addHeader("X-AUTH-TOKEN-ID", sessionToken);
        }

    }

}
