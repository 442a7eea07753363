/*
 * Runnable that performs one ServerRequest on a thread started by HttpRequestQueue. run applies
 * timeouts, headers and credentials to the HTTP client and executes the request. It then passes
 * the response, or a local error code, to the request's handleResponse, and always reports
 * completion back to the queue. cancel marks the task and forwards to the request, and a task
 * cancelled before run starts skips the network call entirely.
 */
package unnamed;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import java.io.IOException;
import java.util.Map;

class NetworkRequestTask implements Runnable
{
    private static final String logTag = DeviceUtils.getSimpleClassName(NetworkRequestTask.class);
    protected ServerRequest request;
    protected boolean cancelled = false;
    protected PoolingHttpClient httpClient = null;

    public NetworkRequestTask(ServerRequest r)
    {
        // The client is fetched when the task is created, not when it runs.
        this.httpClient = HttpClientHolder.getSharedClient();
        request = r;        
    }

    @Override
    public void run()
    {
        if(!cancelled && (request != null))
        {
            if(Logger3.isDebugEnabled())
            {
                Logger3.debug(logTag, "Executing request : ", request.getKey());
            }

            HttpResponse response = null;
            // -1 means the request executed without throwing, and handleResponse then gets the
            // response. After an exception, it gets a null response and 1000.
            int error = -1;
            try
            {
            	response = executeRequest(request.createHttpRequest());
            }
            catch (Exception e)
            {
            	Logger3.warn(logTag, e, "Async Exception trace");
            	error = 1000;  // not an HTTP status code; marks a request that failed locally
            	if(response != null)
        		{
        			EntityUtils.consumeQuietly(response.getEntity());
        		}        		
            }
            // Runtime exceptions from the response handler are caught and logged so that the
            // completion call below still runs.
            try
            {
            	request.handleResponse(response, error);
            }
            catch (RuntimeException e)
            {
            	Logger3.warn(logTag, e, "Response handling exception trace");
            }
        }
        // Reached on every path, including cancelled tasks and null requests, so the queue always
        // drops this task and can start the next.
        HttpRequestQueue.getInstance().onRequestFinished(this);
    }

    public void cancel()
    {
        cancelled = true;
        request.cancel();
    }

    public String getRequestName()
    {
        return request.getKey();
    }

    private void addHeaders(HttpRequest httpRequest)
    {
        Map<String, String> headers = request.getHeaders();
        if(headers != null)
        {
            for(String name : headers.keySet())
            {
            	String value = headers.get(name);
            	// Authorization and Www-Authenticate values are masked only in the debug log. The
            	// header itself is set from the map's original value.
            	if(name.contains("Authorization") ||  name.contains("Www-Authenticate"))
            	{
            		value = "********";
            	}
            	if(Logger3.isDebugEnabled()) { Logger3.debug(logTag, "Header ", name, ": ", value); }
                httpRequest.setHeader(name, headers.get(name));
            }
        }

        if(request.getDeviceInfo() != null)
        {
            // Device headers are added only when the caller's map lacks them. containsKey is
            // case-sensitive, so a 'hardware-id' key in the map does not suppress 'Hardware-id'.
            if((headers == null) || !headers.containsKey("Hardware-id"))
            {
                httpRequest.setHeader("Hardware-id", request.getDeviceInfo().getHardwareId());
            }
            if((headers == null) || !headers.containsKey("BILLID"))
            {
                httpRequest.setHeader("BILLID", request.getDeviceInfo().getAccountId());
            }
        }
    }

    private void applyHttpParams(boolean redirect)
    {
    	// Writes onto the client's connection config. The redirect parameter is set only when
    	// redirect is true, so false leaves whatever value that config already holds.
    	HttpParams connectionConfig = httpClient.getConnectionConfig();
        connectionConfig.setParameter("http.socket.timeout", request.getSocketTimeout());
        connectionConfig.setLongParameter("http.conn-manager.timeout", request.getConnectionTimeout());
        if (redirect) {
        	connectionConfig.setParameter("http.protocol.handle-redirects", redirect);
        }
    }

    /**
     * Executes the given request with this task's parameters and headers.
     *
     * @return the server's response
     */
    private HttpResponse executeRequest(HttpUriRequest httpMethod) throws IOException
    {
        // isCacheable is passed as the redirect flag, so it decides whether redirect handling is
        // switched on.
        applyHttpParams(request.isCacheable());
        addHeaders(httpMethod);

        // A non-null context from the request is used for this execution; otherwise the client
        // runs without an explicit context.
        HttpContext httpContext = request.createCredentialsProvider();
        HttpResponse response;
        if(httpContext != null)
        {
            response = httpClient.execute(httpMethod, httpContext);
        }
        else
        {
            response = httpClient.execute(httpMethod);
        }

        return response;
    }
}
