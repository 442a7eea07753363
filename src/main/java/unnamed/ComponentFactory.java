package unnamed;

/**
 * The parts that web-service requests go through: the client that submits a request and hands
 * back its ticket at once, the bus that tells subscribers how a ticket stands, and the store that
 * holds each finished ticket's result until it is read. ControlApplication.getRepository() and
 * ContainerContext.getReportHandler() hand out the one instance.
 */
public interface ComponentFactory extends KnoxServiceClient {

    WebServiceClient2 getWebServicesClient();

    TicketEventBus getTicketEventBus();

    TicketResultStore getTicketResultDatastore();

    /**
     * Where the auth tokens, groups and entitlements that auth requests receive are stored.
     */
    AuthSession getAuthDataStorage();

    default AuthSession getAuthDataStorageManager() {
        return getAuthDataStorage();
    }

    /** Runs requests on the calling thread: the web-service client. */
    default WebServiceClient2 getWebserviceExecutor() {
        return getWebServicesClient();
    }

    /** Requests the gateway details and certificates on the calling thread: the web-service client. */
    default WebServiceClient2 getGatewayService() {
        return getWebServicesClient();
    }

    /** The web-service client that requests are submitted to. */
    default WebServiceClient2 getRequestService() {
        return getWebServicesClient();
    }

    /** Submits requests: the web-service client. */
    default WebServiceClient2 getRequestManager() {
        return getWebServicesClient();
    }

    /** Submits requests and hands back their tickets: the web-service client. */
    default WebServiceClient2 getRequestClient() {
        return getWebServicesClient();
    }

    default WebServiceClient2 getRequestDispatcher() {
        return getWebServicesClient();
    }

    /** Tells subscribers how a ticket stands: the ticket event bus. */
    default TicketEventBus getTicketEventDispatcher() {
        return getTicketEventBus();
    }

    /** Hands finished tickets' results to callbacks. */
    default ResponseManager getResponseManager() {
        return new ResponseManager(getTicketEventBus(), getTicketResultDatastore());
    }

    /**
     * Drops the clients so that the next getter builds them again from the stored account.
     */
    /** The ticket event bus and result store, under the names the container screens use. */
    default TicketEventBus getTicketEventManager() {
        return getTicketEventBus();
    }

    default TicketEventBus getTicketEvents() {
        return getTicketEventBus();
    }

    default TicketResultStore getTicketResultStore() {
        return getTicketResultDatastore();
    }

    default TicketResultStore getTicketResults() {
        return getTicketResultDatastore();
    }

    default WebServiceClient2 getWebServices() {
        return getWebServicesClient();
    }

    default TicketEventBus getTicketNotifier() {
        return getTicketEventBus();
    }

    default TicketResultStore getTicketCache() {
        return getTicketResultDatastore();
    }

    void reset();

    /** A screen started: the clients are built now if the enrollment data has arrived. */
    void notifyActivityStarted();

    default WebServiceClient2 getRequestExecutor() {
        return getWebServicesClient();
    }

    default TicketResultStore getTicketDatastore() {
        return getTicketResultDatastore();
    }

    /** Fetches the pinning certificates on the calling thread. */
    default ResourcesClient createCertPinningService() {
        return getResourcesClient();
    }
}
