/*
 * Contract for sending a web service request by POST, PUT or GET, optionally on a chosen pooled
 * HTTP client, and returning the request as the same type; PUT has no variant that takes a client.
 */
package unnamed;

import java.io.IOException;

public interface WebServiceClient {
    <T extends WebServiceRequest> T post(T request) throws IOException;

    <T extends WebServiceRequest> T post(T request, PoolingHttpClient executor) throws IOException;

    <T extends WebServiceRequest> T put(T request) throws IOException;

    <T extends WebServiceRequest> T get(T request, QueryParams queryParams) throws IOException;

    <T extends WebServiceRequest> T get(T request, QueryParams queryParams, PoolingHttpClient executor) throws IOException;

    /**
     * Gives access to the shared audit values sent with each request.
     */
    RequestAuditContext getRequestAuditContext();

}
