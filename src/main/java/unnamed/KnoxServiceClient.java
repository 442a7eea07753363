package unnamed;

public interface KnoxServiceClient
{
    public TicketManager createTicketManager();
    public AuthProvider<AuthResource2> createConverter();
    public AuthDataStorage createAuthDataStorage();
    public WebServicesClient createWebServicesClient();
    public ResourcesClient createResourcesClient();
    public Datastore createDatastore();

    public void reset();
}
