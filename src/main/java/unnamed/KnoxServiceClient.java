package unnamed;

public interface KnoxServiceClient
{
    public TicketEventBus getTicketManager();
    public AuthProvider<WebServiceRequest> createConverter();
    public AuthSession getAuthDataStorage();
    public WebServiceClient2 getWebServicesClient();
    public ResourcesClient getResourcesClient();
    public TicketResultStore getDatastore();

    public void reset();

    /** Runs plain resource requests on the calling thread: the client getResourcesClient hands out. */
    default ResourcesClient getServiceExecutor() {
        return getResourcesClient();
    }

    /** Runs requests such as the migration status update on the calling thread. */
    default WebRequestInterface getWebRequestInterface() {
        return getResourcesClient();
    }

    /** Runs a request on the calling thread (execute): the web services client. */
    default WebServiceClient2 getWebServiceClient() {
        return getWebServicesClient();
    }

    /** The ticket manager, under the name ComponentFactory gives it. */
    default TicketEventBus getTicketEventBus() {
        return getTicketManager();
    }
}
