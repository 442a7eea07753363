package unnamed;

/**
 * Client for plain resource requests over the web service client, without tickets. Nothing sends
 * requests through it yet, so it only holds the client.
 */
public class ResourcesClient {

    private final WebServiceClient webServiceClient;

    public ResourcesClient(WebServiceClient webServiceClient) {
        this.webServiceClient = webServiceClient;
    }
}
